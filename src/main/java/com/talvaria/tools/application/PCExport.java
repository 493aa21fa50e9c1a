/*
 * Exports objects from a connected server into a DSX file, driven from the command line. main
 * parses the arguments and connects through FactoryOwner, which registers itself as the default
 * server and drops logins lacking the ProcessDesigner or ProcessModeler privilege. It can then
 * turn a target list file into a map from Class to a Vector of names with readFileByLines, and
 * finally calls one of four doExport overloads. Every overload gathers objects into one List and
 * hands it to DSXExporter.exportObjects, or to exportObjectsNoReference when noRef is set. ATRow
 * targets are resolved through their ATDefinition by exportATRow, and UDADefinition targets
 * through the keys in mapClass. connect must run before readFileByLines or any doExport, since all
 * of them reach m_server.
 */
package com.talvaria.tools.application;

import com.datasweep.compatibility.buildtime.FilterFactory4ImportAndExport;
import com.datasweep.compatibility.client.ATDefinition;
import com.datasweep.compatibility.client.ATDefinitionFilter;
import com.datasweep.compatibility.client.ATRow;
import com.datasweep.compatibility.client.ATRowFilter;
import com.datasweep.compatibility.client.AccessPrivilege;
import com.datasweep.compatibility.client.Account;
import com.datasweep.compatibility.client.ActivitySet;
import com.datasweep.compatibility.client.ActivitySetLink;
import com.datasweep.compatibility.client.ActivitySetStep;
import com.datasweep.compatibility.client.ActivitySetTransition;
import com.datasweep.compatibility.client.ActivitySetVariable;
import com.datasweep.compatibility.client.AlternateBomItem;
import com.datasweep.compatibility.client.Application;
import com.datasweep.compatibility.client.Arc;
import com.datasweep.compatibility.client.Area;
import com.datasweep.compatibility.client.Batch;
import com.datasweep.compatibility.client.BillOfMaterials;
import com.datasweep.compatibility.client.BomItem;
import com.datasweep.compatibility.client.Box;
import com.datasweep.compatibility.client.Carrier;
import com.datasweep.compatibility.client.CarrierClass;
import com.datasweep.compatibility.client.Connection;
import com.datasweep.compatibility.client.ConsumptionPlan;
import com.datasweep.compatibility.client.ControlRecipe;
import com.datasweep.compatibility.client.DataDictionaryClass;
import com.datasweep.compatibility.client.DataDictionaryElement;
import com.datasweep.compatibility.client.DatasweepException;
import com.datasweep.compatibility.client.DefectRepairEntry;
import com.datasweep.compatibility.client.EmbeddedStep;
import com.datasweep.compatibility.client.Equipment;
import com.datasweep.compatibility.client.EquipmentClass;
import com.datasweep.compatibility.client.FlexibleStateModel;
import com.datasweep.compatibility.client.InventoryBatch;
import com.datasweep.compatibility.client.Keyed;
import com.datasweep.compatibility.client.Label;
import com.datasweep.compatibility.client.LabelDataDefinition;
import com.datasweep.compatibility.client.LabelDesign;
import com.datasweep.compatibility.client.LabelVariable;
import com.datasweep.compatibility.client.Location;
import com.datasweep.compatibility.client.Lot;
import com.datasweep.compatibility.client.MFC;
import com.datasweep.compatibility.client.ManagerSupport;
import com.datasweep.compatibility.client.MasterRecipe;
import com.datasweep.compatibility.client.NamedPath;
import com.datasweep.compatibility.client.Operation;
import com.datasweep.compatibility.client.Order;
import com.datasweep.compatibility.client.OrderStep;
import com.datasweep.compatibility.client.OrderStepInput;
import com.datasweep.compatibility.client.OrderStepOutput;
import com.datasweep.compatibility.client.OrderStepRelationship;
import com.datasweep.compatibility.client.Pallet;
import com.datasweep.compatibility.client.Part;
import com.datasweep.compatibility.client.PartClass;
import com.datasweep.compatibility.client.Port;
import com.datasweep.compatibility.client.ProcessBillOfMaterials;
import com.datasweep.compatibility.client.ProcessBomItem;
import com.datasweep.compatibility.client.ProcessOrder;
import com.datasweep.compatibility.client.ProcessOrderItem;
import com.datasweep.compatibility.client.ProcessStepControlRecipe;
import com.datasweep.compatibility.client.ProductionLine;
import com.datasweep.compatibility.client.ProductionPlan;
import com.datasweep.compatibility.client.ProductionQueue;
import com.datasweep.compatibility.client.Queue;
import com.datasweep.compatibility.client.Report;
import com.datasweep.compatibility.client.ReportDataDefinition;
import com.datasweep.compatibility.client.ReportDesign;
import com.datasweep.compatibility.client.ResourceArc;
import com.datasweep.compatibility.client.ResourceCondition;
import com.datasweep.compatibility.client.ResourceRoute;
import com.datasweep.compatibility.client.ResourceStep;
import com.datasweep.compatibility.client.Response;
import com.datasweep.compatibility.client.Route;
import com.datasweep.compatibility.client.RuntimeActivitySet;
import com.datasweep.compatibility.client.RuntimeActivitySetStep;
import com.datasweep.compatibility.client.SemanticPropertySet;
import com.datasweep.compatibility.client.ServerInfo;
import com.datasweep.compatibility.client.Shift;
import com.datasweep.compatibility.client.Site;
import com.datasweep.compatibility.client.StateProxy;
import com.datasweep.compatibility.client.Station;
import com.datasweep.compatibility.client.Step;
import com.datasweep.compatibility.client.StorageUnit;
import com.datasweep.compatibility.client.StorageUnitClass;
import com.datasweep.compatibility.client.StorageZone;
import com.datasweep.compatibility.client.Sublot;
import com.datasweep.compatibility.client.TaskGroup;
import com.datasweep.compatibility.client.TemplateRecipe;
import com.datasweep.compatibility.client.TestDefinition;
import com.datasweep.compatibility.client.TestInstance;
import com.datasweep.compatibility.client.TestResult;
import com.datasweep.compatibility.client.UDADefinition;
import com.datasweep.compatibility.client.Unit;
import com.datasweep.compatibility.client.User;
import com.datasweep.compatibility.client.UserGroup;
import com.datasweep.compatibility.client.WorkCenter;
import com.datasweep.compatibility.client.WorkCenterClass;
import com.datasweep.compatibility.client.WorkFlow;
import com.datasweep.compatibility.client.WorkInstruction;
import com.datasweep.compatibility.client.WorkSchedule;
import com.datasweep.compatibility.dsx.DSXExporter;
import com.datasweep.compatibility.manager.DataDictionaryClassManager;
import com.datasweep.compatibility.manager.ServerImpl;
import com.datasweep.core.eventlog.EventLog;
import com.datasweep.core.utility.Utility;
import com.datasweep.plantops.swing.DatasweepPlasticTheme;
import com.jgoodies.plaf.plastic.PlasticLookAndFeel;
import com.jgoodies.plaf.plastic.PlasticXPLookAndFeel;
import com.talvaria.activity.ActivityList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Vector;

