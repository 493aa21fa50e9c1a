// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

import com.datasweep.compatibility.manager.ServerImpl;
import com.datasweep.plantops.common.dataobjects.DAddOn;
import com.datasweep.plantops.common.dataobjects.DKeyed;

/**
 * An add-on record of the server: a jar (activities or a library) held in its DAddOn.
 */
public class AddOn extends Keyed {
    private DAddOn dAddOn;

    /** For the object managers, which then call init. */
    public AddOn() {
    }

    public AddOn(DAddOn dAddOn) {
        this.dAddOn = dAddOn;
    }

    public String getFilePath() {
        return dAddOn.getFilePath();
    }

    public byte[] getBlobData() {
        return dAddOn.getBlobData();
    }

    public void init(ServerImpl server, DKeyed dataObject) {
        super.init(server, dataObject);
        dAddOn = (DAddOn) dataObject;
    }

    public DKeyed getDataObject() {
        return dAddOn;
    }
}
