// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.dsx;

import java.util.Hashtable;

import com.datasweep.compatibility.client.ClassUtility;
import com.datasweep.plantops.common.constants.IObjectTypes;
import com.datasweep.plantops.common.dataobjects.DAddOn;
import com.datasweep.plantops.common.dataobjects.DBom;
import com.datasweep.plantops.common.dataobjects.DForm;
import com.datasweep.plantops.common.dataobjects.DGeneric;
import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.datasweep.plantops.common.dataobjects.DLibrary;
import com.datasweep.plantops.common.dataobjects.DUDADefinition;
import com.datasweep.plantops.common.utility.DataTypeMapper;

/** Object type codes of the data objects and the references between types. */
public class ObjectReferenceMappings {

    /** A type (objectType) that refers to another through the given fields. */
    public static class CrossReference {
        private short objectType;
        private String[] referenceFields;
        private boolean refersByName;

        public CrossReference(short objectType, String[] referenceFields, boolean refersByName) {
            this.objectType = objectType;
            this.referenceFields = referenceFields;
            this.refersByName = refersByName;
        }

        public short getObjectType() {
            return objectType;
        }

        public String[] getReferenceFields() {
            return referenceFields;
        }

        public boolean isRefersByName() {
            return refersByName;
        }
    }

    /** Referree type -> CrossReference[] of the types that refer to it. */
    private static final Hashtable CROSS_REFERENCES = new Hashtable();

    static {
        // BOM items name their part by part number (and revision)
        CROSS_REFERENCES.put(new Short(IObjectTypes.PART), new CrossReference[] {
            new CrossReference(IObjectTypes.BILL_OF_MATERIALS, new String[] {"items.partNumber"}, true),
            new CrossReference(IObjectTypes.PROCESS_BILL_OF_MATERIALS, new String[] {"items.partNumber"}, true)});
        CROSS_REFERENCES.put(new Short(IObjectTypes.USER_GROUP), new CrossReference[] {
            new CrossReference(IObjectTypes.USER, new String[] {"userGroupUsers.groupKey"}, false)});
        CROSS_REFERENCES.put(new Short(IObjectTypes.USER), new CrossReference[] {
            new CrossReference(IObjectTypes.ACCESS_PRIVILEGE, new String[] {"userAccountKeys"}, false)});
        CROSS_REFERENCES.put(new Short(IObjectTypes.REPORT_DATA_DEFINITION), new CrossReference[] {
            new CrossReference(IObjectTypes.REPORT_DESIGN, new String[] {"reportDataDefinitionName"}, true)});
        CROSS_REFERENCES.put(new Short(IObjectTypes.OPERATION), new CrossReference[] {
            new CrossReference(IObjectTypes.ROUTE, new String[] {"steps.operationKey"}, false)});
        CROSS_REFERENCES.put(new Short(IObjectTypes.DATA_DICTIONARY_CLASS), new CrossReference[] {
            new CrossReference(IObjectTypes.DATA_DICTIONARY_ELEMENT, new String[] {"dataDictionaryClassKey"}, false)});
    }

    public static Hashtable getCrossReferenceTable() {
        return CROSS_REFERENCES;
    }

    public static Class objectTypeToClass(short objectType) {
        return ClassUtility.toClass(objectType);
    }

    public static short objectToObjectType(DKeyed obj) {
        if (obj instanceof DForm) {
            return ((DForm) obj).getType() == 3 ? IObjectTypes.EVENT_SHEET_HOLDER : IObjectTypes.DE_ANZA_FORM;
        } else if (obj instanceof DLibrary) {
            return IObjectTypes.LIBRARY_HOLDER;
        } else if (obj instanceof DGeneric) {
            return IObjectTypes.DS_IMAGE;
        } else if (obj instanceof DBom) {
            return IObjectTypes.BILL_OF_MATERIALS;
        } else if (obj instanceof DAddOn) {
            return IObjectTypes.ADD_ON;
        } else if (obj instanceof DUDADefinition) {
            return IObjectTypes.UDA_DEFINITION;
        }
        try {
            // Data objects are named "D" + the type name of the data layer.
            return DataTypeMapper.getObjectTypeByClassName(obj.getClass().getSimpleName().substring(1));
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex.toString());
        }
    }
}
