// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

import java.util.Hashtable;
import java.util.Set;

import com.datasweep.plantops.common.constants.IObjectTypes;

/**
 * The runtime object types: their objects are made while production runs and are never exported,
 * so a UDA value that refers to one means nothing on another site.
 */
public class RTUdaSupport {
    private static final Hashtable CLASSES = new Hashtable();

    static {
        CLASSES.put(new Short(IObjectTypes.BOX), Box.class);
        CLASSES.put(new Short(IObjectTypes.DEFECT_REPAIR_ENTRY), DefectRepairEntry.class);
        CLASSES.put(new Short(IObjectTypes.LOT), Lot.class);
        CLASSES.put(new Short(IObjectTypes.RT_BOM), RTBom.class);
        CLASSES.put(new Short(IObjectTypes.TEST_INSTANCE), TestInstance.class);
        CLASSES.put(new Short(IObjectTypes.TEST_RESULT), TestResult.class);
        CLASSES.put(new Short(IObjectTypes.UNIT), Unit.class);
        CLASSES.put(new Short(IObjectTypes.ORDER), Order.class);
        CLASSES.put(new Short(IObjectTypes.CHECKLIST), Checklist.class);
        CLASSES.put(new Short(IObjectTypes.CONSUMPTION_PLAN), ConsumptionPlan.class);
        CLASSES.put(new Short(IObjectTypes.PRODUCTION_PLAN), ProductionPlan.class);
        CLASSES.put(new Short(IObjectTypes.LABEL), Label.class);
        CLASSES.put(new Short(IObjectTypes.BATCH), Batch.class);
        CLASSES.put(new Short(IObjectTypes.SUBLOT), Sublot.class);
        CLASSES.put(new Short(IObjectTypes.PROCESS_ORDER), ProcessOrder.class);
        CLASSES.put(new Short(IObjectTypes.PROCESS_ORDER_ITEM), ProcessOrderItem.class);
        CLASSES.put(new Short(IObjectTypes.CONTROL_RECIPE), ControlRecipe.class);
        CLASSES.put(new Short(IObjectTypes.ORDER_STEP), OrderStep.class);
        CLASSES.put(new Short(IObjectTypes.REPORT), Report.class);
        CLASSES.put(new Short(IObjectTypes.ORDER_STEP_INPUT), OrderStepInput.class);
        CLASSES.put(new Short(IObjectTypes.ORDER_STEP_OUTPUT), OrderStepOutput.class);
        CLASSES.put(new Short(IObjectTypes.ORDER_STEP_RELATIONSHIP), OrderStepRelationship.class);
        CLASSES.put(new Short(IObjectTypes.RUNTIME_ACTIVITY_SET), RuntimeActivitySet.class);
        CLASSES.put(new Short(IObjectTypes.RUNTIME_ACTIVITY_SET_STEP), RuntimeActivitySetStep.class);
        CLASSES.put(new Short(IObjectTypes.INVENTORY_BATCH), InventoryBatch.class);
    }

    /** The runtime object types (Short). */
    public static final Set TR_UDA_TYPE = CLASSES.keySet();

    /** The client class of a runtime object type, or null for any other type. */
    public static Class getClientClass(short objectType) {
        return (Class) CLASSES.get(new Short(objectType));
    }
}
