// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.utility;

import java.lang.reflect.Field;

import com.datasweep.compatibility.client.ClassUtility;
import com.datasweep.plantops.common.constants.IObjectTypes;

/** Maps object type codes to the type names of the data layer and back. */
public class DataTypeMapper {

    /** Type name of a code: the client class name, except where the data layer names it otherwise. */
    public static String getClassNameByType(short objectType) {
        switch (objectType) {
        case IObjectTypes.CHECKLIST_DEFINITION:
            return "Checklist";
        case IObjectTypes.CHECKLIST:
            return "ChecklistInstance";
        case IObjectTypes.PROCESS_BILL_OF_MATERIALS:
            return "ProcessBom";
        case IObjectTypes.UDA_DEFINITION:
            return "NamedUDADefinition";
        default:
            return ClassUtility.toClass(objectType).getSimpleName();
        }
    }

    /** Code of a type name, or -1 when no type has that name. */
    public static short getObjectTypeByClassName(String className) throws Exception {
        Field[] fields = IObjectTypes.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            short objectType = fields[i].getShort(null);
            if (getClassNameByType(objectType).equals(className)) {
                return objectType;
            }
        }
        return -1;
    }
}
