/*
 * Command-line tool that logs into a server, reads objects from a DSX file and imports either all
 * of them or only those named in a text file of 'ObjectType, ObjectName' lines. main parses the
 * arguments into the PCImport instance's fields (credentials, overwrite choice) and into local
 * flags. It then calls connect, loads client activities, optionally calls readFileByLines, runs
 * one of the two doImport overloads and finally disconnects. connect builds a FactoryOwner, which
 * becomes the default server and, on login, rejects users who lack both required privileges and
 * lifts the site cache limits. Both doImport overloads clear runtime UDA values, sort the objects
 * and hand them to DSXImporter2 with the inner callback objects; the overwrite callback reads
 * m_overwrite at import time, so main must set it before importing.
 */
package com.talvaria.tools.application;

import com.datasweep.compatibility.buildtime.ClassUtility;
import com.datasweep.compatibility.client.ATDefinition;
import com.datasweep.compatibility.client.ATRow;
import com.datasweep.compatibility.client.AccessPrivilege;
import com.datasweep.compatibility.client.Account;
import com.datasweep.compatibility.client.ActivitySet;
import com.datasweep.compatibility.client.AddOn;
import com.datasweep.compatibility.client.Application;
import com.datasweep.compatibility.client.Area;
import com.datasweep.compatibility.client.Batch;
import com.datasweep.compatibility.client.BillOfMaterials;
import com.datasweep.compatibility.client.Carrier;
import com.datasweep.compatibility.client.CarrierClass;
import com.datasweep.compatibility.client.Checklist;
import com.datasweep.compatibility.client.ChecklistDefinition;
import com.datasweep.compatibility.client.Connection;
import com.datasweep.compatibility.client.ControlRecipe;
import com.datasweep.compatibility.client.DataCollectionSet;
import com.datasweep.compatibility.client.DataDictionaryClass;
import com.datasweep.compatibility.client.DatasweepException;
import com.datasweep.compatibility.client.DeAnzaForm;
import com.datasweep.compatibility.client.DefectRepairEntry;
import com.datasweep.compatibility.client.DependentATRow;
import com.datasweep.compatibility.client.DsImage;
import com.datasweep.compatibility.client.DsList;
import com.datasweep.compatibility.client.DsMessages;
import com.datasweep.compatibility.client.Equipment;
import com.datasweep.compatibility.client.EquipmentClass;
import com.datasweep.compatibility.client.EventSheetHolder;
import com.datasweep.compatibility.client.FSMConfiguration;
import com.datasweep.compatibility.client.FlexibleStateModel;
import com.datasweep.compatibility.client.FormTask;
import com.datasweep.compatibility.client.Hierarchy;
import com.datasweep.compatibility.client.InventoryBatch;
import com.datasweep.compatibility.client.LDTagSetDefinition;
import com.datasweep.compatibility.client.LDTemplate;
import com.datasweep.compatibility.client.Label;
import com.datasweep.compatibility.client.LabelDataDefinition;
import com.datasweep.compatibility.client.LabelDesign;
import com.datasweep.compatibility.client.LabelVariable;
import com.datasweep.compatibility.client.LibraryHolder;
import com.datasweep.compatibility.client.Locale;
import com.datasweep.compatibility.client.Location;
import com.datasweep.compatibility.client.MasterRecipe;
import com.datasweep.compatibility.client.NamedFilter;
import com.datasweep.compatibility.client.Operation;
import com.datasweep.compatibility.client.OrderStep;
import com.datasweep.compatibility.client.OrderStepInput;
import com.datasweep.compatibility.client.OrderStepOutput;
import com.datasweep.compatibility.client.OrderStepRelationship;
import com.datasweep.compatibility.client.Pallet;
import com.datasweep.compatibility.client.ParentATRow;
import com.datasweep.compatibility.client.Part;
import com.datasweep.compatibility.client.PartClass;
import com.datasweep.compatibility.client.Port;
import com.datasweep.compatibility.client.ProcessBillOfMaterials;
import com.datasweep.compatibility.client.ProcessOrder;
import com.datasweep.compatibility.client.ProductionLine;
import com.datasweep.compatibility.client.ProductionQueue;
import com.datasweep.compatibility.client.RTBom;
import com.datasweep.compatibility.client.RTUdaSupport;
import com.datasweep.compatibility.client.Report;
import com.datasweep.compatibility.client.ReportDataDefinition;
import com.datasweep.compatibility.client.ReportDesign;
import com.datasweep.compatibility.client.ResourceCondition;
import com.datasweep.compatibility.client.ResourceRoute;
import com.datasweep.compatibility.client.Response;
import com.datasweep.compatibility.client.Route;
import com.datasweep.compatibility.client.SemanticProperty;
import com.datasweep.compatibility.client.SemanticPropertySet;
import com.datasweep.compatibility.client.ServerInfo;
import com.datasweep.compatibility.client.Shift;
import com.datasweep.compatibility.client.Site;
import com.datasweep.compatibility.client.StateProxy;
import com.datasweep.compatibility.client.Station;
import com.datasweep.compatibility.client.StorageUnit;
import com.datasweep.compatibility.client.StorageUnitClass;
import com.datasweep.compatibility.client.StorageZone;
import com.datasweep.compatibility.client.Subroutine;
import com.datasweep.compatibility.client.Task;
import com.datasweep.compatibility.client.TaskGroup;
import com.datasweep.compatibility.client.TemplateRecipe;
import com.datasweep.compatibility.client.TestDefinition;
import com.datasweep.compatibility.client.UDADefinition;
import com.datasweep.compatibility.client.UnitOfMeasure;
import com.datasweep.compatibility.client.UoMConversion;
import com.datasweep.compatibility.client.User;
import com.datasweep.compatibility.client.UserGroup;
import com.datasweep.compatibility.client.VPVersionConfiguration;
import com.datasweep.compatibility.client.WorkCenter;
import com.datasweep.compatibility.client.WorkCenterClass;
import com.datasweep.compatibility.client.WorkInstruction;
import com.datasweep.compatibility.client.WorkSchedule;
import com.datasweep.compatibility.dsx.DSXImporter2;
import com.datasweep.compatibility.dsx.DSXUtilities;
import com.datasweep.compatibility.dsx.ImportUtility;
import com.datasweep.compatibility.dsx.ObjectReferenceMappings;
import com.datasweep.compatibility.manager.ServerImpl;
import com.datasweep.core.utility.Utility;
import com.datasweep.plantops.common.constants.IObjectTypes;
import com.datasweep.plantops.common.dataobjects.DATDefinition;
import com.datasweep.plantops.common.dataobjects.DATRow;
import com.datasweep.plantops.common.dataobjects.DBom;
import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.datasweep.plantops.common.dataobjects.DLabelDesign;
import com.datasweep.plantops.common.dataobjects.DPart;
import com.datasweep.plantops.common.dataobjects.DProcessBom;
import com.datasweep.plantops.common.dataobjects.DReportDataDefinition;
import com.datasweep.plantops.common.dataobjects.DUDAInstance;
import com.datasweep.plantops.common.dataobjects.DUDAInstanceItem;
import com.datasweep.plantops.common.dataobjects.IExtendable;
import com.talvaria.activity.ActivityList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the connection and the settings that main fills in; the inner callback classes read
 * m_overwrite from the enclosing instance.
 */