import javax.swing.UIManager;

public class PCExport implements IExportableClass
{
	/**
	 * Prepended to the class name parsed from a 'Name[NameSpace]' DataDictionaryClass target, so
	 * 'Foo[Bar]' is looked up as this prefix plus 'Foo' in namespace 'Bar'.
	 */
	static final String DATADICTIONARYCLASS_PACKAGE_PREFIX = "com.datasweep.compatibility.client.";
	
	/**
	 * Process exit codes passed to System.exit by main; rc starts at SUCCESS and any failed step
	 * switches it to FAIL.
	 */
	static final int SUCCESS = 0;  
	static final int FAIL = 1;  
	
	/**
	 * Maps a simple class name, or one of the alias names below, to the short key that
	 * getUDADefinition passes to the UDA manager. Some keys are shared: ControlRecipe and
	 * ProcessStepControlRecipe both map to 113, Step and EmbeddedStep to 34, and ProcessOrder and
	 * the alias ProcessWorkOrder to 111, so a lookup by either name returns the same definition.
	 * It is filled once in the static block and only read after that.
	 */
	static Hashtable<String, Short> mapClass = new Hashtable<String, Short>();
	static {
		mapClass.put(AccessPrivilege.class.getSimpleName(), (short) 98);
		mapClass.put(Account.class.getSimpleName(), (short) 1);
		mapClass.put(ActivitySet.class.getSimpleName(), (short) 123);
		mapClass.put(ActivitySetLink.class.getSimpleName(), (short) 126);
		mapClass.put(ActivitySetStep.class.getSimpleName(), (short) 124);
		mapClass.put(ActivitySetTransition.class.getSimpleName(), (short) 125);
		mapClass.put(ActivitySetVariable.class.getSimpleName(), (short) 127);
		mapClass.put(AlternateBomItem.class.getSimpleName(), (short) 72);
		mapClass.put(Application.class.getSimpleName(), (short) 93);
		mapClass.put(Area.class.getSimpleName(), (short) 171);
		mapClass.put(Batch.class.getSimpleName(), (short) 105);
		mapClass.put(BillOfMaterials.class.getSimpleName(), (short) 2);
		mapClass.put(BomItem.class.getSimpleName(), (short) 3);
		mapClass.put(Box.class.getSimpleName(), (short) 4);
		mapClass.put(Carrier.class.getSimpleName(), (short) 5);
		mapClass.put(CarrierClass.class.getSimpleName(), (short) 67);		
		mapClass.put(Connection.class.getSimpleName(), (short) 206);
		mapClass.put(ConsumptionPlan.class.getSimpleName(), (short) 75);
		mapClass.put(ControlRecipe.class.getSimpleName(), (short) 113);
		mapClass.put(DataDictionaryClass.class.getSimpleName(), (short) 141);
		mapClass.put(DataDictionaryElement.class.getSimpleName(), (short) 142);
		mapClass.put(Equipment.class.getSimpleName(), (short) 12);
		mapClass.put(EquipmentClass.class.getSimpleName(), (short) 68);
		mapClass.put(InventoryBatch.class.getSimpleName(), (short) 233);
		mapClass.put(Label.class.getSimpleName(), (short) 103);
		mapClass.put(LabelDataDefinition.class.getSimpleName(), (short) 100);
		mapClass.put(LabelVariable.class.getSimpleName(), (short) 102);
		mapClass.put(LabelDesign.class.getSimpleName(), (short) 101);
		mapClass.put(Location.class.getSimpleName(), (short) 18);
		mapClass.put(Lot.class.getSimpleName(), (short) 19);
		mapClass.put(MasterRecipe.class.getSimpleName(), (short) 107);
		mapClass.put(MFC.class.getSimpleName(), (short) 108);
		mapClass.put(OrderStep.class.getSimpleName(), (short) 114);
		mapClass.put(OrderStepInput.class.getSimpleName(), (short) 119);
		mapClass.put(OrderStepOutput.class.getSimpleName(), (short) 120);
		mapClass.put(OrderStepRelationship.class.getSimpleName(), (short) 121);
		mapClass.put(Pallet.class.getSimpleName(), (short) 207);
		mapClass.put(Part.class.getSimpleName(), (short) 21);
		mapClass.put(PartClass.class.getSimpleName(), (short) 69);		
		mapClass.put(Port.class.getSimpleName(), (short) 214);		
		mapClass.put(ProcessBomItem.class.getSimpleName(), (short) 110);
		mapClass.put(ProcessStepControlRecipe.class.getSimpleName(), (short) 113);
		mapClass.put(ProductionLine.class.getSimpleName(), (short) 23);
		mapClass.put(ProductionPlan.class.getSimpleName(), (short) 78);
		mapClass.put(ProductionQueue.class.getSimpleName(), (short) 24);
		mapClass.put(ReportDataDefinition.class.getSimpleName(), (short) 115);
		mapClass.put(ReportDesign.class.getSimpleName(), (short) 117);
		mapClass.put(Report.class.getSimpleName(), (short) 118);
		mapClass.put(ResourceArc.class.getSimpleName(), (short) 25);
		mapClass.put(ResourceCondition.class.getSimpleName(), (short) 26);
		mapClass.put(ResourceRoute.class.getSimpleName(), (short) 28);
		mapClass.put(ResourceStep.class.getSimpleName(), (short) 29);
		mapClass.put(Route.class.getSimpleName(), (short) 30);
		mapClass.put(Arc.class.getSimpleName(), (short) 31);
		mapClass.put(Operation.class.getSimpleName(), (short) 32);
		mapClass.put(Queue.class.getSimpleName(), (short) 33);
		mapClass.put(Shift.class.getSimpleName(), (short) 198);
		mapClass.put(Site.class.getSimpleName(), (short) 170);
		mapClass.put(Step.class.getSimpleName(), (short) 34);
		mapClass.put(EmbeddedStep.class.getSimpleName(), (short) 34);
		mapClass.put(Station.class.getSimpleName(), (short) 38);
		mapClass.put(StorageUnit.class.getSimpleName(), (short) 208);
		mapClass.put(StorageUnitClass.class.getSimpleName(), (short) 209);
		mapClass.put(StorageZone.class.getSimpleName(), (short) 211);
		mapClass.put(Sublot.class.getSimpleName(), (short) 106);
		mapClass.put(TestDefinition.class.getSimpleName(), (short) 41);
		mapClass.put(TestInstance.class.getSimpleName(), (short) 42);		
		mapClass.put(Unit.class.getSimpleName(), (short) 47);
		mapClass.put(User.class.getSimpleName(), (short) 48);
		mapClass.put(UserGroup.class.getSimpleName(), (short) 49);
		mapClass.put(WorkCenter.class.getSimpleName(), (short) 51);
		mapClass.put(WorkCenterClass.class.getSimpleName(), (short) 166);
		mapClass.put(WorkFlow.class.getSimpleName(), (short) 52);
		mapClass.put(WorkInstruction.class.getSimpleName(), (short) 53);
		mapClass.put(Order.class.getSimpleName(), (short) 54);
		mapClass.put(WorkSchedule.class.getSimpleName(), (short) 199);
		mapClass.put(ProcessOrder.class.getSimpleName(), (short) 111);	
		mapClass.put(SemanticPropertySet.class.getSimpleName(), (short) 130);
		mapClass.put(FlexibleStateModel.class.getSimpleName(), (short) 128);
		mapClass.put(TaskGroup.class.getSimpleName(), (short) 161);
		mapClass.put(TemplateRecipe.class.getSimpleName(), (short) 221);
		mapClass.put(DefectRepairEntry.class.getSimpleName(), (short) 10);
		mapClass.put(NamedPath.class.getSimpleName(), (short) 234);
		
		mapClass.put(ProcessOrderItem.class.getSimpleName(), (short) 112);
		mapClass.put(RuntimeActivitySet.class.getSimpleName(), (short) 137);
		mapClass.put(RuntimeActivitySetStep.class.getSimpleName(), (short) 138);
		mapClass.put(StateProxy.class.getSimpleName(), (short) 231);
		
		mapClass.put(TestResult.class.getSimpleName(), (short) 43);
		
		// Aliases for legacy type names
		mapClass.put("ProcessBom", (short) 109);		
		mapClass.put("ProcessWorkOrder", (short) 111);
		mapClass.put("RouteOperation", (short) 32);
		mapClass.put("RouteQueue", (short) 33);
		mapClass.put("RouteStep", (short) 34);
		mapClass.put("WorkOrder", (short) 54);
		mapClass.put("WorkOrderItem", (short) 55);

	}

