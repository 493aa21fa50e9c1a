// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.dsx;

import com.datasweep.plantops.common.dataobjects.DKeyed;

/**
 * The content of a .dsx file: its meta data and the exported objects. Marshalled with Castor
 * introspection, the root element is DSExport with a meta-data element and one objects element
 * (xsi:type of the object's class) per object.
 */
public class DSExport {
    private DSExportMetaData metaData;
    private DKeyed[] objects;

    public DSExportMetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(DSExportMetaData metaData) {
        this.metaData = metaData;
    }

    public DKeyed[] getObjects() {
        return objects;
    }

    public void setObjects(DKeyed[] objects) {
        this.objects = objects;
    }
}
