// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

import com.datasweep.plantops.common.dataobjects.DAddOn;

/**
 * An add-on record of the server: a jar (activities or a library) held in its DAddOn.
 */
public class AddOn extends Keyed {

    public String getFilePath() {
        return ((DAddOn) getDataObject()).getFilePath();
    }

    public byte[] getBlobData() {
        return ((DAddOn) getDataObject()).getBlobData();
    }
}
