// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.manager;

/** Who does a transaction, and when (milliseconds since 1970). */
public class TrxInfo {
    private String userName;
    private long time;

    public TrxInfo(String userName, long time) {
        this.userName = userName;
        this.time = time;
    }

    public String getUserName() {
        return userName;
    }

    public long getTime() {
        return time;
    }
}