	/**
	 * Connection created by connect and null until then. disconnect, every doExport, exportATRow
	 * and the error path of readFileByLines dereference it, and FactoryOwner.login reads it as
	 * well.
	 */
	FactoryOwner m_server = null;
	/**
	 * Login credentials used by connect; main overwrites them from -username and -password before
	 * connecting, otherwise both stay 'admin'.
	 */
	String m_username = "admin";
	String m_password = "admin";

	PCExport()
	{
		super();
		return;
	}

	/**
	 * Builds a FactoryOwner for the two URLs, logs in, and returns whether the session is logged
	 * in afterwards. Any Throwable, from a failed construction or a refused login, is printed and
	 * turned into false, which makes main skip the export.
	 */
	boolean connect(String iiopURL, String httpURL)
	{
		try
		{
			// m_server is assigned before login is called because FactoryOwner.login checks
			// m_server.isLoggedIn() and may call m_server.logout().
			m_server = new FactoryOwner(new ServerInfo(iiopURL, httpURL));
			m_server.login(m_username, m_password);
			return m_server.isLoggedIn();
		} 
		catch (Throwable x) 
		{
			x.printStackTrace();
			return false;
		}
	}

	/**
	 * Logs out and prints any failure rather than throwing it; if connect never assigned m_server,
	 * the resulting NullPointerException is printed the same way.
	 */
	void disconnect()
	{
		try
		{
			m_server.logout();
		} 
		catch (Throwable x) 
		{
			x.printStackTrace();
		}
        return;
	}
	
	/**
	 * Exports the objects of one type named in targets. For ATRow each target is an ATDefinition
	 * name and all of that definition's rows are added. For other types each name is fetched from
	 * the type's object manager; null results and objects already in the list are skipped, so a
	 * name listed twice is exported once. A null type returns without writing anything. Exceptions
	 * from lookups or from the exporter propagate to the caller.
	 */
	void doExport(String[] targets, Class type, String filePath, String description, boolean noRef) throws Exception
	{
		if (type == null)
		{
			return;
		}
		
		if (filePath == null)
		{
			// With no output path given, the file name is derived from the type's class name
			// through Utility.stripClassName.
			filePath = Utility.stripClassName(type.getName());
		}
		
		List objects = new Vector(targets.length);
		for (int i = 0; i < targets.length; i++)
		{
			// Add "targets" into List __objects__ 
			if (type.equals(ATRow.class))
			{
				// getObject may return null for an unknown definition name; exportATRow then
				// returns without adding rows.
				ATDefinition atDef = (ATDefinition)m_server.getObjectManager(ATDefinition.class).getObject(targets[i]);
				exportATRow(objects, atDef);
			}
			else
			{
				Keyed o = m_server.getObjectManager(type).getObject(targets[i]);
				if ((o != null) && !objects.contains(o))
				{
				    objects.add(o);
				}
			}
		}
		
        // noRef picks exportObjectsNoReference instead of exportObjects; both get the same list,
        // path and description.
        if(noRef) {
            DSXExporter.exportObjectsNoReference(objects, filePath, description);
        } else {
            DSXExporter.exportObjects(objects, filePath, description);
        }
	}
	
