// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.manager;

/** Gives the transaction information of a session. */
public class TrxInfoManager {
    private ServerImpl server;

    public TrxInfoManager(ServerImpl server) {
        this.server = server;
    }

    /** Who does a transaction that starts now, and when. */
    public TrxInfo getCurrentTrxInfo() {
        return new TrxInfo(server.isLoggedIn() ? server.getUser().getName() : null, System.currentTimeMillis());
    }
}
