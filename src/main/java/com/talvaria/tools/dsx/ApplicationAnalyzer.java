/*
 * Converts the application XML files in the "Application" subdirectory between database keys and
 * unique names, in both directions, using one Properties map from unique name to key. Each
 * directory method passes every file to its per-file method and saves the returned JDOM document
 * back over the same path as UTF-8. The per-file method rewrites DApplicationItems references
 * through the recursive item method, then swaps the first content node of each
 * DConfigurationProperties value. Key-to-name stops at the first failing file, while name-to-key
 * logs each failure, sets the assembler's error flag and goes on.
 */
package com.talvaria.tools.dsx;

import com.datasweep.plantops.common.constants.IObjectTypes;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;

/**
 * 		This class is a part of the XML DSX Assembler tool suite.
 **/
public class ApplicationAnalyzer 
{
	/**
	 * Keyed by unique name with the database key as value; the constructor stores the caller's
	 * reference, so lookups see any later changes the caller makes.
	 */
	private Properties uniqueNameToDBKey;
	public static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger( "DSXTool" );
	public ApplicationAnalyzer(Properties uniqueNameToDBKey) 
	{
		this.uniqueNameToDBKey = uniqueNameToDBKey;
	}
	
	/**
	 * A missing Application directory makes this a no-op; an exception from any file ends the
	 * loop, leaving files already saved converted and later files untouched.
	 */
	public void keyToName_OnAppDir(File xmlStructurDir) throws Exception
	{
		File appDir = new File(xmlStructurDir, "Application");
		if (appDir.isDirectory()) 
		{
			File[] appXMLFiles = appDir.listFiles();	
			for (int aa = 0; aa < appXMLFiles.length; aa++)
			{
				// Each entry listFiles returns is loaded and saved in turn, so the directory is
				// expected to hold only application XML files.
				Document appJDOMDoc = keyToName_AppFile(appXMLFiles[aa]);
				/*
				 * save it
				 */
				XML_Handler.saveJDOMDoc(appXMLFiles[aa].getAbsolutePath(), appJDOMDoc, "UTF-8");
			}
		}
	}

	
	/**
	 * Returns the rewritten document without saving it; the root's own name lookup only decides
	 * whether an error is logged, and the root key attribute is left as it is.
	 */
	@SuppressWarnings("unchecked")
	public Document keyToName_AppFile(File appXmlFile) throws Exception
	{
		Document appJDOMDoc = XML_Handler.loadJDOMDoc(appXmlFile.getAbsolutePath());
		Element appRootElement = appJDOMDoc.getRootElement();
		
		/*
		 * <DApplication keep="true" key="50000291"/>
		 */
		String dAppKey = appRootElement.getAttributeValue("key");
		// The parent directory name, here "Application", is used as the class name for the lookup.
		String uniqueName = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey, appXmlFile.getParentFile().getName(), dAppKey);
		if (uniqueName == null)
		{
			log.error("ERROR: " + appXmlFile.getAbsolutePath() + " object " + appRootElement.getName() + " does not have a unique name");
		}
		/*
		 * replace Application and ApplicationItems references with unique names
		 * <DApplicationItems key="60000011" owner-type="94" 
		 * 							object-type-text="Activity" object-type="92" 
		 * 						          object-key="50570340"/>	
		 */
		List<Element> dAppItemElements = appRootElement.getChildren("DApplicationItems"); 
		// Only direct DApplicationItems children are visited here; deeper items are reached
		// through the recursion in keyToName_AppItems.
		for (int ee = 0; dAppItemElements != null && ee < dAppItemElements.size(); ee++)
		{
			keyToName_AppItems(dAppItemElements.get(ee));	
			List<Element> dConfigElements = dAppItemElements.get(ee).getChildren("DConfigurationProperties");
			for(int i = 0; dConfigElements != null && i < dConfigElements.size(); i++)
			{
				Element dConfigPropElement = dConfigElements.get(i);
				if (dConfigPropElement != null)
				{
					Element dValueElement = dConfigPropElement.getChild("value");
					
					// An empty value element has no content and nothing to replace.
					if(dValueElement != null && dValueElement.getContentSize() > 0)
					{
						List<Content> thisContentList = dValueElement.getContent();
						// Only the first content node of the value is read.
						Content thisContent = thisContentList.get(0);
						// The text is captured once, so a replacement made inside the loop below
						// does not change what later names are compared against.
						String valueText = thisContent.getValue();
						// Every map entry is compared against the value: with Foo=50570340 and
						// value "50570340" the text becomes "Foo"; if several names share that
						// key, the last one in the map's unordered iteration wins.
						Set<Object> allNames = uniqueNameToDBKey.keySet();
						Iterator<Object> iter = allNames.iterator();
						while (iter.hasNext()) 
						{
							String thisName = iter.next().toString();	
							String thisKey = uniqueNameToDBKey.getProperty(thisName);
							if (thisKey.equals(valueText) ) 
							{
									dValueElement.setText(thisName);
							}
						}
					}
				}
			}
		}
		return appJDOMDoc;
	}
	
	/**
	 * Handles two owner types: "94", where object-key is resolved, and the application type, where
	 * owner-key is resolved and nested items are recursed into; items of any other owner type are
	 * left unchanged. The owner-type attribute must be present.
	 */
	@SuppressWarnings("unchecked")
	private void keyToName_AppItems(Element dAppItemElement) throws Exception
	{
		/*
		 * <DApplicationItems key="60000011" owner-type="94" 
		 * 							object-type-text="Activity" object-type="92" 
		 * 						          object-key="50570340"/>
		 */
		String ownerType = dAppItemElement.getAttributeValue("owner-type");
		String objectKey, objectType, objectClassName, uniqueName = null;
		if (ownerType.equalsIgnoreCase(String.valueOf(94)))
		{
			objectKey = dAppItemElement.getAttributeValue("object-key");
			objectType = dAppItemElement.getAttributeValue("object-type");
			// For example a full class name ending in ".Activity" gives "Activity", which is the
			// class passed to the lookup.
			objectClassName = getObjectClassName(objectType);
			if (objectClassName == null)
			{
				throw new Exception("Object type " + objectType + " does not have a class name ");
			}
			uniqueName = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey, objectClassName, objectKey);	
			/*
			 * if uniqueName is null and object is type of LibraryHolder, then lookup unique name by using
			 * use class Libraries with objectKey
			 */
			if (uniqueName == null && objectClassName.equals("LibraryHolder"))
			{
				uniqueName = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey, "Libraries", objectKey);
			}           
			if (uniqueName == null && objectClassName.equals("AddOn")) 
			{
				uniqueName = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey, "Activities", objectKey);
			}           

			// An unresolved object-key aborts the whole file, so no partly converted document is
			// returned.
			if (uniqueName == null)
			{
				throw new Exception("Object " + dAppItemElement.getName() + " " +  "object-key" + "=" + objectKey + " type " + objectType + " does not have a unique name.");
			}
			/*
			 * replace  DApplicationItems object-key: <DApplicationItems object-key="50000003"..../> with a unique name
			 */
			dAppItemElement.setAttribute("object-key", uniqueName);
		}
		else if (ownerType.equalsIgnoreCase(String.valueOf(IObjectTypes.APPLICATION)))
		{
			/*
			 * replace	DApplicationItems owner-key: <DApplicationItems key="60000057" owner-key="60000004"..../> with a unique name
			 */
			String ownerKey = dAppItemElement.getAttributeValue("owner-key");
			// The owner is itself an application, so the class name comes from the owner type
			// rather than an object type.
			objectClassName = getObjectClassName(ownerType);
			if (objectClassName == null)
			{
				throw new Exception("Object type " + ownerType + " does not have a class name ");
			}
			uniqueName = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey, objectClassName, ownerKey);
			if (uniqueName == null)
			{
				throw new Exception("Object " + dAppItemElement.getName() + " " +  "owner-key" + "=" + ownerKey + " type " + ownerType + " does not have a unique name.");
			}
			dAppItemElement.setAttribute("owner-key", uniqueName);
			// Nested items are only descended into from application-owned items; children of a
			// "94" item are not visited.
			List<Element> dAppItemElements = dAppItemElement.getChildren("DApplicationItems");
			for (int ee = 0; ee < dAppItemElements.size(); ee++)
			{
				keyToName_AppItems(dAppItemElements.get(ee));
			}
			
		}
	}
	
	//name to key
	public void nameToKey_OnAppDir(File xmlStructurDir)
	{
		// Unlike the key-to-name pass, each file is wrapped on its own: a failing file is logged
		// and not saved, and the remaining files are still processed.
		File appDir = new File(xmlStructurDir, "Application");
		if (appDir.isDirectory()) 
		{
			File[] appXMLFiles = appDir.listFiles();	
			for (int aa = 0; aa < appXMLFiles.length; aa++)
			{
				/*
				 * load app xml into jdom document
				 * change obj refs to IDs..
				 * then save it
				 */
				try
				{
					Document appJDOMDoc = nameToKey_AppFile(appXMLFiles[aa]);
					/*
					 * save it
					 */
					XML_Handler.saveJDOMDoc(appXMLFiles[aa].getAbsolutePath(), appJDOMDoc, "UTF-8");
				}
				catch (Exception any)
				{
					// Shared static flag on the assembler that reports that at least one file
					// failed.
					DSXAssembler.hasError = true;
					log.error("ERROR - nameToKey_OnAppDir on file " + appXMLFiles[aa].getAbsolutePath(), any);
				}
			}
		}
	}
	
	
	//name to key
	@SuppressWarnings("unchecked")
	public Document nameToKey_AppFile(File appXmlFile) throws Exception
	{
		// Reverses keyToName_AppFile: unique names in item attributes and configuration values are
		// turned back into database keys.
		Document appJDOMDoc = XML_Handler.loadJDOMDoc(appXmlFile.getAbsolutePath());
		Element appRootElement = appJDOMDoc.getRootElement();
		
		/*
		 * <DApplication keep="true" key="50000291"/>
		 */
		String dAppUniqueName = appRootElement.getAttributeValue("key");
		uniqueNameToDBKey.getProperty(dAppUniqueName);
		/*
		 * replace Application and ApplicationItems references with DB keys
		 * <DApplicationItems key="60000011" owner-type="94" 
		 * 							object-type-text="Activity" object-type="92" 
		 * 						          object-key="50570340"/>	
		 */
		List<Element> dAppItemElements = appRootElement.getChildren("DApplicationItems"); 
		for (int ee = 0; ee < dAppItemElements.size(); ee++)
		{
			nameToKey_AppItems(dAppItemElements.get(ee));	
			List<Element> dConfigElements = dAppItemElements.get(ee).getChildren("DConfigurationProperties");
			for(int i = 0; i < dConfigElements.size(); i++)
			{
				Element dConfigPropElement = dConfigElements.get(i);
				if (dConfigPropElement != null)
				{
					Element dValueElement = dConfigPropElement.getChild("value");
					if (dValueElement != null && dValueElement.getContentSize() > 0)
					{
						List<Content> thisContentList = dValueElement.getContent();
						Content thisContent = thisContentList.get(0);
						String valueText = thisContent.getValue();
						Set<Object> allNames = uniqueNameToDBKey.keySet();
						Iterator<Object> iter = allNames.iterator();
						while (iter.hasNext()) 
						{
							String thisName = iter.next().toString();	
							String thisKey = uniqueNameToDBKey.getProperty(thisName);
							
							// Map keys are unique, so at most one name matches; "Foo" with
							// Foo=50570340 becomes "50570340", and a value that is not a known
							// name is kept.
							if (thisName.equals(valueText)) 
							{
								dValueElement.setText(thisKey);
							}
						}
						
					}
				}
			}
				
		}
		return appJDOMDoc;
	}
	
	/**
	 * Same two owner-type cases as keyToName_AppItems, but each attribute is looked up directly by
	 * name, without class names or fallbacks.
	 */
	@SuppressWarnings("unchecked")
	private void nameToKey_AppItems(Element dAppItemElement) throws Exception
	{
		/*
		 * <DApplicationItems key="60000011" owner-type="94" 
		 * 							object-type-text="Activity" object-type="92" 
		 * 						          object-key="50570340"/>
		 */
		String ownerType = dAppItemElement.getAttributeValue("owner-type");
		if (ownerType.equalsIgnoreCase(String.valueOf(94)))
		{
			String objectUniqueName = dAppItemElement.getAttributeValue("object-key");
			String objectDBKey = uniqueNameToDBKey.getProperty(objectUniqueName);
			/*
			 * replace  DApplicationItems object-key: <DApplicationItems object-key="50000003"..../> with a DB key
			 */
			dAppItemElement.setAttribute("object-key", objectDBKey);
		}
		else if (ownerType.equalsIgnoreCase(String.valueOf(IObjectTypes.APPLICATION)))
		{
			/*
			 * replace	DApplicationItems owner-key: <DApplicationItems key="60000057" owner-key="60000004"..../> with a DB key
			 */
			String ownerUniqueName = dAppItemElement.getAttributeValue("owner-key");
			String ownerDBKey = uniqueNameToDBKey.getProperty(ownerUniqueName);
			dAppItemElement.setAttribute("owner-key", ownerDBKey);
			List<Element> dAppItemElements = dAppItemElement.getChildren("DApplicationItems");
			for (int ee = 0; ee < dAppItemElements.size(); ee++)
			{
				nameToKey_AppItems(dAppItemElements.get(ee));
			}
		}
	}
	/**
	 * get class name given type string
	 */	
	private String getObjectClassName(String typeNumbStr) throws Exception
	{
		// Parses the type as a short, maps it to a full class name and keeps the part after the
		// last dot; a name without a dot is returned whole because lastIndexOf gives -1.
		String objectClassName = null;
		try
		{
			String fullClassName = XRefAnalyzer.classUtilityToClass(Short.valueOf(typeNumbStr));
			objectClassName = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
		}
		catch (Exception any)
		{
			// Any failure, including a non-numeric or null type string, is rethrown with the type
			// and the cause's class name in the message.
			throw new Exception("Object type " + typeNumbStr + " does not have a class name " + any.getClass().getName());
		}		
		return objectClassName;
	}
			
}
