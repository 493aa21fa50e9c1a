// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.buildtime;

/** Names of the client classes for the user. */
public class ClassUtility {
    /** The name shown for a client class: its simple name. */
    public static String getDisplayName(Class clientClass) {
        return clientClass.getSimpleName();
    }
}
