// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.manager;

/** Gives the transaction information of a session. */
public class TrxInfoManager {

    /** A transaction that starts now. */
    public TrxInfo getCurrentTrxInfo() {
        return new TrxInfo(System.currentTimeMillis());
    }
}