public class PCImport implements IExportableClass {
    /**
     * Process exit codes passed to System.exit by main; FAIL marks a bad argument value, a failed
     * or rejected login, a parse error or an exception during import.
     */
    static final int SUCCESS = 0;
    static final int FAIL = 1;

    /**
     * Set by connect; FactoryOwner.login also reads it, and main passes it to ActivityList.
     */
    FactoryOwner m_server = null;
    /**
     * Defaults used unless -username or -password are given; main sets them before connect runs.
     */
    String m_username = "admin";
    String m_password = "admin";
    /**
     * Overwrite mode returned by ImportOverWriteCallback for every object; -overwrite yes keeps
     * this value and -overwrite no sets 2.
     */
    short m_overwrite = ImportOverWriteCallback.OVERWRITE;

    PCImport() {
    }

    /**
     * Returns true only when login succeeded and the session was kept; FactoryOwner.login logs out
     * users lacking both privileges, so isLoggedIn then reports false. Any exception is printed
     * and yields false.
     */
    boolean connect(String iiopURL, String httpURL) {
        try {
            // m_server is assigned before login runs, which matters because FactoryOwner.login
            // reads m_server to check and end the session.
            m_server = new FactoryOwner(new ServerInfo(iiopURL, httpURL));
            m_server.login(m_username, m_password);
            return m_server.isLoggedIn();
        } catch (Throwable x) {
            x.printStackTrace();
            return false;
        }
    }

    /**
     * Exceptions from logout are printed and swallowed, so main still reaches System.exit with its
     * own return code.
     */
    void disconnect() {
        try {
            m_server.logout();
        } catch (Throwable x) {
            x.printStackTrace();
        }
    }

