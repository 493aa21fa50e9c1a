/*
 * Holds one shared constant, CLASSES, which lists 68 object types from the
 * com.datasweep.compatibility.client package; the interface has no methods. Any class implementing
 * the interface, and any code naming IExportableClass.CLASSES, reads the same single array. Each
 * entry needs a matching import above. Locale here is the platform's client Locale, not
 * java.util.Locale, so an added java.util import of that name would clash.
 */
package com.talvaria.tools.application;

import com.datasweep.compatibility.client.ATDefinition;
import com.datasweep.compatibility.client.ATRow;
import com.datasweep.compatibility.client.AccessPrivilege;
import com.datasweep.compatibility.client.Account;
import com.datasweep.compatibility.client.ActivitySet;
import com.datasweep.compatibility.client.ActivitySetTask;
import com.datasweep.compatibility.client.AddOn;
import com.datasweep.compatibility.client.Application;
import com.datasweep.compatibility.client.Area;
import com.datasweep.compatibility.client.BillOfMaterials;
import com.datasweep.compatibility.client.Carrier;
import com.datasweep.compatibility.client.CarrierClass;
import com.datasweep.compatibility.client.ChecklistDefinition;
import com.datasweep.compatibility.client.DataCollectionSet;
import com.datasweep.compatibility.client.DataDictionaryClass;
import com.datasweep.compatibility.client.DeAnzaForm;
import com.datasweep.compatibility.client.DsImage;
import com.datasweep.compatibility.client.DsList;
import com.datasweep.compatibility.client.DsMessages;
import com.datasweep.compatibility.client.EditorTask;
import com.datasweep.compatibility.client.Equipment;
import com.datasweep.compatibility.client.EquipmentClass;
import com.datasweep.compatibility.client.EventSheetHolder;
import com.datasweep.compatibility.client.FSMConfiguration;
import com.datasweep.compatibility.client.FlexibleStateModel;
import com.datasweep.compatibility.client.FormTask;
import com.datasweep.compatibility.client.Hierarchy;
import com.datasweep.compatibility.client.LDTagSetDefinition;
import com.datasweep.compatibility.client.LDTemplate;
import com.datasweep.compatibility.client.LabelDataDefinition;
import com.datasweep.compatibility.client.LabelDesign;
import com.datasweep.compatibility.client.LibraryHolder;
import com.datasweep.compatibility.client.Locale;
import com.datasweep.compatibility.client.Location;
import com.datasweep.compatibility.client.MasterRecipe;
import com.datasweep.compatibility.client.NamedFilter;
import com.datasweep.compatibility.client.Operation;
import com.datasweep.compatibility.client.Part;
import com.datasweep.compatibility.client.PartClass;
import com.datasweep.compatibility.client.ProcessBillOfMaterials;
import com.datasweep.compatibility.client.ProductionLine;
import com.datasweep.compatibility.client.ProductionQueue;
import com.datasweep.compatibility.client.ReportDataDefinition;
import com.datasweep.compatibility.client.ReportDesign;
import com.datasweep.compatibility.client.ResourceCondition;
import com.datasweep.compatibility.client.ResourceRoute;
import com.datasweep.compatibility.client.Route;
import com.datasweep.compatibility.client.SemanticProperty;
import com.datasweep.compatibility.client.SemanticPropertySet;
import com.datasweep.compatibility.client.Shift;
import com.datasweep.compatibility.client.Site;
import com.datasweep.compatibility.client.Station;
import com.datasweep.compatibility.client.StorageUnit;
import com.datasweep.compatibility.client.StorageUnitClass;
import com.datasweep.compatibility.client.StorageZone;
import com.datasweep.compatibility.client.Subroutine;
import com.datasweep.compatibility.client.TaskGroup;
import com.datasweep.compatibility.client.TemplateRecipe;
import com.datasweep.compatibility.client.TestDefinition;
import com.datasweep.compatibility.client.UDADefinition;
import com.datasweep.compatibility.client.UnitOfMeasure;
import com.datasweep.compatibility.client.User;
import com.datasweep.compatibility.client.UserGroup;
import com.datasweep.compatibility.client.VPVersionConfiguration;
import com.datasweep.compatibility.client.WorkCenter;
import com.datasweep.compatibility.client.WorkCenterClass;
import com.datasweep.compatibility.client.WorkInstruction;
import com.datasweep.compatibility.client.WorkSchedule;

/**
 * Acts only as a holder for the constant: implementing it adds no obligations, since it declares
 * no methods, and lets implementers use CLASSES without qualification.
 */
public interface IExportableClass {
    /**
     * Fields in an interface are implicitly public, static and final, so these modifiers are
     * redundant. Only the reference is final, so an assignment to one of its elements would be
     * seen by every reader of this shared array. The order is not alphabetical by class name:
     * NamedFilter follows EventSheetHolder and DsImage follows Hierarchy. Code that walks the
     * array or keeps positions sees exactly this order, so adding a type at the end leaves
     * existing indexes unchanged. The list has no duplicates, and CLASSES.length is 68.
     */
    public static final Class [] CLASSES = {
        AccessPrivilege.class,
        Account.class,
        AddOn.class,
        ActivitySet.class,
        ActivitySetTask.class,
        Application.class,
        Area.class,
        ATDefinition.class,
        ATRow.class,
        BillOfMaterials.class,
        Carrier.class,
        CarrierClass.class,
        ChecklistDefinition. class,
        DataDictionaryClass.class,
        DataCollectionSet.class,
        EditorTask.class,
        Equipment.class,
        EquipmentClass.class,
        EventSheetHolder.class,
        NamedFilter.class,
        FlexibleStateModel.class,
        DeAnzaForm.class,
        FormTask.class,
        FSMConfiguration.class,
        Hierarchy.class,
        DsImage.class,
        LabelDataDefinition.class,
        LabelDesign.class,
        LDTemplate.class,
        LDTagSetDefinition.class,
        LibraryHolder.class,
        DsList.class,
        Location.class,
        Locale.class,
        MasterRecipe.class,
        DsMessages.class,
        Part.class,
        PartClass.class,
        ProcessBillOfMaterials.class,
        ProductionLine.class,
        ProductionQueue.class,
        ReportDataDefinition.class,
        ReportDesign.class,
        ResourceCondition.class,
        ResourceRoute.class,
        Route.class,
        Operation.class,
        SemanticProperty.class,
        SemanticPropertySet.class,
        Shift.class,
        Site.class,
        Station.class,
        StorageUnit.class,
        StorageUnitClass.class,
        StorageZone.class,
        Subroutine.class,
        TaskGroup.class,
        TestDefinition.class,
        TemplateRecipe.class,
        User.class,
        UserGroup.class,
        UnitOfMeasure.class,
        WorkCenter.class,
        WorkCenterClass.class,
        WorkInstruction.class,
        WorkSchedule.class,
        VPVersionConfiguration.class,
        UDADefinition.class
    };
}
