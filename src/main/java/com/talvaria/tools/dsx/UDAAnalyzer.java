/*
 * Converts reference values in exported XML between database keys and unique names, in both
 * directions, using one shared name-to-key Properties map. The key-to-name path reads each
 * definition file under UDADefinition and rewrites the default values of its qualifying items. It
 * then rewrites the matching data-items values in every file of the owner directory named by that
 * definition. The name-to-key path walks an owner directory and turns data-items values back into
 * keys. After each conversion it checks the related definition file and converts that file's
 * default values too. Failures there are logged and raise DSXAssembler.hasError.
 */
package com.talvaria.tools.dsx;

import com.datasweep.compatibility.client.RTUdaSupport;
import com.datasweep.plantops.common.constants.IObjectTypes;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class UDAAnalyzer 
{
	/**
	 * Shared by all instances; the key-to-name path logs most problems at info level with an
	 * "ERROR:" prefix instead of throwing.
	 */
	static public Logger log = Logger.getLogger("DSXTool");

	/**
	 * Maps unique names to DB keys; the name-to-key path reads it with getProperty, while the
	 * key-to-name path resolves the reverse direction through Helper.findObjectUniqueNameByDBKey.
	 * It is never modified here.
	 */
	private Properties uniqueNameToDBKey;
	
	public UDAAnalyzer(Properties uniqueNameToDBKey)
	{
		this.uniqueNameToDBKey = uniqueNameToDBKey;
	}

	/**
	 * Expects the export root directory; if it has no UDADefinition subdirectory nothing happens,
	 * and the first exception from any definition file propagates and stops the remaining files.
	 */
	public void keyToName_OnUDA_Dir(File xmlStructurDir)
		throws Exception
	{
		File udaDefinitionDir = new File(xmlStructurDir, "UDADefinition");
		if (udaDefinitionDir.isDirectory())
		{
			File [] udaXMLFiles = udaDefinitionDir.listFiles();
			for (int udaFileIndex = 0; udaFileIndex < udaXMLFiles.length; udaFileIndex++)
			{
				keyToName_UDA_Owner(udaXMLFiles[udaFileIndex]);
			}
		}
	}

	/**
	 * Replaces database keys of reference type UDA items in a UDA definition file
	 * and in the files of its owner directory with the unique names of the referenced objects.
	 * 
	 * @param udaXMLFile
	 * @throws Exception
	 */
	public void keyToName_UDA_Owner(File udaXMLFile)
		throws Exception
	{
		// Set only when a default value is rewritten, so the definition file is saved at most
		// once, after all items are processed.
		boolean udaXMLModified = false;
		Document udaJDOMDoc = XML_Handler.loadJDOMDoc(udaXMLFile.getAbsolutePath());
		Element udaRootElement = udaJDOMDoc.getRootElement();
		// The name element names the owner directory, which is a sibling of UDADefinition.
		String ownerDirName = udaRootElement.getChildText("name");
		List itemList = udaRootElement.getChildren("items");
		if (itemList.size() > 0)
		{
			for (int itemIndex = 0; itemIndex < itemList.size(); itemIndex++)
			{
				Element anItemsElement = (Element)itemList.get(itemIndex);
				String objectTypeStr = anItemsElement.getAttributeValue("object-type");
				// parseShort throws NumberFormatException on a missing or non-numeric object-type,
				// which aborts the whole file.
				short objectTypeShort = Short.parseShort(objectTypeStr);
				String typeStr = anItemsElement.getAttributeValue("type");
				// Only items with a non-zero object-type and a type attribute of "8" are
				// converted; all other items and their owner values are left untouched.
				if (objectTypeShort != 0 && typeStr.equalsIgnoreCase("8"))
				{
					String itemClassName = XRefAnalyzer.classUtilityToClass(objectTypeShort);
					if (itemClassName == null)
					{
						log.info("ERROR: " + udaXMLFile.getAbsolutePath() + " contains object-type " + objectTypeStr 
								+ " is not known to ClassUtility");
					}
					Element defaultValueElement = anItemsElement.getChild("default-value");
					if (defaultValueElement != null)
					{
						String defaultValue = defaultValueElement.getText(); 
						if (defaultValue != null && defaultValue.trim().length() > 0)
						{
							// The class name is cut to its simple name: for "a.b.Part",
							// lastIndexOf('.') is 3, giving "Part"; a name with no dot is used
							// whole, since -1 + 1 is 0.
							String uniqueName = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey, 
								itemClassName.substring(itemClassName.lastIndexOf('.') + 1), 
								defaultValue);
							if (uniqueName == null)
							{
								// throws if the default value is not a numeric DB key
								Long.valueOf(defaultValue);
								// A numeric key that cannot be resolved is left unchanged; it is
								// only logged when the object type is USER.
								if (objectTypeShort == IObjectTypes.USER)
								{
									log.info("ERROR: " + udaXMLFile.getAbsolutePath() + 
											" " + "items" + "/" + "default-value" + "=" + defaultValue 
											+ " is DB Key of object type " + itemClassName 
											+ " which does not exist in XML Structure");
								}
							}
							else
							{
								defaultValueElement.setText(uniqueName);
								udaXMLModified = true;
							}
						}
					}
					// Owner files are scanned once per qualifying item, so a definition with three
					// such items reads every owner file three times.
					String itemName = anItemsElement.getChildText("name");
					keyToName_On_UDA_Owner(ownerDirName, udaXMLFile, itemName, itemClassName);
				}
			}
			if (udaXMLModified)
			{
				XML_Handler.saveJDOMDoc(udaXMLFile.getAbsolutePath(), udaJDOMDoc, "UTF-8");
				log.info("Modified " + udaXMLFile.getAbsolutePath() + " saved.");
			}
		}
	}

	private void keyToName_On_UDA_Owner(String ownerDirName, File udaXMLFile, String udaItemName, String udaItemClassName)
		throws Exception
	{
		File ownerDir = new File(udaXMLFile.getParentFile().getParentFile(), ownerDirName);
		if (ownerDir.isDirectory())
		{
            File [] ownerFiles = ownerDir.listFiles();
            for (int ownerFileIndex = 0; ownerFileIndex < ownerFiles.length; ownerFileIndex++)
            {
            	Document dObjectJDOMDoc = XML_Handler.loadJDOMDoc(ownerFiles[ownerFileIndex].getAbsolutePath());
    			Element dObjectRootElement = dObjectJDOMDoc.getRootElement();
    			
    			Element userDefAttrElement = dObjectRootElement.getChild("user-defined-attributes");
    			if (userDefAttrElement != null)
    			{
        			boolean modified = false;
        			List dataItemsList = userDefAttrElement.getChildren("data-items");
        			for (int dataItemIndex = 0; dataItemIndex < dataItemsList.size(); dataItemIndex++)
        			{
        				Element dataItemsElement = (Element)dataItemsList.get(dataItemIndex);
        				String objectType = dataItemsElement.getAttributeValue("object-type");
        				// This branch applies to every data-items with such an object-type,
        				// regardless of its name or type, so it runs on each pass; because of the
        				// continue, these values are never converted to names.
        				if (RTUdaSupport.TR_UDA_TYPE.contains(new Short(objectType)) || String.valueOf(IObjectTypes.UNIT_OF_MEASURE).equals(objectType))
        				{
        					// these values are not converted to names; the key is removed from the <value> element
        					dataItemsElement.removeChildren("value");
        					modified = true;
        					continue;
        				}
                		
                		String dataItemsType = dataItemsElement.getAttributeValue("type");
        				if (dataItemsType.equalsIgnoreCase("8"))
        				{
            				String dataItemsName = dataItemsElement.getChildText("name");
            				Element dataItemsValueElement = dataItemsElement.getChild("value");
            				if (dataItemsValueElement == null)
            				{
            					log.info(ownerFiles[ownerFileIndex].getAbsolutePath() + " " + 
            							"data-items" + " does not have " + "value" + " element.");
            				}
            				else
            				{
                				String dataItemsValue = dataItemsValueElement.getText();
                				// Only the data-items whose name equals the UDA item being
                				// processed is converted; blank values are skipped.
                				if (dataItemsName.equals(udaItemName) && dataItemsValue != null && dataItemsValue.trim().length() > 0)
                				{
    								String uniqueName = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey, 
											udaItemClassName.substring(udaItemClassName.lastIndexOf('.') + 1), 
											dataItemsValue);
    								if (uniqueName == null)
    								{
    									// Unlike an unresolved default value, an unresolved owner
    									// value is fatal and propagates out through
    									// keyToName_OnUDA_Dir.
    									throw new Exception(udaItemClassName + " whose key=" + dataItemsValue + " does not exist.");
    								}
    								else
    								{
                						dataItemsValueElement.setText(uniqueName);
                						modified = true;
                						log.info("Modified " + ownerFiles[ownerFileIndex].getAbsolutePath() 
                								+ " " + "data-items"
                								+ " " + udaItemName + " db key " + dataItemsValue + " with " + uniqueName );
    								}
                				}
            				}
        				}
        			}
    				if (modified)
    				{
                    	XML_Handler.saveJDOMDoc(ownerFiles[ownerFileIndex].getAbsolutePath(), dObjectJDOMDoc, "UTF-8");
    					log.info("Modified " + ownerFiles[ownerFileIndex].getAbsolutePath() + " saved.");
    				}
    			}
            }
		}
		else
		{
			log.info("UDA Owner Directory " + ownerDir.getAbsolutePath() + " does not exist." 
					+ "\nUDA " + udaXMLFile + " is looking for (" + ownerDirName + ")");
		}
	}
	
	// -------------------------------------------------------------------------------------------
	
	public void nameToKey_On_OwnerDir(File ownerDir)
	{
		// Files directly in ownerDir and in its immediate subdirectories are converted.
		File [] objectXMLFiles = ownerDir.listFiles();
		for (int objectFileIndex = 0; objectFileIndex < objectXMLFiles.length; objectFileIndex++)
		{
			try
			{
				if (objectXMLFiles[objectFileIndex].isDirectory())
				{
					File [] subfile = objectXMLFiles[objectFileIndex].listFiles();
					for (int subfileIndex = 0; subfileIndex < subfile.length; subfileIndex++)
					{
						nameToKey_On_UDA_Owner(subfile[subfileIndex]);
					}
				}
				else
				{
					nameToKey_On_UDA_Owner(objectXMLFiles[objectFileIndex]);
				}
			}
			catch (Exception e)
			{
				// Errors are caught per top-level entry, so one failing file in a subdirectory
				// skips the rest of that subdirectory; the static flag records that the run had an
				// error.
				log.error("ERROR - nameToKey_On_OwnerDir on file " + objectXMLFiles[objectFileIndex].getAbsolutePath(), e);
				DSXAssembler.hasError = true;
			}
		}
	}

	public void nameToKey_On_UDA_Owner(File ownerXMLFile)
		throws Exception
	{
		log.info("UDAAnalyzer.nameToKey_On_UDA_Owner " + ownerXMLFile.getAbsolutePath());
		Document dObjectJDOMDoc = XML_Handler.loadJDOMDoc(ownerXMLFile.getAbsolutePath());
		Element dObjectRootElement = dObjectJDOMDoc.getRootElement();
		Element userDefAttrElement = dObjectRootElement.getChild("user-defined-attributes");
		if (userDefAttrElement != null)
		{
			List dataItemsList = userDefAttrElement.getChildren("data-items");
			for (int dataItemIndex = 0; dataItemIndex < dataItemsList.size(); dataItemIndex++)
			{
				Element dataItemsElement = (Element)dataItemsList.get(dataItemIndex);
        		String dataItemsType = dataItemsElement.getAttributeValue("type");
				if (dataItemsType.equalsIgnoreCase("8"))
				{
    				String dataItemsName = dataItemsElement.getChildText("name");
    				Element dataItemsValueElement = dataItemsElement.getChild("value");
    				if (dataItemsValueElement == null)
    				{
    					log.info(ownerXMLFile.getAbsolutePath() + "/<data-items> does NOT have <value>");
    				}
    				else
    				{
        				String dataItemsUniqueName = dataItemsValueElement.getText(); // unique name of the referenced object
						// The stored value is taken as a unique name and looked up directly; a
						// name that cannot be found is logged and left unchanged.
						String dataItemsDBKey = uniqueNameToDBKey.getProperty(dataItemsUniqueName);
						if (dataItemsDBKey == null)
						{
	                		log.info("ERROR: " + dataItemsUniqueName + " is not found.");
						}
						else
						{
    						dataItemsValueElement.setText(dataItemsDBKey);
	                		// The whole document is saved after each converted item, so a file
	                		// with several reference items is written several times, each save
	                		// including the earlier changes.
	                		XML_Handler.saveJDOMDoc(ownerXMLFile.getAbsolutePath(), dObjectJDOMDoc, "UTF-8");
                			log.info("Modified " + ownerXMLFile.getAbsolutePath() 
                					+ " " + "data-items"
                					+ " " + dataItemsName
                					+ " value " + dataItemsUniqueName + " with " + dataItemsDBKey );

            				// now inspect UDADefinition file
    						String udaDefName = ownerXMLFile.getParentFile().getName();
    						// The definition file is located from the owner's parent directory
    						// name: root/Foo/obj.xml maps to root/UDADefinition/Foo.xml.
    						File udaDefDir = new File(ownerXMLFile.getParentFile().getParentFile(), "UDADefinition");
    						File udaDefXMLFile = new File(udaDefDir, udaDefName + ".xml");
    						if (udaDefXMLFile.isFile())
    						{
                				// The class prefix is the unique name's text before its first '-':
                				// "Part-A1" gives "Part", which must match the end of a qualifying
                				// item's class name.
                				inspectUDADefinition(ownerXMLFile, udaDefXMLFile, dataItemsName, 
                						dataItemsUniqueName.substring(0, dataItemsUniqueName.indexOf('-')));
    						}
    						else
							{
		                		log.info("ERROR: " + udaDefXMLFile + " does not exist.");
							}
						}
    				}
				}
			}
		}
	}

	private void inspectUDADefinition(File ownerFile, File udaXMLFile, 
			String udaItemsName, String udaClassName)
		throws Exception
	{
		Document udaJDOMDoc = XML_Handler.loadJDOMDoc(udaXMLFile.getAbsolutePath());
		Element udaRootElement = udaJDOMDoc.getRootElement();
		String udaDefName = udaRootElement.getChildText("name");
		// The definition's name element must equal the owner's directory name; otherwise the
		// definition is rejected.
		if (!udaDefName.equals(ownerFile.getParentFile().getName()))
		{
			throw new Exception(udaXMLFile + " name element " + udaDefName 
					+ " is not valid for " + ownerFile.getAbsolutePath());
		}
		List itemList = udaRootElement.getChildren("items");
		// Both flags accumulate over all qualifying items, so the checks below need one item with
		// a matching class and one with a matching name, not necessarily the same item.
		boolean validObjectType = false; // referenced object match which is parent directory
		boolean validItemsName = false; 
		String objectTypeStr = null;
		boolean udaXMLModified = false;
		if (itemList.size() > 0)
		{
			for (int itemIndex = 0; itemIndex < itemList.size(); itemIndex++)
			{
				Element anItemsElement = (Element)itemList.get(itemIndex);
				objectTypeStr = anItemsElement.getAttributeValue("object-type");
				short objectTypeShort = Short.parseShort(objectTypeStr);
				String typeStr = anItemsElement.getAttributeValue("type");
				if (objectTypeShort != 0 && typeStr.equalsIgnoreCase("8"))
				{
					// Here an unknown object-type is fatal, whereas the key-to-name path only logs
					// it.
					String itemClassName = XRefAnalyzer.classUtilityToClass(objectTypeShort);
					if (itemClassName == null)
					{
						throw new Exception(udaXMLFile.getAbsolutePath() + " contains object-type " + objectTypeStr 
								+ " is not known to ClassUtility");
					}
					// Matches by suffix, e.g. "com.x.Part" ends with "Part".
					if (itemClassName.endsWith(udaClassName))
					{
						validObjectType = true;
					}
					
					String itemName = anItemsElement.getChildText("name");
					if (itemName.equals(udaItemsName))
					{
						validItemsName = true;
					}
					
					Element defaultValueElement = anItemsElement.getChild("default-value");
					if (defaultValueElement != null)
					{
						String defaultValue = defaultValueElement.getText(); 
						if (defaultValue != null && defaultValue.trim().length() > 0)
						{
							// With this test "42" stays as it is, while "Part-A1" is looked up and
							// replaced by its key.
							if (Character.isLetter(defaultValue.charAt(0)))
							{ // only unique names (not numeric values) are converted to DB keys
								String defaultObjDbKey = uniqueNameToDBKey.getProperty(defaultValue);
								if (defaultObjDbKey == null)
								{ // object type 48 may reference an object missing from the XML structure
									if (objectTypeShort != IObjectTypes.USER)
									{
										throw new Exception(udaXMLFile.getAbsolutePath() + " " + "items" 
												+ "/" + "default-value" + "=" + defaultValue 
												+ " is DB Key of object type " + itemClassName 
												+ " which does not exist in XML Structure");
									}
								}
								else
								{
									defaultValueElement.setText(defaultObjDbKey);
									udaXMLModified = true;
								}
							}
						}
					}
				}
			}
			if (!validObjectType)
			{
				// objectTypeStr holds the object-type of the last items element read, which need
				// not be a qualifying one.
				throw new Exception(udaXMLFile.getAbsolutePath() + " contains object-type " + objectTypeStr 
						+ " does not match owner reference " + udaClassName);
			}
			if (!validItemsName)
			{
				throw new Exception(udaXMLFile.getAbsolutePath() + " does not have any " 
						+ "items" + " element name " + udaItemsName);
			}
			// Saved once, after all items are processed and both checks have passed.
			if (udaXMLModified)
			{
				XML_Handler.saveJDOMDoc(udaXMLFile.getAbsolutePath(), udaJDOMDoc, "UTF-8");
				log.info("Modified " + udaXMLFile.getAbsolutePath() + " saved.");
			}
		}
		else
		{
			// A definition file with no items elements is rejected.
			throw new Exception(udaXMLFile + " does not have any " + "items" + " element.");
		}
	}
	
	
}
