// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

/** Name handling shared by the object managers. */
public class ManagerSupport {
    /**
     * Turns the display name "name.revision" of a revisioned object into the form the object
     * managers look it up by, "name&lt;TAB&gt;revision": the last "." becomes a tab. A name without
     * "." is returned as it is.
     */
    public static String addTab(String name) {
        int index = name.lastIndexOf(".");
        if (index == -1) {
            return name;
        }
        return name.substring(0, index) + "\t" + name.substring(index + 1);
    }
}
