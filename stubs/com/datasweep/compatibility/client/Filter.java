// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

import com.datasweep.compatibility.manager.ServerImpl;
import com.datasweep.plantops.common.dataobjects.DKeyed;

/**
 * Selects objects of one client class for ObjectManager.getObjects. This one lets every object of
 * the class pass; subclasses add conditions.
 */
public class Filter {
    public Filter(ServerImpl server, Class clientClass) {
    }

    /** Whether the object held in this data object passes the filter. */
    public boolean accept(DKeyed data) {
        return true;
    }
}
