// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.manager;

/** When a transaction takes place (milliseconds since 1970). */
public class TrxInfo {
    private long time;

    public TrxInfo(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
