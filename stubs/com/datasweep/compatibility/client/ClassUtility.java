// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

import java.util.HashMap;

import com.datasweep.plantops.common.constants.IObjectTypes;

/** Maps object type codes to client classes. */
public class ClassUtility implements IObjectTypes {
    private static final HashMap CLASSES = new HashMap();

    static {
        CLASSES.put(new Short(ACCOUNT), Account.class);
        CLASSES.put(new Short(BILL_OF_MATERIALS), BillOfMaterials.class);
        CLASSES.put(new Short(BOM_ITEM), BomItem.class);
        CLASSES.put(new Short(BOX), Box.class);
        CLASSES.put(new Short(CARRIER), Carrier.class);
        CLASSES.put(new Short(CHECKLIST_DEFINITION), ChecklistDefinition.class);
        CLASSES.put(new Short(DATA_COLLECTION_SET), DataCollectionSet.class);
        CLASSES.put(new Short(DEFECT_REPAIR_ENTRY), DefectRepairEntry.class);
        CLASSES.put(new Short(EQUIPMENT), Equipment.class);
        CLASSES.put(new Short(DE_ANZA_FORM), DeAnzaForm.class);
        CLASSES.put(new Short(DS_IMAGE), DsImage.class);
        CLASSES.put(new Short(HIERARCHY), Hierarchy.class);
        CLASSES.put(new Short(SUBROUTINE), Subroutine.class);
        CLASSES.put(new Short(DS_LIST), DsList.class);
        CLASSES.put(new Short(LOCATION), Location.class);
        CLASSES.put(new Short(LOT), Lot.class);
        CLASSES.put(new Short(DS_MESSAGES), DsMessages.class);
        CLASSES.put(new Short(PART), Part.class);
        CLASSES.put(new Short(PRODUCTION_LINE), ProductionLine.class);
        CLASSES.put(new Short(PRODUCTION_QUEUE), ProductionQueue.class);
        CLASSES.put(new Short(RESOURCE_ARC), ResourceArc.class);
        CLASSES.put(new Short(RESOURCE_CONDITION), ResourceCondition.class);
        CLASSES.put(new Short(RESOURCE_ROUTE), ResourceRoute.class);
        CLASSES.put(new Short(RESOURCE_STEP), ResourceStep.class);
        CLASSES.put(new Short(ROUTE), Route.class);
        CLASSES.put(new Short(ARC), Arc.class);
        CLASSES.put(new Short(OPERATION), Operation.class);
        CLASSES.put(new Short(QUEUE), Queue.class);
        CLASSES.put(new Short(STEP), Step.class);
        CLASSES.put(new Short(RT_BOM), RTBom.class);
        CLASSES.put(new Short(STATION), Station.class);
        CLASSES.put(new Short(TEST_DEFINITION), TestDefinition.class);
        CLASSES.put(new Short(TEST_INSTANCE), TestInstance.class);
        CLASSES.put(new Short(TEST_RESULT), TestResult.class);
        CLASSES.put(new Short(UDA_DEFINITION), UDADefinition.class);
        CLASSES.put(new Short(UNIT), Unit.class);
        CLASSES.put(new Short(USER), User.class);
        CLASSES.put(new Short(USER_GROUP), UserGroup.class);
        CLASSES.put(new Short(WORK_CENTER), WorkCenter.class);
        CLASSES.put(new Short(WORK_FLOW), WorkFlow.class);
        CLASSES.put(new Short(WORK_INSTRUCTION), WorkInstruction.class);
        CLASSES.put(new Short(ORDER), Order.class);
        CLASSES.put(new Short(CHECKLIST), Checklist.class);
        CLASSES.put(new Short(AT_DEFINITION), ATDefinition.class);
        CLASSES.put(new Short(AT_ROW), ATRow.class);
        CLASSES.put(new Short(NAMED_FILTER), NamedFilter.class);
        CLASSES.put(new Short(CARRIER_CLASS), CarrierClass.class);
        CLASSES.put(new Short(EQUIPMENT_CLASS), EquipmentClass.class);
        CLASSES.put(new Short(PART_CLASS), PartClass.class);
        CLASSES.put(new Short(ALTERNATE_BOM_ITEM), AlternateBomItem.class);
        CLASSES.put(new Short(CONSUMPTION_PLAN), ConsumptionPlan.class);
        CLASSES.put(new Short(PRODUCTION_PLAN), ProductionPlan.class);
        CLASSES.put(new Short(EVENT_SHEET_HOLDER), EventSheetHolder.class);
        CLASSES.put(new Short(LOCALE), Locale.class);
        CLASSES.put(new Short(UNIT_OF_MEASURE), UnitOfMeasure.class);
        CLASSES.put(new Short(UOM_CONVERSION), UoMConversion.class);
        CLASSES.put(new Short(APPLICATION), Application.class);
        CLASSES.put(new Short(ADD_ON), AddOn.class);
        CLASSES.put(new Short(ACCESS_PRIVILEGE), AccessPrivilege.class);
        CLASSES.put(new Short(LABEL_DATA_DEFINITION), LabelDataDefinition.class);
        CLASSES.put(new Short(LABEL_DESIGN), LabelDesign.class);
        CLASSES.put(new Short(LABEL_VARIABLE), LabelVariable.class);
        CLASSES.put(new Short(LABEL), Label.class);
        CLASSES.put(new Short(BATCH), Batch.class);
        CLASSES.put(new Short(SUBLOT), Sublot.class);
        CLASSES.put(new Short(MASTER_RECIPE), MasterRecipe.class);
        CLASSES.put(new Short(MFC), MFC.class);
        CLASSES.put(new Short(PROCESS_BILL_OF_MATERIALS), ProcessBillOfMaterials.class);
        CLASSES.put(new Short(PROCESS_BOM_ITEM), ProcessBomItem.class);
        CLASSES.put(new Short(PROCESS_ORDER), ProcessOrder.class);
        CLASSES.put(new Short(PROCESS_ORDER_ITEM), ProcessOrderItem.class);
        CLASSES.put(new Short(CONTROL_RECIPE), ControlRecipe.class);
        CLASSES.put(new Short(ORDER_STEP), OrderStep.class);
        CLASSES.put(new Short(REPORT_DATA_DEFINITION), ReportDataDefinition.class);
        CLASSES.put(new Short(REPORT_DESIGN), ReportDesign.class);
        CLASSES.put(new Short(REPORT), Report.class);
        CLASSES.put(new Short(ORDER_STEP_INPUT), OrderStepInput.class);
        CLASSES.put(new Short(ORDER_STEP_OUTPUT), OrderStepOutput.class);
        CLASSES.put(new Short(ORDER_STEP_RELATIONSHIP), OrderStepRelationship.class);
        CLASSES.put(new Short(ACTIVITY_SET), ActivitySet.class);
        CLASSES.put(new Short(ACTIVITY_SET_STEP), ActivitySetStep.class);
        CLASSES.put(new Short(ACTIVITY_SET_TRANSITION), ActivitySetTransition.class);
        CLASSES.put(new Short(ACTIVITY_SET_LINK), ActivitySetLink.class);
        CLASSES.put(new Short(ACTIVITY_SET_VARIABLE), ActivitySetVariable.class);
        CLASSES.put(new Short(FLEXIBLE_STATE_MODEL), FlexibleStateModel.class);
        CLASSES.put(new Short(SEMANTIC_PROPERTY), SemanticProperty.class);
        CLASSES.put(new Short(SEMANTIC_PROPERTY_SET), SemanticPropertySet.class);
        CLASSES.put(new Short(FSM_CONFIGURATION), FSMConfiguration.class);
        CLASSES.put(new Short(RUNTIME_ACTIVITY_SET), RuntimeActivitySet.class);
        CLASSES.put(new Short(RUNTIME_ACTIVITY_SET_STEP), RuntimeActivitySetStep.class);
        CLASSES.put(new Short(DATA_DICTIONARY_CLASS), DataDictionaryClass.class);
        CLASSES.put(new Short(DATA_DICTIONARY_ELEMENT), DataDictionaryElement.class);
        CLASSES.put(new Short(LIBRARY_HOLDER), LibraryHolder.class);
        CLASSES.put(new Short(VP_VERSION_CONFIGURATION), VPVersionConfiguration.class);
        CLASSES.put(new Short(FORM_TASK), FormTask.class);
        CLASSES.put(new Short(FORM_TASK_159), FormTask.class);
        CLASSES.put(new Short(FORM_TASK_160), FormTask.class);
        CLASSES.put(new Short(TASK_GROUP), TaskGroup.class);
        CLASSES.put(new Short(TASK), Task.class);
        CLASSES.put(new Short(WORK_CENTER_CLASS), WorkCenterClass.class);
        CLASSES.put(new Short(PARENT_AT_ROW), ParentATRow.class);
        CLASSES.put(new Short(DEPENDENT_AT_ROW), DependentATRow.class);
        CLASSES.put(new Short(SITE), Site.class);
        CLASSES.put(new Short(AREA), Area.class);
        CLASSES.put(new Short(LD_TEMPLATE), LDTemplate.class);
        CLASSES.put(new Short(LD_TAG_SET_DEFINITION), LDTagSetDefinition.class);
        CLASSES.put(new Short(SHIFT), Shift.class);
        CLASSES.put(new Short(WORK_SCHEDULE), WorkSchedule.class);
        CLASSES.put(new Short(CONNECTION), Connection.class);
        CLASSES.put(new Short(PALLET), Pallet.class);
        CLASSES.put(new Short(STORAGE_UNIT), StorageUnit.class);
        CLASSES.put(new Short(STORAGE_UNIT_CLASS), StorageUnitClass.class);
        CLASSES.put(new Short(STORAGE_ZONE), StorageZone.class);
        CLASSES.put(new Short(PORT), Port.class);
        CLASSES.put(new Short(TEMPLATE_RECIPE), TemplateRecipe.class);
        CLASSES.put(new Short(STATE_PROXY), StateProxy.class);
        CLASSES.put(new Short(INVENTORY_BATCH), InventoryBatch.class);
        CLASSES.put(new Short(NAMED_PATH), NamedPath.class);
    }

    public static Class toClass(short objectType) {
        Class clz = (Class) CLASSES.get(new Short(objectType));
        if (clz == null) {
            throw new IllegalArgumentException("Unknown object type " + objectType);
        }
        return clz;
    }
}