	/**
	 * Exports every object of each listed type, using the filter that
	 * FilterFactory4ImportAndExport builds for that type. For ATRow, the rows of all ATDefinitions
	 * passing forTypeNotEqualToDependent are added. Unlike the Class[] overload, an exception for
	 * any type aborts the whole export, and the collected objects are not checked for duplicates.
	 */
	void doExport(List<Class> types, String filePath, String description, boolean noRef) throws Exception
	{
		List objects = new Vector();
		for (int i = 0; i < types.size(); i++)
		{
			if (types.get(i).equals(ATRow.class))
			{
				// The generic filter is cast to ATDefinitionFilter so that
				// forTypeNotEqualToDependent can narrow the definitions whose rows are exported.
				ATDefinitionFilter atFilter = (ATDefinitionFilter)FilterFactory4ImportAndExport.createFilter(m_server, ATDefinition.class);
				atFilter.forTypeNotEqualToDependent();
				List atDefinitions = m_server.getObjectManager(ATDefinition.class).getObjects(atFilter);
				// A null definition list is skipped, so ATRow then contributes nothing.
				if (atDefinitions != null)
				{
					Iterator iter = atDefinitions.iterator();
					while (iter.hasNext())
					{
						exportATRow(objects, (ATDefinition)iter.next());
					}
				}
			}
			else
			{
				objects.addAll(m_server.getObjectManager(types.get(i)).getObjects(FilterFactory4ImportAndExport.createFilter(m_server, types.get(i))));
			}
		}
		
        if(noRef) {
            DSXExporter.exportObjectsNoReference(objects, filePath, description);
        } else {
            DSXExporter.exportObjects(objects, filePath, description);
        }
	}
	
	/**
	 * Gathers objects the same way as the List overload, but each type runs in its own try, so a
	 * type that fails is printed and skipped while the rest still export. main calls this overload
	 * with CLASSES when no -c option is given.
	 */
	void doExport(Class[] types, String filePath, String description, boolean noRef) throws Exception
	{
		List objects = new Vector();
		for (int i = 0; i < types.length; i++)
		{
			try
			{
				if (types[i].equals(ATRow.class))
				{
					ATDefinitionFilter atFilter = (ATDefinitionFilter)FilterFactory4ImportAndExport.createFilter(m_server, ATDefinition.class);
					atFilter.forTypeNotEqualToDependent();
					List atDefinitions = m_server.getObjectManager(ATDefinition.class).getObjects(atFilter);
					if (atDefinitions != null)
					{
						Iterator iter = atDefinitions.iterator();
						while (iter.hasNext())
						{
							exportATRow(objects, (ATDefinition)iter.next());
						}
					}
				}
				else
				{
					objects.addAll(m_server.getObjectManager(types[i]).getObjects(FilterFactory4ImportAndExport.createFilter(m_server, types[i])));
				}				
			}
			catch (Exception e) 
			{				
				e.printStackTrace();
			}		
		}
		
        if(noRef) {
            DSXExporter.exportObjectsNoReference(objects, filePath, description);
        } else {
            DSXExporter.exportObjects(objects, filePath, description);
        }
	}
	
	/**
	 * Exports the named targets of several types from the map built by readFileByLines, whose keys
	 * are Class objects and whose values are Vectors of name strings. A target that cannot be
	 * found prints an error and is skipped rather than failing the run. Duplicates are dropped for
	 * every branch except ATRow rows. The order of the collected objects follows the HashMap's key
	 * iteration, which Java does not fix.
	 */
	void doExport(Map map, String filePath, String description, boolean noRef) throws Exception
	{
		Iterator iter = map.keySet().iterator(); 
		
		List objects = new Vector();
		
		while(iter.hasNext()) 
		{
			Object type = iter.next();
			
			Vector targets = (Vector) map.get(type);
			
			// A Class's toString is 'class ' or 'interface ' followed by the full name, so the
			// text after the first space reloads the same class by name; for key Part.class this
			// yields 'com.datasweep.compatibility.client.Part'.
			Class typeClass = Class.forName(type.toString().substring(type.toString().indexOf(" ") + 1));		

			for (int i = 0; i < targets.size(); i++) 
			{	
				if (typeClass.equals(ATRow.class))
				{	
					// For instance, [String:,IEEE 802.11] ==> ["IEEE 802.11"]
					// For instance, [String:IEEE 802.11,Channel 1] ==> ["IEEE 802.11","Channel 1"]
					
					String value = targets.get(i).toString().trim();
												
					// The split uses the last comma, so a definition name may itself contain
					// commas: 'Shifts,Night' gives definition 'Shifts' and row 'Night', and
					// 'A,B,C' gives definition 'A,B' and row 'C'. The row name is trimmed later in
					// exportATRow.
					if (value.contains(","))
					{
						String atDefName = value.substring(0, value.lastIndexOf(","));
						String atRowName = value.substring((value.lastIndexOf(",") + ",".length()));
						
						ATDefinition atDef = (ATDefinition)m_server.getObjectManager(ATDefinition.class).getObject(atDefName);
						
						if(atDef == null) {
							
							System.out.println("Error: " + targets.get(i).toString() + " not exist."); 		
						}
						else if(!atDef.isExportable()) {
							
							System.out.println("Error: The " + atRowName + " can't export. Because the dataManagementType of " + atDefName + " is not TYPE_EXPORTABLE.");
							
							// With atDef set to null, the exportATRow call below adds nothing, so
							// a non-exportable definition only prints the message.
							atDef = null;
						}
						
						exportATRow(objects, atDef, atRowName);
					}	
						
					// For instance, [String:IEEE 802.11] ==> ["IEEE 802.11"]
					else
					{
						// Without a comma the whole value is a definition name, and every row of
						// that definition is exported; a missing definition prints an error and
						// exportATRow adds nothing.
						ATDefinition atDef = (ATDefinition)m_server.getObjectManager(ATDefinition.class).getObject(value);
						
						if(atDef == null)						
						    System.out.println("Error: " + targets.get(i).toString() + " not exist."); 		
						
						exportATRow(objects, atDef);
					}
				}
				
				else if (UDADefinition.class.equals(typeClass))
				{
					// Here the target is a type name such as 'Lot', not a definition name;
					// getUDADefinition turns it into key 19 through mapClass and returns null for
					// names not in the map.
					UDADefinition uda = getUDADefinition(targets.get(i).toString());
					
					if (null == uda)
						System.out.println("Error: " + targets.get(i).toString() + " not exist.");
					
					if ((null != uda) && !objects.contains(uda))
					{
					    objects.add(uda);
					}
				}
				else if(DataDictionaryClass.class.equals(typeClass))
				{				
	                String leftBrackets = "[";
	                String rightBrackets = "]";
	                String full = targets.get(i).toString();
	                int index = -1;
	                String name = null;
	                String nameSpace = null;		                
	                
	                // The target is expected as "ClassName[NameSpace]"; the package prefix
	                // is added to the class name for the lookup.
	                if(-1 < (index = full.indexOf(leftBrackets)) && -1 < full.indexOf(rightBrackets))
	                {
	                    // For 'Foo[Bar]' index is 3, so name is 'Foo' and nameSpace is the
	                    // substring from 4 to 7, which is 'Bar'.
	                    name = full.substring(0, index);
	                    nameSpace = full.substring(index + leftBrackets.length(), full.length() - rightBrackets.length());
	                }
	                else
	                    System.out.println("Error: " + targets.get(i).toString() + " not exist."); 
									
					// DataDictionaryClassManager looks classes up by qualified name plus
					// namespace, which is why the generic object manager is cast before the call.
					DataDictionaryClass object = (DataDictionaryClass) ((DataDictionaryClassManager) m_server.getObjectManager(typeClass)).getObject(DATADICTIONARYCLASS_PACKAGE_PREFIX + name, nameSpace);
					
					if(object == null) 					
						System.out.println("Error: " + targets.get(i).toString() + " not exist.");
					
					if (object != null && !objects.contains(object)) {

						objects.add(object);
					}
				}
				
				// Add UDA objects 
				else
				{
					// Any other type is fetched by its plain name from that type's own object
					// manager.
					Keyed o = m_server.getObjectManager(typeClass).getObject(targets.get(i).toString());
					
					if(o == null) 
						
						System.out.println("Error: " + targets.get(i).toString() + " not exist."); 			
					
					if ((o != null) && !objects.contains(o))
					{
					    objects.add(o);
					}
				}
			}
		}
		
        if(noRef) {
            DSXExporter.exportObjectsNoReference(objects, filePath, description);
        } else {
            DSXExporter.exportObjects(objects, filePath, description);
        }
	}
	
