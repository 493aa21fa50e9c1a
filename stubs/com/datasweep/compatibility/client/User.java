// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

import com.datasweep.compatibility.manager.ServerImpl;

/** A user of the server. */
public class User extends Keyed {
    /**
     * The stand-in server grants every user the privileges listed, separated by commas, in the
     * system property ServerImpl.PRIVILEGES_PROPERTY.
     */
    public boolean hasPrivilege(String privilege) {
        String[] granted = System.getProperty(ServerImpl.PRIVILEGES_PROPERTY, "").split(",");
        for (int i = 0; i < granted.length; i++) {
            if (granted[i].trim().equals(privilege)) {
                return true;
            }
        }
        return false;
    }
}
