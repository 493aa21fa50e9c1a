// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.core.utility;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.datasweep.compatibility.dsx.ObjectReferenceMappings;
import com.datasweep.plantops.common.dataobjects.DKeyed;

public class Utility {

    /** The whole content of a file. */
    public static byte[] read(String path) throws java.io.IOException {
        return Files.readAllBytes(Paths.get(path));
    }

    /** Sorts data objects by type code, then by name. */
    public static void sort(DKeyed[] objects) {
        Arrays.sort(objects, new Comparator() {
            public int compare(Object o1, Object o2) {
                DKeyed a = (DKeyed) o1;
                DKeyed b = (DKeyed) o2;
                int byType = ObjectReferenceMappings.objectToObjectType(a) - ObjectReferenceMappings.objectToObjectType(b);
                if (byType != 0) {
                    return byType;
                }
                return String.valueOf(a.getName()).compareTo(String.valueOf(b.getName()));
            }
        });
    }

    /** The name of the constant of the given class that holds the value, or the value itself. */
    public static String getEnum(Class constants, short value) {
        Field[] fields = constants.getFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                if (fields[i].getShort(null) == value) {
                    return fields[i].getName();
                }
            } catch (Exception ex) {
                // not a short constant
            }
        }
        return String.valueOf(value);
    }

    /** The class name without its package. */
    public static String stripClassName(String className) {
        return className.substring(className.lastIndexOf('.') + 1);
    }

    public static Object[] toArray(Class componentType, List list) {
        return list.toArray((Object[]) Array.newInstance(componentType, list.size()));
    }
}
