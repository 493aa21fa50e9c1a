// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.manager;

import com.datasweep.compatibility.client.ClassUtility;
import com.datasweep.compatibility.client.DatasweepException;
import com.datasweep.compatibility.client.Keyed;
import com.datasweep.compatibility.client.UDADefinition;

/**
 * The manager of the UDA definitions. The UDA definition of an object type is named after the
 * simple name of that type's client class.
 */
public class UDAManager extends ObjectManager {
    public UDAManager(ServerImpl server) {
        super(server, UDADefinition.class);
    }

    /** The UDA definition of an object type, or null. */
    public Keyed getObject(long objectType) throws DatasweepException {
        return getObject(ClassUtility.toClass((short) objectType).getSimpleName());
    }
}
