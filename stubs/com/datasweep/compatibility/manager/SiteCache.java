// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.manager;

import com.datasweep.compatibility.client.ATDefinition;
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
import com.datasweep.compatibility.client.DataDictionaryElement;
import com.datasweep.compatibility.client.DeAnzaForm;
import com.datasweep.compatibility.client.DsImage;
import com.datasweep.compatibility.client.DsList;
import com.datasweep.compatibility.client.DsMessages;
import com.datasweep.compatibility.client.EditorTask;
import com.datasweep.compatibility.client.Equipment;
import com.datasweep.compatibility.client.EquipmentClass;
import com.datasweep.compatibility.client.EventSheetHolder;
import com.datasweep.compatibility.client.FlexibleStateModel;
import com.datasweep.compatibility.client.FormTask;
import com.datasweep.compatibility.client.Hierarchy;
import com.datasweep.compatibility.client.LDTagSetDefinition;
import com.datasweep.compatibility.client.LDTemplate;
import com.datasweep.compatibility.client.LabelDataDefinition;
import com.datasweep.compatibility.client.LabelDesign;
import com.datasweep.compatibility.client.Locale;
import com.datasweep.compatibility.client.Location;
import com.datasweep.compatibility.client.MasterRecipe;
import com.datasweep.compatibility.client.NamedFilter;
import com.datasweep.compatibility.client.Operation;
import com.datasweep.compatibility.client.Pallet;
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

import java.util.Hashtable;

/** The caches of the client objects of a session, one per client class. */
public class SiteCache {
    private Hashtable caches = new Hashtable();

    /** The cache of the objects of a client class. */
    public ObjectCache getCache(Class clientClass) {
        ObjectCache cache = (ObjectCache) caches.get(clientClass);
        if (cache == null) {
            cache = new ObjectCache();
            caches.put(clientClass, cache);
        }
        return cache;
    }

    public ObjectCache getAccessPrivilegeCache() {
        return getCache(AccessPrivilege.class);
    }

    public ObjectCache getAccountCache() {
        return getCache(Account.class);
    }

    public ObjectCache getActivitySetCache() {
        return getCache(ActivitySet.class);
    }

    public ObjectCache getApplicationCache() {
        return getCache(Application.class);
    }

    public ObjectCache getAreaCache() {
        return getCache(Area.class);
    }

    public ObjectCache getATDefinitionCache() {
        return getCache(ATDefinition.class);
    }

    public ObjectCache getBomCache() {
        return getCache(BillOfMaterials.class);
    }

    public ObjectCache getCarrierCache() {
        return getCache(Carrier.class);
    }

    public ObjectCache getCarrierClassCache() {
        return getCache(CarrierClass.class);
    }

    public ObjectCache getChecklistCache() {
        return getCache(ChecklistDefinition.class);
    }

    public ObjectCache getFormCache() {
        return getCache(DeAnzaForm.class);
    }

    public ObjectCache getEventSheetCache() {
        return getCache(EventSheetHolder.class);
    }

    public ObjectCache getDataDictionaryCache() {
        return getCache(DataDictionaryElement.class);
    }

    public ObjectCache getDataDictionaryClassCache() {
        return getCache(DataDictionaryClass.class);
    }

    public ObjectCache getDCSDefinitionCache() {
        return getCache(DataCollectionSet.class);
    }

    public ObjectCache getEquipmentCache() {
        return getCache(Equipment.class);
    }

    public ObjectCache getEquipmentClassCache() {
        return getCache(EquipmentClass.class);
    }

    public ObjectCache getNamedFilterCache() {
        return getCache(NamedFilter.class);
    }

    public ObjectCache getHierarchyCache() {
        return getCache(Hierarchy.class);
    }

    public ObjectCache getImageCache() {
        return getCache(DsImage.class);
    }

    public ObjectCache getLabelDataDefinitionCache() {
        return getCache(LabelDataDefinition.class);
    }

    public ObjectCache getLabelDesignCache() {
        return getCache(LabelDesign.class);
    }

    public ObjectCache getListCache() {
        return getCache(DsList.class);
    }

    public ObjectCache getLocaleCache() {
        return getCache(Locale.class);
    }

