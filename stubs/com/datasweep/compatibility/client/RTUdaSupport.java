// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

import java.util.Hashtable;
import java.util.Set;

/**
 * The runtime object types: their objects are made while production runs and are never exported,
 * so a UDA value that refers to one means nothing on another site.
 */
public class RTUdaSupport {
    private static final Hashtable CLASSES = new Hashtable();

    static {
        CLASSES.put(new Short((short) 4), Box.class);
        CLASSES.put(new Short((short) 10), DefectRepairEntry.class);
        CLASSES.put(new Short((short) 19), Lot.class);
        CLASSES.put(new Short((short) 35), RTBom.class);
        CLASSES.put(new Short((short) 42), TestInstance.class);
        CLASSES.put(new Short((short) 43), TestResult.class);
        CLASSES.put(new Short((short) 47), Unit.class);
        CLASSES.put(new Short((short) 54), Order.class);
        CLASSES.put(new Short((short) 57), Checklist.class);
        CLASSES.put(new Short((short) 75), ConsumptionPlan.class);
        CLASSES.put(new Short((short) 78), ProductionPlan.class);
        CLASSES.put(new Short((short) 103), Label.class);
        CLASSES.put(new Short((short) 105), Batch.class);
        CLASSES.put(new Short((short) 106), Sublot.class);
        CLASSES.put(new Short((short) 111), ProcessOrder.class);
        CLASSES.put(new Short((short) 112), ProcessOrderItem.class);
        CLASSES.put(new Short((short) 113), ControlRecipe.class);
        CLASSES.put(new Short((short) 114), OrderStep.class);
        CLASSES.put(new Short((short) 118), Report.class);
        CLASSES.put(new Short((short) 119), OrderStepInput.class);
        CLASSES.put(new Short((short) 120), OrderStepOutput.class);
        CLASSES.put(new Short((short) 121), OrderStepRelationship.class);
        CLASSES.put(new Short((short) 137), RuntimeActivitySet.class);
        CLASSES.put(new Short((short) 138), RuntimeActivitySetStep.class);
        CLASSES.put(new Short((short) 233), InventoryBatch.class);
    }

    /** The runtime object types (Short). */
    public static final Set TR_UDA_TYPE = CLASSES.keySet();

    /** The client class of a runtime object type, or null for any other type. */
    public static Class getClientClass(short objectType) {
        return (Class) CLASSES.get(new Short(objectType));
    }
}
