// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.dsx;

import com.datasweep.compatibility.client.ClassUtility;
import com.datasweep.plantops.common.dataobjects.DBom;
import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.datasweep.plantops.common.dataobjects.DLabelDesign;
import com.datasweep.plantops.common.dataobjects.DPart;
import com.datasweep.plantops.common.dataobjects.DProcessBom;
import com.datasweep.plantops.common.dataobjects.DReportDataDefinition;

public class ImportUtility {

    /** The client class of a data object. */
    public static Class getType(Object obj) {
        return ClassUtility.toClass(ObjectReferenceMappings.objectToObjectType((DKeyed) obj));
    }

    public static Class getType(DKeyed obj) {
        return getType((Object) obj);
    }

    /** The name users know an object by: "number.revision" for revisioned objects, else its name. */
    public static String getDisplayName(DKeyed obj) {
        if (obj instanceof DPart) {
            return ((DPart) obj).getPartNumber() + "." + ((DPart) obj).getPartRevision();
        } else if (obj instanceof DBom) {
            return ((DBom) obj).getBomName() + "." + ((DBom) obj).getRevision();
        } else if (obj instanceof DProcessBom) {
            return ((DProcessBom) obj).getBomName() + "." + ((DProcessBom) obj).getRevision();
        } else if (obj instanceof DLabelDesign) {
            return ((DLabelDesign) obj).getLabelDesignName() + "." + ((DLabelDesign) obj).getLabelDesignRevision();
        } else if (obj instanceof DReportDataDefinition) {
            return ((DReportDataDefinition) obj).getReportDataDefinitionName();
        }
        return obj.getName();
    }
}