    public ObjectCache getLocationCache() {
        return getCache(Location.class);
    }

    public ObjectCache getMasterRecipeCache() {
        return getCache(MasterRecipe.class);
    }

    public ObjectCache getMessagesCache() {
        return getCache(DsMessages.class);
    }

    public ObjectCache getPalletCache() {
        return getCache(Pallet.class);
    }

    public ObjectCache getPartCache() {
        return getCache(Part.class);
    }

    public ObjectCache getPartClassCache() {
        return getCache(PartClass.class);
    }

    public ObjectCache getProcessBomCache() {
        return getCache(ProcessBillOfMaterials.class);
    }

    public ObjectCache getProductionLineCache() {
        return getCache(ProductionLine.class);
    }

    public ObjectCache getProductionQueueCache() {
        return getCache(ProductionQueue.class);
    }

    public ObjectCache getReportDataDefinitionCache() {
        return getCache(ReportDataDefinition.class);
    }

    public ObjectCache getReportDesignCache() {
        return getCache(ReportDesign.class);
    }

    public ObjectCache getResourceConditionCache() {
        return getCache(ResourceCondition.class);
    }

    public ObjectCache getResourceRouteCache() {
        return getCache(ResourceRoute.class);
    }

    public ObjectCache getRouteCache() {
        return getCache(Route.class);
    }

    public ObjectCache getOperationCache() {
        return getCache(Operation.class);
    }

    public ObjectCache getShiftCache() {
        return getCache(Shift.class);
    }

    public ObjectCache getSiteCache() {
        return getCache(Site.class);
    }

    public ObjectCache getStationCache() {
        return getCache(Station.class);
    }

    public ObjectCache getStorageUnitCache() {
        return getCache(StorageUnit.class);
    }

    public ObjectCache getStorageUnitClassCache() {
        return getCache(StorageUnitClass.class);
    }

    public ObjectCache getStorageZoneCache() {
        return getCache(StorageZone.class);
    }

    public ObjectCache getSubroutineCache() {
        return getCache(Subroutine.class);
    }

    public ObjectCache getTestDefinitionCache() {
        return getCache(TestDefinition.class);
    }

    public ObjectCache getTemplateRecipeCache() {
        return getCache(TemplateRecipe.class);
    }

    public ObjectCache getUDADefinitionCache() {
        return getCache(UDADefinition.class);
    }

    public ObjectCache getUserCache() {
        return getCache(User.class);
    }

    public ObjectCache getUserGroupCache() {
        return getCache(UserGroup.class);
    }

    public ObjectCache getUnitOfMeasureCache() {
        return getCache(UnitOfMeasure.class);
    }

    public ObjectCache getWorkCenterCache() {
        return getCache(WorkCenter.class);
    }

    public ObjectCache getWorkCenterClassCache() {
        return getCache(WorkCenterClass.class);
    }

    public ObjectCache getWorkInstructionCache() {
        return getCache(WorkInstruction.class);
    }

    public ObjectCache getWorkScheduleCache() {
        return getCache(WorkSchedule.class);
    }

    public ObjectCache getAddOnCache() {
        return getCache(AddOn.class);
    }

    public ObjectCache getFlexibleStateModelCache() {
        return getCache(FlexibleStateModel.class);
    }

    public ObjectCache getSemanticPropertyCache() {
        return getCache(SemanticProperty.class);
    }

    public ObjectCache getSemanticPropertySetCache() {
        return getCache(SemanticPropertySet.class);
    }

    public ObjectCache getVPVersionConfigurationCache() {
        return getCache(VPVersionConfiguration.class);
    }

    public ObjectCache getActivitySetTaskCache() {
        return getCache(ActivitySetTask.class);
    }

    public ObjectCache getEditorTaskCache() {
        return getCache(EditorTask.class);
    }

    public ObjectCache getFormTaskCache() {
        return getCache(FormTask.class);
    }

    public ObjectCache getLdTemplateCache() {
        return getCache(LDTemplate.class);
    }

    public ObjectCache getLdTagSetDefinitionCache() {
        return getCache(LDTagSetDefinition.class);
    }
}
