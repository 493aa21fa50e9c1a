// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.manager;

import com.datasweep.compatibility.client.Keyed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client objects by key. When more than the maximum size are held, the one used least recently is
 * dropped.
 */
public class ObjectCache {
    private int maximumSize = 500;
    private LinkedHashMap objects = new LinkedHashMap(16, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > maximumSize;
        }
    };

    public void setMaximumSize(int maximumSize) {
        this.maximumSize = maximumSize;
    }

    public Keyed get(long key) {
        return (Keyed) objects.get(new Long(key));
    }

    public void put(long key, Keyed object) {
        objects.put(new Long(key), object);
    }
}
