// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.manager;

import com.datasweep.compatibility.client.DataDictionaryClass;
import com.datasweep.compatibility.client.DatasweepException;
import com.datasweep.compatibility.client.Keyed;
import com.datasweep.plantops.common.dataobjects.DDataDictionaryClass;
import com.datasweep.plantops.common.dataobjects.DKeyed;

/** The manager of the data dictionary classes, which are named within a name space. */
public class DataDictionaryClassManager extends ObjectManager {
    public DataDictionaryClassManager(ServerImpl server) {
        super(server, DataDictionaryClass.class);
    }

    /** The class with this name in this name space, or null. */
    public Keyed getObject(String name, String nameSpace) throws DatasweepException {
        DKeyed[] objects = server.getSiteObjects();
        for (int i = 0; i < objects.length; i++) {
            if (isManaged(objects[i]) && name.equals(objects[i].getName())) {
                String objectNameSpace = ((DDataDictionaryClass) objects[i]).getNameSpace();
                if (nameSpace == null ? objectNameSpace == null : nameSpace.equals(objectNameSpace)) {
                    return toClientObject(objects[i]);
                }
            }
        }
        return null;
    }
}