    /**
     * import all objects from DSX file
     */
    void doImport(String filePath, boolean verbose, boolean noRef) throws Exception {
        // Every object read from the file is both the candidate set and the selection passed to
        // the importer, so all of them are imported.
        DKeyed[] targets = DSXUtilities.readObjectsFromFile(new File(filePath)).getObjects();
        // Called for its side effect: every IExtendable object gets its runtime UDA item values
        // set to null before the sort and import.
        toListOfListOfObjects(targets).toArray();
        // Sorts the array in place before it is handed to the importer.
        Utility.sort(targets);
        if (noRef) {
            DSXUtilities.removeReferencedObjects2(targets);
        }
        DSXImporter2.importObjects(targets, targets, new ImportSecurityCallback(), new ImportOverWriteCallback(),
                new ImportAccessControlCallback(), new ImportStatusCallback(verbose), new ImportExceptionHandlerCallback(), null, null, null, null);
    }
    
    /**
     * param:map (key : class type ; value : list of object name)
     * import specify objects from DSX file
     */
    void doImport(String filePath, Map map, boolean verbose, boolean noRef) throws Exception {
    	// Builds objects as an array parallel to tempObjects, holding a matched entry at the same
    	// index and null elsewhere. Every requested name is compared against every file object
    	// whose client class is the requested class or a supertype of it, and the way names match
    	// depends on the object's data type. A name that matches nothing only prints an error; the
    	// import still runs with whatever was found.
    	DKeyed[] tempObjects = DSXUtilities.readObjectsFromFile(new File(filePath)).getObjects();
    	DKeyed[] objects = new DKeyed[tempObjects.length];
    	
    	HashMap<DKeyed, List> multiEqHashMap = new HashMap<DKeyed, List>();
    	
    	// fails early on an unknown object type
    	for(int i = 0; i<tempObjects.length; i++) {
    		getClientClass(ObjectReferenceMappings.objectToObjectType(tempObjects[i]));
    	}
    	
		Iterator it = map.entrySet().iterator();
		while(it.hasNext()) {
			// Keys are client classes and values are name lists, as readFileByLines builds them.
			Map.Entry<Class,List<String>> m = (Map.Entry)it.next();
			Class clazz = m.getKey();
			List<String> val = m.getValue();
			
			for(int i = 0; i<val.size();i++) {
				String objName = val.get(i);
				boolean found = false;
				// For every requested name each file object is checked, so one name can select
				// several objects, for example same-named objects of different matching types.
				for(int j = 0; j<tempObjects.length; j++) {
					// This cannot throw here, because the loop above already checked every object
					// type in the file.
					Class fileClass = getClientClass(ObjectReferenceMappings.objectToObjectType(tempObjects[j]));
					
					// Objects typed ParentATRow are treated as ATRow, so an 'ATRow' line matches
					// them.
					if(ParentATRow.class.equals(fileClass)) {
						fileClass = ATRow.class;
					}
					// True when the file object's class equals the requested class or is a
					// supertype of it.
					if(fileClass.isAssignableFrom(clazz)) {
						// For these five data types the name comes from
						// ImportUtility.getDisplayName through getObjectName and must equal the
						// requested name exactly.
						if(tempObjects[j] instanceof DPart || tempObjects[j] instanceof DBom  || tempObjects[j] instanceof DProcessBom 
								|| tempObjects[j] instanceof DLabelDesign || tempObjects[j] instanceof DReportDataDefinition)
						{
							if(getObjectName(tempObjects[j]).equals(objName)) {
								objects[j] = tempObjects[j];
								found = true;
							}
						}
						else if(tempObjects[j] instanceof DATRow)
						{
							// A name without a comma names an ATDefinition. Otherwise it is split
							// at its last comma, so 'Orders,Row1' gives atdef 'Orders' and atrow
							// 'Row1', and 'A,B,Row1' gives atdef 'A,B'. The null tests never hold
							// because substring does not return null; they only perform the
							// assignments. A space after the comma stays in atrow.
							String atdef =  null;
							String atrow = null;
							if(!objName.contains(",") || null== (atdef = objName.substring(0, 
									objName.lastIndexOf(","))) || null==(atrow=objName.substring(objName.lastIndexOf(",")+",".length())))
							{
									// No-comma form: the named ATDefinition is selected as well,
									// and this row is selected when its definition key equals that
									// definition's key, so 'ATRow, Orders' picks every row of
									// Orders.
									DATDefinition def = null;
									boolean defFound = false;
									for(int defIndex=0; null!=tempObjects&&defIndex<tempObjects.length; defIndex++) {
										if(tempObjects[defIndex] instanceof DATDefinition
												&& null!=objName && objName.equals(((DATDefinition)tempObjects[defIndex]).getName())) {
											objects[defIndex] =tempObjects[defIndex];
											def = (DATDefinition)tempObjects[defIndex];
											defFound = true;
											break;
										}
									}
									if(!defFound) {
										// continue moves on to the next file object; the
										// definition search is repeated for each row in the file.
										System.out.println("Error: Can't find the ATRow's ATDefinition "+objName+". ");	
										continue;
									}else {
										if(((DATRow)tempObjects[j]).getAtDefinitionKey() == def.getKey()) {
											objects[j] = tempObjects[j];
											found = true;
										}
									}
							}
							else 
							{
										// Comma form: the row is selected only when its own name
										// equals atrow and an ATDefinition named atdef exists,
										// which is then selected too. The row's definition key is
										// not compared in this branch.
										if(atrow.equals(((DATRow)tempObjects[j]).getName())) {
										boolean defFound = false;
										for(int defIndex=0; null!=tempObjects&&defIndex<tempObjects.length; defIndex++) {
											if(tempObjects[defIndex] instanceof DATDefinition
													&& null!=atdef && atdef.equals(((DATDefinition)tempObjects[defIndex]).getName())) {
												objects[defIndex] =tempObjects[defIndex];
												defFound = true;
												break;
											}
										}
										
										if(!defFound) {
											System.out.println("Error: Can't find the ATRow's ATDefinition "+atdef+". ");	
										}else {
											objects[j] = tempObjects[j];
											found = true;	
										}
									}
								}		
						}
						else
						{
							// Other types: a dotted name such as 'Lib.MyForm' is compared by its
							// last segment against the requested name cut at its first '[', so
							// both 'MyForm[1]' and 'MyForm' match it. Undotted names must match
							// the requested name exactly.
							String[] name = tempObjects[j].getName().split("\\.");
							if(name.length > 1)
							{
								String compareName = name[name.length-1];
								String[] spec = objName.split("\\[");
								String parameter = null;
								if(spec.length >1)
								{
									parameter = spec[0];
									
								}else
								{
									parameter = objName;
								}
								if(compareName != null && compareName.equals(parameter))
								{
									objects[j] = tempObjects[j];
									found = true;
								}
							}
							else
							{
								if(tempObjects[j].getName().equals(objName))
								{
									objects[j] = tempObjects[j];
									found = true;	
								}
							}
							
						}
					}
				}
				// Printed once for each requested name that matched nothing; the import still goes
				// ahead.
				if(!found) {
					System.out.println("Error: some instances of "+clazz+" not exist.");
				}
			}
		}
    	
        // Clears runtime UDA values on every object read, not only on the selected ones, then
        // sorts in place, which can move entries away from the indices used in objects.
        toListOfListOfObjects(tempObjects).toArray();
        Utility.sort(tempObjects);
        if (noRef) {
        	DSXUtilities.removeReferencedObjects2(tempObjects);
        	}
        // The selection is lined up with the sorted tempObjects again; what -noref took out of
        // tempObjects drops out of it too.
        List selected = Arrays.asList(objects.clone());
        for (int j = 0; j < tempObjects.length; j++) {
            objects[j] = selected.contains(tempObjects[j]) ? tempObjects[j] : null;
        }
        // Passes the full sorted set together with the same-length selection array, which is null
        // wherever an object was not chosen.
        DSXImporter2.importObjects(tempObjects, objects, new ImportSecurityCallback(), new ImportOverWriteCallback(),
                new ImportAccessControlCallback(), new ImportStatusCallback(verbose), new ImportExceptionHandlerCallback(), null, null, null, null);
    }
    
