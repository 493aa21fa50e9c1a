// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.manager;

import com.datasweep.compatibility.client.DatasweepException;
import com.datasweep.plantops.common.dataobjects.DAddOn;
import com.datasweep.plantops.common.dataobjects.DTimestamp;

/** Stores data objects of the site. */
public class ObjectStorage2Proxy {
    private ServerImpl server;

    public ObjectStorage2Proxy(ServerImpl server) {
        this.server = server;
    }

    /**
     * Saves an add-on of the site (one that getAddOnByName gave) with the time of the transaction
     * and the comment.
     */
    public void saveAddOn(DAddOn data, DTimestamp timestamp, String comment, TrxInfo trxInfo) throws DatasweepException {
        timestamp.setTime(trxInfo.getTime());
        data.setTimestamp(timestamp);
        data.setComment(comment);
        data.setModificationFlag((short) 0);
        server.saveSiteObjects();
    }
}
