// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.manager;

import com.datasweep.compatibility.client.DatasweepException;
import com.datasweep.plantops.common.dataobjects.DAddOn;
import com.datasweep.plantops.common.dataobjects.DKeyed;

/** Reads data objects of the site. */
public class ObjectRetrieval2Proxy {
    private ServerImpl server;

    public ObjectRetrieval2Proxy(ServerImpl server) {
        this.server = server;
    }

    /** The add-on of the site with this name, or null. */
    public DAddOn getAddOnByName(String name, TrxInfo trxInfo) throws DatasweepException {
        DKeyed[] objects = server.getSiteObjects();
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof DAddOn && name.equals(objects[i].getName())) {
                return (DAddOn) objects[i];
            }
        }
        return null;
    }
}