    /**
     * Never returns null, so callers can call equals on the result; a null display name becomes
     * the empty string.
     */
    private String getObjectName(DKeyed obj) 
    {
    	String objName = ImportUtility.getDisplayName(obj);
    	
    	if(null!=objName)
    		return objName;
    	
    	
    	return "";
    }

    /**
     * Clears runtime UDA values and groups the objects by their type.
     * 
     * @param objects
     * @return list of per-type object lists
     */
    private List toListOfListOfObjects(Object[] objects) {
        // Groups keep the order in which each type is first seen, because a new group is appended
        // to result when its type first appears; for example, types A, B, A give [[a1, a3], [b2]].
        // A null array gives an empty list.
        List result = new Vector();
        if (objects != null) {
            Hashtable map = new Hashtable();
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] != null && objects[i] instanceof IExtendable) {
                    // Clear the values of runtime UDA items on this object.
                    DUDAInstance inst = ((IExtendable) objects[i]).getUserDefinedAttributes();
                    if (inst != null) {
                        DUDAInstanceItem[] items = inst.getDataItems();
                        if (items != null) {
                            for (int j = 0; j < items.length; j++) {
                                // An item is cleared only when its object type, boxed as a Short,
                                // is in RTUdaSupport.TR_UDA_TYPE; all other UDA values are kept.
                                if (RTUdaSupport.TR_UDA_TYPE.contains(new Short(items[j].getObjectType()))) {
                                    items[j].setValue(null);
                                }
                            }
                        }
                    }
                }
                // Objects are grouped by ImportUtility.getType, whether or not they are
                // extendable.
                Class type = ImportUtility.getType(objects[i]);
                List group = (List) map.get(type);
                if (group == null) {
                    group = new Vector();
                    map.put(type, group);
                    result.add(group);
                }
                group.add(objects[i]);
            }
        }
        return result;
    }

    /**
     * Parses lines of the form "ObjectType, ObjectName" into a map from client class to a list of
     * names. Parsing stops at the first bad line with an error added to the response, and the map
     * filled so far is still set as the result. If an exception is thrown, it is printed and added
     * to the response as an error, and no result is set.
     */
    public Response readFileByLines(String fileName) throws IllegalArgumentException {
        File file = new File(fileName);
        String tempString = null;
        String stringType;
        String stringTargets;
        String error;
        List<String> targets = null;
        // Placeholder value; it is only read after a match has set it.
        Class type = Application.class;

        // Result map from client class to a Vector of names in file order; repeated names are
        // kept, not merged.
        Map map = new HashMap();
        Response res = new Response();
        // The reader is closed however the loop ends.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // Counts only non-blank lines, so an error message gives the position among non-blank
            // lines, not the physical line number.
            int line = 0;
            while ((tempString = reader.readLine()) != null) {

                if ("".equals(tempString.trim())) {
                    continue;
                }

                line++;
                System.out.println("line " + line + ": " + tempString);
                boolean typeFound = false;
                // Splits at the first comma, so 'ATRow, Orders,Row1' gives type 'ATRow' and target
                // 'Orders,Row1', which doImport later splits at its last comma.
                int comma = tempString.indexOf(",");

                if (comma >= 0) {
                    stringType = tempString.substring(0, comma).trim();
                    stringTargets = tempString.substring(comma + 1).trim();

                    // Both parts are trimmed first, so lines such as ' , X' or 'Part,' fail here.
                    if("".equals(stringType)||"".equals(stringTargets))
                    {
                    	error = "Error exists in line " + String.valueOf(line) + " : '" + tempString + "'";
                        String[] str = { error, "You may need to retype txt file like this : 'ObjectType, ObjectName'.", "For example : 'Carrier, MyCarrier'" };
                        res.addError(new com.datasweep.compatibility.client.Error("0010", str, FactoryOwner.getDefaultServer()));
                        break;
                    }
                    
                    // 'Form' and 'Activity' are accepted as aliases for DeAnzaForm and AddOn.
                    if ("Form".equals(stringType)) {
                        stringType = "DeAnzaForm";
                    }

                    if ("Activity".equals(stringType)) {
                        stringType = "AddOn";
                    }

                    // Class.toString gives 'class ' followed by the full name, and the text after
                    // the last dot is the simple name, so 'Carrier' matches Carrier.class.
                    // Matching is case-sensitive and the first match wins.
                    for (int m = 0; m < CLASSES.length; m++) {
                        String str = CLASSES[m].toString();
                        str = str.substring(str.lastIndexOf(".") + 1);
                        if (stringType.equals(str)) {
                            type = CLASSES[m];
                            typeFound = true;
                            break;
                        }
                    }

                    if (typeFound == false) {
                        error = "Error exists in line " + String.valueOf(line) + " : '" + tempString + "'";
                        String[] str = { error, "You may need to retype txt file like this : 'ObjectType, ObjectName'.", "For example : 'Carrier, MyCarrier'" };
                        res.addError(new com.datasweep.compatibility.client.Error("0010", str, FactoryOwner.getDefaultServer()));
                        break;
                    }

                    // Using containsKey and put with the same Vector keeps one list per class.
                    if (map.containsKey(type)) {
                        Vector vec = (Vector) map.get(type);
                        vec.add(stringTargets);
                        map.put(type, vec);
                    } else {
                        targets = new Vector();
                        targets.add(stringTargets);
                        map.put(type, targets);
                    }
                } else {
                    error = "Error exists in line " + String.valueOf(line) + " : '" + tempString + "'";
                    String[] str = { error, "You may need to retype txt file like this : 'ObjectType, ObjectName'.", "For example : 'Carrier, MyCarrier'" };
                    res.addError(new com.datasweep.compatibility.client.Error("0010", str, FactoryOwner.getDefaultServer()));
                    break;
                }
            }
            res.setResult(map);
            return res;
        } catch (Throwable x) {
            x.printStackTrace();
            res.addError(new com.datasweep.compatibility.client.Error("0010", new String[] { x.toString() }, FactoryOwner.getDefaultServer()));
        }

        return res;
    }

	/**
	 * Named object type values used as case labels in getClientClass; the other cases are written
	 * as literals.
	 */
	private static final short OBJTYPE_TESTDEFINITION = 41;
	private static final short OBJTYPE_WORKCENTER = 51;
	private static final short OBJTYPE_APPLICATION = 93;
	private static final short OBJTYPE_WORKINSTRUCTION = 53;
	private static final short OBJTYPE_ADDON = 96;
	
	
    /**
	 * return the correspond client class
	 * 
	 * @param objectType
	 *            object type constant
	 * @return corresponding client class
	 */
	public static Class getClientClass(short objectType) {
		// Maps a short object type to its client class. doImport uses it both to reject unknown
		// types and to compare file objects with the requested classes.
		switch (objectType) {
		case 1:
			return Account.class;
		case 2:
			return BillOfMaterials.class;
		case 5:
			return Carrier.class;
		case 6:
			return ChecklistDefinition.class;
		case 8:
			return DataCollectionSet.class;
		case 10:
			return DefectRepairEntry.class;
		case 12:
			return Equipment.class;
		case 13:
			return DeAnzaForm.class;
		case 14:
			return DsImage.class;
		case 15:
			return Hierarchy.class;
		case 16:
			return Subroutine.class;
		case 17:
			return DsList.class;
		case 18:
			return Location.class;
		case 20:
			return DsMessages.class;
		case 21:
			return Part.class;
		case 23:
			return ProductionLine.class;
		case 24:
			return ProductionQueue.class;
		case 26:
			return ResourceCondition.class;
		case 28:
			return ResourceRoute.class;
		case 30:
			return Route.class;
		case 32:
			return Operation.class;
		case 35:
			return RTBom.class;
		case 38:
			return Station.class;
		case OBJTYPE_TESTDEFINITION:
			return TestDefinition.class;
		case 46:
			return UDADefinition.class;
		case 48:
			return User.class;
		case 49:
			return UserGroup.class;
		case OBJTYPE_WORKCENTER:
			return WorkCenter.class;
		case OBJTYPE_WORKINSTRUCTION:
			return WorkInstruction.class;
		case 57:
			return Checklist.class;
		case 60:
			return ATDefinition.class;
		case 64:
			return ATRow.class;
		case 66:
			return NamedFilter.class;
		case 67:
			return CarrierClass.class;
		case 68:
			return EquipmentClass.class;
		case 69:
			return PartClass.class;
		case 87:
			return EventSheetHolder.class;
		case 88:
			return Locale.class;
		case 91:
			return UnitOfMeasure.class;
		case 92:
			return UoMConversion.class;
		case OBJTYPE_APPLICATION:
			return Application.class;
		case OBJTYPE_ADDON:
			return AddOn.class;
		case 98:
			return AccessPrivilege.class;
		case 100:
			return LabelDataDefinition.class;
		case 101:
			return LabelDesign.class;
		case 102:
			return LabelVariable.class;
		case 103:
			return Label.class;
		case 105:
			return Batch.class;
		case 107:
			return MasterRecipe.class;
		case 109:
			return ProcessBillOfMaterials.class;
		case 111:
			return ProcessOrder.class;
		case 113:
			return ControlRecipe.class;
		case 114:
			return OrderStep.class;
		case 115:
			return ReportDataDefinition.class;
		case 117:
			return ReportDesign.class;
		case 118:
			return Report.class;
		case 119:
			return OrderStepInput.class;
		case 120:
			return OrderStepOutput.class;
		case 121:
			return OrderStepRelationship.class;
		case 123:
			return ActivitySet.class;
		case 128:
			return FlexibleStateModel.class;
		case 129:
			return SemanticProperty.class;
		case 130:
			return SemanticPropertySet.class;
		case 131:
			return FSMConfiguration.class;
		case 141:
			return DataDictionaryClass.class;
		case 147:
			return LibraryHolder.class;
		case 152:
			return VPVersionConfiguration.class;
		// Three object types all map to FormTask, so objects of any of them match a 'FormTask'
		// request.
		case 158:
		case 159:
		case 160:
			return FormTask.class;
		case 161:
			return TaskGroup.class;
		case 163:
			return Task.class;
		case 166:
			return WorkCenterClass.class;
		case 168:
			return ParentATRow.class;
		case 169:
			return DependentATRow.class;
		case 170:
			return Site.class;
		case 171:
			return Area.class;
		case 172:
			return LDTemplate.class;
		case 173:
			return LDTagSetDefinition.class;
		case 198:
			return Shift.class;
		case 199:
			return WorkSchedule.class;
		case 206:
			return Connection.class;
		case 207:
			return Pallet.class;
		case 208:
			return StorageUnit.class;
		case 209:
			return StorageUnitClass.class;
		case 211:
			return StorageZone.class;
		case 214:
			return Port.class;
		case 221:
			return TemplateRecipe.class;
		case 231:
			return StateProxy.class;
		case 233:
			return InventoryBatch.class;
		default:
			// Types not listed fall back to the runtime UDA lookup; an IllegalArgumentException is
			// thrown only when that lookup returns null, and its message names the type through
			// its IObjectTypes enum name.
			Class rtUDA = RTUdaSupport.getClientClass(objectType);
			if (rtUDA != null) {
				return rtUDA;
			}
			throw new IllegalArgumentException("object type " + Utility.getEnum(IObjectTypes.class, objectType)
					+ " provided is not valid.");
		}
	}

    public static void main(String[] args) {
        // Parses options into app fields and locals, connects, optionally reads the selection
        // file, imports, disconnects, then exits with rc. With no arguments it prints usage and
        // exits with SUCCESS.
        PCImport app = new PCImport();
        int rc = SUCCESS;
        // Passed to connect as the literal string 'NULL' when no URL argument is given.
        String iiopURL = "NULL";
        String httpURL = "NULL";
        boolean noRef = false;

        if (args != null && args.length > 0) {
            int i = 0;
            String fileName = null;
            String filePath = null;
            boolean verbose = false;
            // Options that take a value read args[i + 1]; if that value is missing, the
            // ArrayIndexOutOfBoundsException is caught below, which sets FAIL and stops parsing.
            while (i < args.length) {
                try {
                    if ("-i".equals(args[i])) {
                        filePath = args[i + 1];
                        i += 2;
                    } else if ("-f".equals(args[i])) {
                        fileName = args[i + 1];
                        i += 2;
                    } else if ("-verbose".equals(args[i])) {
                        verbose = true;
                        i++;
                    } else if ("-overwrite".equals(args[i])) {
                        String value = args[i + 1];
                        i += 2;
                        // yes and no are compared case-insensitively; any other value prints a
                        // message and exits at once with code SUCCESS.
                        if ("yes".equalsIgnoreCase(value)) {
                            app.m_overwrite = ImportOverWriteCallback.OVERWRITE;
                        } else if ("no".equalsIgnoreCase(value)) {
                            app.m_overwrite = 2;
                        } else {
                            System.out.println("The value of " + "overwrite only should be yes or no!");
                            System.exit(SUCCESS);
                        }
                    } else if ("-username".equals(args[i])) {
                        app.m_username = args[i + 1];
                        i += 2;
                    } else if ("-password".equals(args[i])) {
                        app.m_password = args[i + 1];
                        i += 2;
                    } else if (args[i].startsWith("jnp:") || args[i].startsWith("iiop:") || args[i].startsWith("corbaloc::") || args[i].startsWith("remote:")) {
                        iiopURL = args[i];
                        i++;
                    } else if (args[i].startsWith("http:")) {
                        httpURL = args[i];
                        i++;
                    } else if (args[i].startsWith("-noref")) {
                        noRef = true;
	                   i++;
                    } else {
                        // Unknown arguments print the full usage and exit with SUCCESS before any
                        // connection is made.
                        System.err.println("Usage: " + "[-username admin] " + "[-password admin] " + "[-verbose] " + "[-overwrite yes|no] "
								+ "<iiopURL> " + "<httpURL> " + "[-i filePath] " + "[-f readFileName] "+"[-noref]");
                        System.exit(SUCCESS);
                    }
                } catch (Throwable x) {
                    x.printStackTrace();
                    rc = FAIL;
                    break;
                }
            }

            // connect DS server
            if (!app.connect(iiopURL, httpURL)) {
                // A failed or rejected login sets FAIL, which skips loading, importing and
                // disconnect.
                rc = FAIL;
            }

            if (rc == SUCCESS) {
                try {
                    // load activities
                    ActivityList.setJarLocation(ActivityList.PDJAR);
                    // Runs after connect because it needs the logged-in m_server.
                    ActivityList.loadClientActivities(app.m_server);

                    // A non-empty -f selects the per-name import; otherwise every object in the -i
                    // file is imported. Without -i, filePath is null and new File(null) throws a
                    // NullPointerException, which is caught below as FAIL.
                    if (fileName != null && !fileName.isEmpty()) {
                        Map map = new HashMap();
                        Response res = app.readFileByLines(fileName);
                        map = (Map) res.getResult();
                        // Any first error message other than "OK" is treated as a parse failure;
                        // only the arguments of the first error are printed, nothing is imported
                        // and the run ends with FAIL after the disconnect below.
                        if (!"OK".equals(res.getFirstErrorMessage())) {
                            com.datasweep.compatibility.client.Error[] err = res.getErrors();
                            // Prints the arguments of the first error: either the offending line
                            // and the two format hints, or the exception text.
                            String[] str = err[0].getArguments();
                            for (int j = 0; j < str.length; j++) {
                                System.out.println(str[j]);
                            }
                            rc = FAIL;
                        } else {
                            app.doImport(filePath, map, verbose, noRef);
                        }
                    } 
                    else 
                    {
                        // DSX File import
                        app.doImport(filePath, verbose, noRef);
                    }
                } catch (Throwable x) {
                    // Any failure while loading activities, parsing or importing sets FAIL;
                    // disconnect still runs afterwards.
                    x.printStackTrace();
                    rc = FAIL;
                }

                // disconnect DS server
                app.disconnect();
            }
        } else {
            // Printed when no arguments are given at all; the exit code stays SUCCESS.
            System.err.println("Usage: " + "[-username admin] " + "[-password admin] " + "[-verbose] " + "[-overwrite yes|no] "
					+ "<iiopURL> " + "<httpURL> " + "[-i filePath]");
        }
        System.exit(rc);
    }

    /**
     * Server wrapper that registers itself as the default server on construction; readFileByLines
     * builds its Error objects with FactoryOwner.getDefaultServer, so once connect has run those
     * errors carry this connection.
     */
    class FactoryOwner extends ServerImpl {
        FactoryOwner(ServerInfo serverInfo) throws Exception {
            super(serverInfo);
            setDefaultServer(this);
        }

        /**
         * Login to the server. Users without process designer or process modeler
         * privileges are logged out again; otherwise all site caches are made unbounded.
         * 
         * @param String
         *            User
         * @param String
         *            password
         * @return User
         * @exception DatasweepException
         */
        @Override
        public User login(String userName, String password) throws DatasweepException {

            User result = super.login(userName, password);
            // m_server is this same instance, since connect assigns it before calling login.
            if (m_server.isLoggedIn()) {
                // If this user is neither a process designer nor a process
                // modeler then it's illegal for them to be in Factory Importer.
                if (!result.hasPrivilege("ProcessDesigner")
                        && !result.hasPrivilege("ProcessModeler")) {
                    m_server.logout();
                    System.out.println("You do not have ProcessDesigner or ProcessModeler privileges."
                            + "The system could not allow you to do import or export.");
                } else {
                    // Integer.MAX_VALUE removes any practical size limit on each listed site cache
                    // for the rest of the session.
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
            return result;
        }
    }

    /**
     * Prints one 'Importing <type> '<name>' ...' line before each object when -verbose is given;
     * afterImporting does nothing.
     */
    class ImportStatusCallback extends com.datasweep.compatibility.dsx.ImportStatusCallback {
        boolean verbose;

        ImportStatusCallback(boolean verbose) {
            this.verbose = verbose;
        }

        public void beforeImporting(DKeyed obj) {
            if (verbose) {
                System.out.println("Importing " + ClassUtility.getDisplayName(ImportUtility.getType(obj)) + " '" + ImportUtility.getDisplayName(obj) + "' ...");
            }
        }

        public void afterImporting(DKeyed obj) {
        }
    }

    /**
     * canSave allows every object; displayError reports an object that failed to import on
     * standard error.
     */
    class ImportSecurityCallback implements com.datasweep.compatibility.dsx.ImportSecurityCallback {
        public boolean canSave(DKeyed obj) {
            return true;
        }

        public void displayError(DKeyed obj) {
            System.err.println("Unable to import '" + ImportUtility.getDisplayName(obj) + "'");
        }
    }

    /**
     * Reads m_overwrite of the enclosing PCImport on each call, so the value main set from
     * -overwrite applies to every object.
     */
    class ImportOverWriteCallback implements com.datasweep.compatibility.dsx.ImportOverWriteCallback {
        public short overWrite(DKeyed obj) {
            return m_overwrite;
        }
    }

    /**
     * Returns true for every object.
     */
    class ImportAccessControlCallback implements com.datasweep.compatibility.dsx.ImportAccessControlCallback {
        public boolean verboseReadOnly(DKeyed obj) {
            return true;
        }
    }

    /**
     * Prints each exception and returns true for every one, whatever the object.
     */
    class ImportExceptionHandlerCallback implements com.datasweep.compatibility.dsx.ImportExceptionHandlerCallback {
        public boolean handleException(DKeyed target, Exception x) {
            x.printStackTrace();
            return true;
        }
    }
}
