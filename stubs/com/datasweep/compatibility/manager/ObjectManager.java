// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.manager;

import com.datasweep.compatibility.client.DatasweepException;
import com.datasweep.compatibility.client.Filter;
import com.datasweep.compatibility.client.Keyed;
import com.datasweep.compatibility.client.ManagerSupport;
import com.datasweep.compatibility.dsx.ImportUtility;
import com.datasweep.plantops.common.dataobjects.DKeyed;

import java.util.List;
import java.util.Vector;

/**
 * Finds the site objects of one client class (and its subclasses) and gives them as client
 * objects, one per key as long as the site cache keeps it.
 */
public class ObjectManager {
    protected ServerImpl server;
    protected Class clientClass;

    public ObjectManager(ServerImpl server, Class clientClass) {
        this.server = server;
        this.clientClass = clientClass;
    }

    /**
     * The object with this name, or null. A revisioned object is also found by its display name
     * in the form that ManagerSupport.addTab gives.
     */
    public Keyed getObject(String name) throws DatasweepException {
        DKeyed[] objects = server.getSiteObjects();
        for (int i = 0; i < objects.length; i++) {
            if (isManaged(objects[i])) {
                String displayName = ImportUtility.getDisplayName(objects[i]);
                if (name.equals(objects[i].getName())
                        || (displayName != null && name.equals(ManagerSupport.addTab(displayName)))) {
                    return toClientObject(objects[i]);
                }
            }
        }
        return null;
    }

    /** The objects that pass the filter. */
    public List getObjects(Filter filter) throws DatasweepException {
        List result = new Vector();
        DKeyed[] objects = server.getSiteObjects();
        for (int i = 0; i < objects.length; i++) {
            if (isManaged(objects[i]) && filter.accept(objects[i])) {
                result.add(toClientObject(objects[i]));
            }
        }
        return result;
    }

    /** Whether a site object is one of this manager's. */
    protected boolean isManaged(DKeyed data) {
        return clientClass.isAssignableFrom(ImportUtility.getType(data));
    }

    /** The client object of a site object, taken from the site cache or made and put there. */
    protected Keyed toClientObject(DKeyed data) throws DatasweepException {
        ObjectCache cache = server.getSiteCache().getCache(clientClass);
        Keyed object = cache.get(data.getKey());
        // A cached object of a site object that an import has replaced is made again.
        if (object == null || object.getDataObject() != data) {
            try {
                object = (Keyed) ImportUtility.getType(data).getDeclaredConstructor().newInstance();
            } catch (Exception x) {
                throw new DatasweepException("Cannot make a client object for " + data.getName(), x);
            }
            object.init(server, data);
            cache.put(data.getKey(), object);
        }
        return object;
    }
}
