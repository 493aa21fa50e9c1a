// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.utility;

import com.datasweep.compatibility.client.ClassUtility;

public class DataObjectUtility {

    /** A semantic property may refer to objects of any known type. */
    public static boolean isValidSemanticPropertyObjectTypes(short objectType) {
        try {
            ClassUtility.toClass(objectType);
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }
}
