// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

public class DLocale extends DKeyed {
    private String languageCode;

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