	/*
	 * Looks up the UDA definition for the given object type name.
	 */
	private static UDADefinition getUDADefinition(String type) 
	{
		// -1 marks that no key was found. Every value in mapClass is positive, so key > 0 below
		// holds exactly when the name was found in the map.
		long key = -1;
		
		try 
		{
			// For a name not in the map, get returns null and shortValue throws a
			// NullPointerException, which is logged as an unsupported type and leaves key at -1.
			key = mapClass.get(type).shortValue();			
		}
		catch (Exception x)
		{ 
			EventLog.logException(x, PCExport.class.getSimpleName(), type + " is an unsupported type"); 
		}
		
		if (key > 0)
		{
			try 
			{
				// Uses the default server rather than m_server; FactoryOwner's constructor
				// registers itself as that default, so this works once connect has run.
				return (UDADefinition) ServerImpl.getDefaultServer().getUDAManager().getObject(key);
			}
			catch (Exception x)
			{ 
				EventLog.logException(x, PCExport.class.getSimpleName(), "getUDADefinition(" + type + ")");
				return null;
			}
		}				
		else
		{
			return null;
		}
	}
	
	/**
	 * Adds the rows of atDef to objects: all of them when atRowName is null, or only those whose
	 * name equals the trimmed atRowName. A null atDef returns at once, which is how callers skip
	 * missing or non-exportable definitions. The filter is built on the definition's name and the
	 * ATRow manager is fetched for that definition; a null or empty result adds nothing.
	 */
	private void exportATRow(List objects, ATDefinition atDef, String atRowName) throws Exception
	{
		if(null == atDef)
		    return;
		
		if(null != atRowName)
			atRowName = atRowName.trim();
		
		ATRowFilter filter = new ATRowFilter(m_server, atDef.getName());
		
		if(null != atRowName)
			filter.forATRowNameEqualTo(atRowName);
		
		List atRows = m_server.getObjectManager(ATRow.class, atDef).getObjects(filter);
		if (atRows != null && atRows.size() != 0)
		{
			objects.addAll(atRows);
		}
	}
	
	/**
	 * Exports every row of the definition by passing no row name.
	 */
	private void exportATRow(List objects, ATDefinition atDef) throws Exception
	{
		exportATRow(objects, atDef, null);
	}	
	
