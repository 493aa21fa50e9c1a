// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

import com.datasweep.compatibility.manager.ServerImpl;
import com.datasweep.plantops.common.dataobjects.DKeyed;

/**
 * Base of the client objects: a server object held in its data object. The object managers make
 * client objects with the no-argument constructor and then call init.
 */
public class Keyed {
    private DKeyed dataObject;

    public void init(ServerImpl server, DKeyed dataObject) {
        this.dataObject = dataObject;
    }

    public DKeyed getDataObject() {
        return dataObject;
    }

    public long getKey() {
        return getDataObject().getKey();
    }

    public String getName() {
        return getDataObject().getName();
    }
}