	/**
	 * Parses a text file of "ObjectType, ObjectName" lines into a map from Class to a Vector of
	 * names. Blank lines are skipped and are not counted in the reported line numbers. The first
	 * bad line records error "0010" and stops parsing, but the map built so far is still set as
	 * the result. A file that cannot be read records error "0010" with the exception and no result.
	 */
	public Response readFileByLines(String name) throws IllegalArgumentException {
		File file = new File(name);
		String tempString = null;
		List<String> targets = null;
		// type starts as Application.class but is replaced on each line that matches a class. A
		// line that matches none stops the parse, so this initial value is never put in the map.
		Class type = Application.class;
		int line = 0;
		boolean typeFound = false;
		Map map = new HashMap();
		// Errors are collected with addError; main prints only the arguments of the first one.
		Response res = new Response();
		// The reader is closed however the loop ends.
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			while ((tempString = reader.readLine()) != null) 
			{
				if("".equals(tempString.trim()))
				{
					continue;
				}
				line++;
				System.out.println("line " + line + ": " + tempString);							
				typeFound = false;		
				/* 
				 * Each line must follow the format "ObjectType, ObjectName".  
				 * Malformed lines and unsupported types produce an error and stop the parsing.
				 */
				int comma = tempString.indexOf(",");				
				// A line with no comma, an empty side, or an unknown type each adds the same
				// '0010' error with the same hint text and leaves the loop.
				if(comma < 0)
				{
					String error = "Error exists in line " + String.valueOf(line) + " : '" + tempString + "'";
				    String[] str = {error, "You may need to retype txt file like this : 'ObjectType, ObjectName'.", "For example : 'Carrier, MyCarrier'"};
				    res.addError(new com.datasweep.compatibility.client.Error("0010", str, m_server.getDefaultServer()));
				    break;
				}
				// Splits at the first comma only: 'Part, A,B' gives type 'Part' and target 'A,B'.
				// A target that still holds commas, such as an ATRow 'Definition,Row' pair, is
				// split later by doExport.
				String stringType = tempString.substring(0, comma);
				String stringTargets = tempString.substring(comma + 1);					
				stringType = stringType.trim();
				stringTargets = stringTargets.trim();				
				// Both sides are checked after trimming, so 'Carrier, ' and ' , X' are both
				// rejected.
				if(("".equals(stringType)) || ("".equals(stringTargets)))
				{
					String error = "Error exists in line " + String.valueOf(line) + " : '" + tempString + "'";
				    String[] str = {error, "You may need to retype txt file like this : 'ObjectType, ObjectName'.", "For example : 'Carrier, MyCarrier'"};
				    res.addError(new com.datasweep.compatibility.client.Error("0010", str, m_server.getDefaultServer()));
				    break;
				}
								
				/* 
				 * Map legacy type names to the current ones:
				 * Form --> DeAnzaForm
				 * Activity --> AddOn
				 * List --> DsList
				 */
				if("Form".equals(stringType))
				{
					stringType = "DeAnzaForm";
				}
				else if("Activity".equals(stringType))
				{
					stringType = "AddOn";
				}
				else if("List".equals(stringType))
				{
					stringType = "DsList";
				}				
				
				// Compares stringType with the text after the last dot of each class's toString,
				// which is its simple name for a top-level class; the comparison is case-sensitive
				// and the first match wins.
				for(int m = 0; m < CLASSES.length; m++)
				{
					String str = CLASSES[m].toString();
					str = str.substring(str.lastIndexOf(".") + 1);
					if(stringType.equals(str))
					{
						type = CLASSES[m];
						typeFound = true;
						break;
					}					
				}		
				if(!typeFound)
				{
					String error = "Error exists in line " + String.valueOf(line) + " : '" + tempString + "'";
				    String[] str = {error, "You may need to retype txt file like this : 'ObjectType, ObjectName'.", "For example : 'Carrier, MyCarrier'"};
				    res.addError(new com.datasweep.compatibility.client.Error("0010", str, m_server.getDefaultServer()));
				    break;
				}	
				// For these nine types a name containing a dot goes through ManagerSupport.addTab,
				// the same treatment main gives -n names when exactly one such -c type is given.
				if(type == Part.class || type == ReportDataDefinition.class || type == ReportDesign.class || type == BillOfMaterials.class || type == ProcessBillOfMaterials.class || type == Route.class || type == MasterRecipe.class || type == ActivitySet.class || type == LabelDesign.class)
				{
					int index = stringTargets.indexOf(".");
					if(index != -1)
					{
						stringTargets = ManagerSupport.addTab(stringTargets);
					}
				}
				// Names for a type already seen are appended to its Vector in place, so repeated
				// lines for one type build one list in file order; duplicates are kept here and
				// dropped later by doExport.
				if(map.containsKey(type))
				{					
					Vector vec = (Vector)map.get(type);
					vec.add(stringTargets);
					map.put(type,vec);
				} 
				else
				{								
					targets = new Vector();
					targets.add(stringTargets);
					map.put(type,targets);
				}
			}		
			res.setResult(map);	
		} catch (Throwable x) {
			x.printStackTrace();
			res.addError(new com.datasweep.compatibility.client.Error("0010", new String[] {x.toString()}, m_server.getDefaultServer()));
        }		
		return res;		
	}

	 /**
	  * Parses the arguments, connects, optionally reads a target file, and runs one export, ending
	  * the process with SUCCESS or FAIL. With no arguments it prints the usage text and exits with
	  * SUCCESS without connecting.
	  */
	 public static void main(String[] args)
	 {	
		int rc = SUCCESS;
		
		try
		{			
			// The theme and tab style are set before the look and feel is installed; any failure
			// leaves Swing's default in place and does not stop the export.
			PlasticLookAndFeel.setMyCurrentTheme(new DatasweepPlasticTheme());
			PlasticLookAndFeel.setTabStyle("metal");
			UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
		}
		catch (Throwable x)
		{
			// Keep the default look and feel
		}
			
        PCExport	 app = new PCExport();
        // These stay as the string 'NULL' when no argument carries a matching URL prefix, and
        // connect receives them unchanged.
        String       iiopURL = "NULL";
        String       httpURL = "NULL";
        boolean      noRef = false;
        
        if ((args != null) && (args.length > 0))
        {  
            int i = 0; 
            String fileName = null;
            List targets = new Vector();  
            String filePath = null;   
            String description = "";
            Class type = Application.class;
            List<Class> types = new Vector<Class>();
            Map map = new HashMap();
            Response res = null;
			try
			{				
	            // Each option flag consumes the argument after it, so a flag given last throws
	            // ArrayIndexOutOfBoundsException, which the catch below turns into an exit with
	            // FAIL.
	            while (i < args.length) 
		    	{   
			    	if ("-n".equals(args[i])) 
			    	{ 	
			            // -n may be repeated; the names accumulate in order.
			            targets.add(args[i + 1]);
			            i += 2;
			    	}
					else if ("-f".equals(args[i])) 
			    	{ 
			            fileName = args[i + 1];
			            i += 2;
			    	}
			    	else if ("-o".equals(args[i])) 
			    	{ 
			    		filePath = args[i + 1];
			            i += 2;
			    	}
			    	else if ("-c".equals(args[i])) 
			    	{ 
			            // Each -c appends to types, while type keeps only the last one given. An
			            // unknown class name throws ClassNotFoundException and ends the run with
			            // FAIL.
			            type = Class.forName(args[i + 1]);
			            types.add(Class.forName(args[i + 1]));
			            i += 2;
			    	}
			    	else if ("-description".equals(args[i])) 
			    	{ 
				        description = args[i + 1];
			            i += 2;
			    	}
			    	else if ("-username".equals(args[i])) 
			    	{ 
				        app.m_username = args[i + 1];
			            i += 2;
			    	}
					else if ("-password".equals(args[i])) 
					{ 
				        app.m_password = args[i + 1];
					    i += 2;
					}
					else if (args[i].startsWith("remote:") || args[i].startsWith("jnp:") 
							|| args[i].startsWith("iiop:") || args[i].startsWith("corbaloc::")) 		
		            { 
				        // Any argument starting with one of these prefixes is taken as the IIOP
				        // URL, a later one replacing an earlier one; it consumes no following
				        // argument.
				        iiopURL = args[i];
				        i++;
					}
					else if (args[i].startsWith("http:")) 
		            { 
				        httpURL = args[i];
				        i++;
					}
					else if (args[i].startsWith("-noref")) 
		            { 
				        // The match uses startsWith, so any argument beginning with '-noref' sets
				        // the flag.
				        noRef = true;
				        i++;
					}
					else 
		            { 
				        // Exits with status 0, not FAIL, before any connection is made.
				        System.err.println("Usage: [-username admin] [-password admin] <iiopURL> <httpURL> [-o filePath] [-c className=com.datasweep.compatibility.client.Application] [-description description] [-n name]* [-noref]");
			    	    System.exit(0);
					} 
		    	}
			} 
			catch (Throwable x) 
			{
			    x.printStackTrace();
			    rc = FAIL;
	            System.exit(rc);
			}
		    	
	    	// Connect to a site; the export is skipped if this fails
	    	if (!app.connect(iiopURL, httpURL))
	    	{
	    		// rc stays FAIL from here on, so the export block below is skipped, although a -f
	    		// file is still parsed.
	    		rc = FAIL; 
	    	}
	    	
			// Applies only when exactly one -c was given together with -n names. For these nine
			// types each dotted name goes through ManagerSupport.addTab before lookup, matching
			// readFileByLines.
			if (types.size() == 1 && (type == Part.class || type == ReportDataDefinition.class || type == ReportDesign.class || type == BillOfMaterials.class || type == ProcessBillOfMaterials.class || type == Route.class || type == MasterRecipe.class || type == ActivitySet.class || type == LabelDesign.class) 
				&& targets != null && targets.size() > 0)
			{
				Vector temp = new Vector();
				for(int j = 0; j < targets.size(); j++) 
				{
					String name = (String)targets.get(j);
					int index = name.indexOf(".");
					if(index != -1)
					{							
						name = ManagerSupport.addTab(name);
					}
					temp.add(name);
				}
				targets = temp;
			}
			// Parse targets in the file
	    	if(fileName != null && !fileName.isEmpty()) 
	    	{				    		
	    		res = app.readFileByLines(fileName);		    		
	    		// map is null when readFileByLines set no result, as for a file that cannot be
	    		// read; the error check below then sets rc to FAIL before map is used.
	    		map = (Map)res.getResult();
	    		// Any error (a bad line, or a file that cannot be read) prints the first error's
	    		// arguments; nothing is exported and the run ends with FAIL after a logout.
	    		if(!"OK".equals(res.getFirstErrorMessage()))
	    		{
	    			// Prints only the first error's arguments: the line text, the hint and the
	    			// example for a bad line, or the exception text for an unreadable file.
	    			com.datasweep.compatibility.client.Error[] err = res.getErrors();
	    			String[] str = err[0].getArguments();
	    			for(int j = 0; j < str.length; j++)
	    			{
	    				System.out.println(str[j]);
	    			}		    			
	    			rc = FAIL;
	    			app.disconnect();
	    		}
	    	}	
	    	
			// Export the targets
	    	if (rc == SUCCESS)
	    	{
	    		try
	    		{
	    			// Before exporting, need to load custom activity
	    			ActivityList.setJarLocation(ActivityList.PDJAR); 
	    			// The jar location is set on the line above before the activities are loaded.
	    			// Loading needs the connected m_server, which is why this step runs only while
	    			// rc is SUCCESS.
	    			ActivityList.loadClientActivities(app.m_server);
	    			
	                // With no -o option filePath is null here and there is no file to ask about; the
	                // doExport overload for -c with -n then names the file after the type, the other
	                // overloads have no default path.
	                if(filePath != null && new File(filePath).exists()) {
	                    // Asks before replacing an existing output file. 'yes' exports, 'no' exits
	                    // with status 0 without exporting, and any other token asks again.
	                    System.out.println("The file is already exist, do you want to overwrite it?(yes/no)");
	                    Scanner scanner = new Scanner(System.in);
	                    String answer = null;
						while((answer = scanner.next()) != null) {
						    if("yes".equalsIgnoreCase(answer)) {
		                        System.out.println("Please wait, the objects are being exported...");
		                        // In this branch a non-blank -f name selects the map overload,
		                        // where the other branch tests map.size() > 0 instead. Next, one
		                        // -c with names exports by name, any list of -c types exports all
		                        // objects of those types, and no -c exports every class in
		                        // CLASSES. For example, '-c A -c B -n x' gives two types, so the
		                        // name x is ignored and all of A and B are exported.
		                        if(fileName != null && !"".equals(fileName.trim())) {
									app.doExport(map, filePath, description, noRef);
									break;
								}
								else if(types.size() == 1 && targets.size() > 0) {
									app.doExport((String[])Utility.toArray(String.class, targets), type, filePath, description, noRef);
									break;
								}
								else if(types.size() > 0) {
									app.doExport(types, filePath, description, noRef);
									break;
								}
								else if(types.size() == 0) {
									app.doExport(CLASSES, filePath, description, noRef);
								}
								break;
						    }
						    else if("no".equalsIgnoreCase(answer)) {
						        System.exit(0);
						    }
						    else {
						        System.out.println("The answer is not legal, please input the answer again.");
						    }
						}
	                } else {
	                    System.out.print("Please wait, the objects are being exported...");
	                    // Same order of choices as the prompt branch, but a map left empty by a
	                    // file of blank lines falls through to the -c options.
	                    if(map.size() > 0) {
	                        app.doExport(map, filePath, description, noRef);
	                    } else if(types.size() == 1 && targets.size() > 0) {
	                        app.doExport((String[])Utility.toArray(String.class, targets), type, filePath, description, noRef);
	                    } else if(types.size() > 0) {
	                        app.doExport(types, filePath, description, noRef);
	                    } else if(types.size() == 0) {
	                        app.doExport(CLASSES, filePath, description, noRef);
	                    }
					}
	    		}
	    		catch (Throwable x) 
	    		{
	    			// Any failure while loading activities or exporting sets FAIL; the disconnect
	    			// after this block still runs.
	    			x.printStackTrace();
	    			rc = FAIL;
		        }
		    	app.disconnect();
	    	}
        }    
        else
        {
            System.err.println("Usage: [-username admin] [-password admin] <iiopURL> <httpURL> [-o filePath] [-c className=com.datasweep.compatibility.client.Application] [-description description] [-n name]* [-f readFileName] [-noref]");
        }
        
        // Reached with SUCCESS after a completed export or the usage message, and with FAIL after
        // a failed connection, a file error or an export error.
        System.exit(rc);
	}
	
	/**
	 * A ServerImpl that makes itself the default server when it is constructed and vets the login.
	 * It is an inner class so that login can reach the enclosing PCExport's m_server.
	 */
	class FactoryOwner extends ServerImpl
	{
		FactoryOwner(ServerInfo serverInfo) throws Exception
		{
			// The superclass is built from the URLs first. Registering as the default afterwards
			// lets getUDADefinition and readFileByLines reach this connection through
			// getDefaultServer.
			super(serverInfo);
			// Register as the default server
			setDefaultServer(this);
			return;
		}
		/**
		 * Logs in through the superclass, then keeps the session only for users holding
		 * ProcessDesigner or ProcessModeler and logs everyone else out. It checks
		 * m_server.isLoggedIn() rather than this object, relying on connect having assigned
		 * m_server to this object before calling login.
		 */
		public User login(String userName,
				String password) throws DatasweepException
		{
			User result = super.login(userName, password);
			if (m_server.isLoggedIn())
			{
				if (!result.hasPrivilege("ProcessDesigner") && !result.hasPrivilege("ProcessModeler")) 
				{
					// Log you off
					m_server.logout();
					System.out.println("You do not have ProcessDesigner or ProcessModeler privileges.The system could not allow you to do import or export.");
				} 
				else 
				{
			        // For permitted users, the maximum size of each site cache listed below is
			        // raised to Integer.MAX_VALUE for the rest of the session.
			        int cacheSize = Integer.MAX_VALUE;
			        getSiteCache().getAccessPrivilegeCache().setMaximumSize(cacheSize);
			        getSiteCache().getAccountCache().setMaximumSize(cacheSize);
			        getSiteCache().getActivitySetCache().setMaximumSize(cacheSize);
			        getSiteCache().getApplicationCache().setMaximumSize(cacheSize);
			        getSiteCache().getAreaCache().setMaximumSize(cacheSize);
			        getSiteCache().getATDefinitionCache().setMaximumSize(cacheSize);
			        getSiteCache().getBomCache().setMaximumSize(cacheSize);
			        getSiteCache().getCarrierCache().setMaximumSize(cacheSize);
			        getSiteCache().getCarrierClassCache().setMaximumSize(cacheSize);
			        getSiteCache().getChecklistCache().setMaximumSize(cacheSize);
			        getSiteCache().getFormCache().setMaximumSize(cacheSize);
			        getSiteCache().getEventSheetCache().setMaximumSize(cacheSize);
			        getSiteCache().getDataDictionaryCache().setMaximumSize(cacheSize);
			        getSiteCache().getDataDictionaryClassCache().setMaximumSize(cacheSize);
			        getSiteCache().getDCSDefinitionCache().setMaximumSize(cacheSize);
			        getSiteCache().getEquipmentCache().setMaximumSize(cacheSize);
			        getSiteCache().getEquipmentClassCache().setMaximumSize(cacheSize);
			        getSiteCache().getNamedFilterCache().setMaximumSize(cacheSize);
			        getSiteCache().getHierarchyCache().setMaximumSize(cacheSize);
			        getSiteCache().getImageCache().setMaximumSize(cacheSize);
			        getSiteCache().getLabelDataDefinitionCache().setMaximumSize(cacheSize);
			        getSiteCache().getLabelDesignCache().setMaximumSize(cacheSize);
			        getSiteCache().getListCache().setMaximumSize(cacheSize);
			        getSiteCache().getLocaleCache().setMaximumSize(cacheSize);
			        getSiteCache().getLocationCache().setMaximumSize(cacheSize);
			        getSiteCache().getMasterRecipeCache().setMaximumSize(cacheSize);
			        getSiteCache().getMessagesCache().setMaximumSize(cacheSize);
			        getSiteCache().getPalletCache().setMaximumSize(cacheSize);
			        getSiteCache().getPartCache().setMaximumSize(cacheSize);
			        getSiteCache().getPartClassCache().setMaximumSize(cacheSize);
			        getSiteCache().getProcessBomCache().setMaximumSize(cacheSize);
			        getSiteCache().getProductionLineCache().setMaximumSize(cacheSize);
			        getSiteCache().getProductionQueueCache().setMaximumSize(cacheSize);
			        getSiteCache().getReportDataDefinitionCache().setMaximumSize(cacheSize);
			        getSiteCache().getReportDesignCache().setMaximumSize(cacheSize);
			        getSiteCache().getResourceConditionCache().setMaximumSize(cacheSize);
			        getSiteCache().getResourceRouteCache().setMaximumSize(cacheSize);
			        getSiteCache().getRouteCache().setMaximumSize(cacheSize);
			        getSiteCache().getOperationCache().setMaximumSize(cacheSize);
			        getSiteCache().getShiftCache().setMaximumSize(cacheSize);
			        getSiteCache().getSiteCache().setMaximumSize(cacheSize);
			        getSiteCache().getStationCache().setMaximumSize(cacheSize);
			        getSiteCache().getStorageUnitCache().setMaximumSize(cacheSize);
			        getSiteCache().getStorageUnitClassCache().setMaximumSize(cacheSize);
			        getSiteCache().getStorageZoneCache().setMaximumSize(cacheSize);
			        getSiteCache().getSubroutineCache().setMaximumSize(cacheSize);
			        getSiteCache().getTestDefinitionCache().setMaximumSize(cacheSize);
			        getSiteCache().getTemplateRecipeCache().setMaximumSize(cacheSize);
			        getSiteCache().getUDADefinitionCache().setMaximumSize(cacheSize);
			        getSiteCache().getUserCache().setMaximumSize(cacheSize);
			        getSiteCache().getUserGroupCache().setMaximumSize(cacheSize);
			        getSiteCache().getUnitOfMeasureCache().setMaximumSize(cacheSize);
			        getSiteCache().getWorkCenterCache().setMaximumSize(cacheSize);
			        getSiteCache().getWorkCenterClassCache().setMaximumSize(cacheSize);
			        getSiteCache().getWorkInstructionCache().setMaximumSize(cacheSize);
			        getSiteCache().getWorkScheduleCache().setMaximumSize(cacheSize);
			        getSiteCache().getAddOnCache().setMaximumSize(cacheSize);
			        getSiteCache().getFlexibleStateModelCache().setMaximumSize(cacheSize);		        
			        getSiteCache().getSemanticPropertyCache().setMaximumSize(cacheSize);
			        getSiteCache().getSemanticPropertySetCache().setMaximumSize(cacheSize);
			        getSiteCache().getVPVersionConfigurationCache().setMaximumSize(cacheSize);
			        getSiteCache().getActivitySetTaskCache().setMaximumSize(cacheSize);
			        getSiteCache().getEditorTaskCache().setMaximumSize(cacheSize);
			        getSiteCache().getFormTaskCache().setMaximumSize(cacheSize);
			        getSiteCache().getLdTemplateCache().setMaximumSize(cacheSize);
			        getSiteCache().getLdTagSetDefinitionCache().setMaximumSize(cacheSize);
				}
			}
			// Returns the superclass's User even when the privilege check logged the session out;
			// connect then reports the outcome through isLoggedIn().
			return result;
		}
	}
}
