package com.talvaria.tools.dsx;

import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.datasweep.plantops.common.dataobjects.DSemanticProperty;
import com.datasweep.plantops.common.utility.DataObjectUtility;
import com.datasweep.plantops.common.utility.DataTypeMapper;

import java.io.File;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLHelper
{
    public static Logger log =
        Logger.getLogger("DSXTool");
    
    public XMLHelper()
    {
            super();
    }

    /**
     * Perform some operations on the document, so that the final XML string would look be more compatible with old export format.
     * The "timezone" and "timestamp" child elements are merged into the parent's text as "timestamp;timezone".
     * 
     * @param jdomDoc Jdom document
     * @param parentElemName name of the element holding the timezone and timestamp
     * @throws Exception
     */
    public static void disassembleTimeZoneTimeStamp(Document jdomDoc, String parentElemName) throws Exception {
        // Only direct children of the root are searched for parentElemName. For example,
        // <p><timestamp>T</timestamp><timezone>Z</timezone></p> becomes <p>T;Z</p>.
        Element rootElement = jdomDoc.getRootElement();
        
        Element parentElement = rootElement.getChild(parentElemName);
        String timeStampStr = "";
        String timeZoneStr = "";
        if (parentElement != null) {
            Element tZoneElement = parentElement.getChild("timezone");
            Element tStampElement = parentElement.getChild("timestamp");
            if (tZoneElement != null) {
                timeZoneStr = tZoneElement.getText();
                // removeChild drops only the first child with that name, the same one getChild
                // returned.
                parentElement.removeChild("timezone");
            }
            if (tStampElement != null) {
                timeStampStr = tStampElement.getText();
                parentElement.removeChild("timestamp");
            }
            
            // setText replaces all remaining content of the parent. If both children are missing,
            // the text becomes ";".
            parentElement.setText(timeStampStr + ";" + timeZoneStr);
        }
    }

    /**
     * Perform some operations on the document, so that the final XML string would look be more compatible with old export format.
     * The parent's "timestamp;timezone" text is split back into "timezone" and "timestamp" child elements.
     * 
     * @param jdomDoc Jdom document
     * @param parentElemName name of the element holding the timezone and timestamp
     * @throws Exception
     */
    public static void assembleTimeZoneTimeStamp(Document jdomDoc, String parentElemName) throws Exception {
        Element rootElement = jdomDoc.getRootElement();
        
        Element parentElement = rootElement.getChild(parentElemName);
        String timeStampZone = parentElement != null ? parentElement.getText() : null;
        // indexOf > 0 means a leading ";" (empty timestamp) is not split and the text stays as it
        // is. Only the first ";" splits: "a;b;c" gives timestamp "a" and timezone "b;c".
        if (parentElement != null && timeStampZone != null && timeStampZone.indexOf(";") > 0) {
            String timeStampStr = timeStampZone.substring(0, timeStampZone.indexOf(";"));
            String timeZoneStr = timeStampZone.substring(timeStampZone.indexOf(";") + 1);
            // Clears the text first so that the combined "timestamp;timezone" string does not
            // remain next to the new children.
            parentElement.setText("");
            
            Element tZoneElement = new Element("timezone");
            tZoneElement.setText(timeZoneStr);
            Element tStampElement = new Element("timestamp");
            tStampElement.setText(timeStampStr);
            // The timezone element is added before the timestamp element, and output follows that
            // order.
            parentElement.addContent(tZoneElement);
            parentElement.addContent(tStampElement);
        }
    }
    
    /**
     * Load XML string from an XML file
     * 
     * @param xmlAbsPath
     * @return
     * @throws Exception
     */
    public static String xmlToString(String xmlAbsPath) throws Exception {
        Document jdomDoc = XML_Handler.loadJDOMDoc(xmlAbsPath);
        
        StringWriter swt = new StringWriter();
        // Pretty format re-indents the output and trims element text, so the string may differ
        // from the file's whitespace.
        XMLOutputter xmlOutput = new XMLOutputter(Format.getPrettyFormat());
        xmlOutput.output(jdomDoc, swt);
        swt.flush();
        String xmlString = swt.toString();
		swt.close();
        
        return xmlString;
    }

    /**
     * Load XML string from a JDOM document
     * 
     * @param jdomDoc
     * @return
     * @throws Exception
     */
    public static String xmlToString(Document jdomDoc) throws Exception {
        StringWriter swt = new StringWriter();
        XMLOutputter xmlOutput = new XMLOutputter(Format.getPrettyFormat());
        xmlOutput.output(jdomDoc, swt);
        swt.flush();
        String xmlString = swt.toString();
		swt.close();
        
        return xmlString;
    }
    
    /**
     * Search the document and create a referrer document that only contains the objects
     * being reffered in the original document
     * 
     * @param xmlFile xml file being searched
     * @param uriFieldName passed in list of URI field names, i.e. "key" "unit" etc
     * @return the referrer document if the file contains reference to its parent object
     * 		  otherwise, null
     * @throws Exception
     */
    public static Document findReferrerDocument(File xmlFile, String[] uriFieldName) throws Exception
    {
        // The result has a copy of the original root with its attributes but no content, plus
        // copies of the matching children. For each field name, matching children are copied in.
        // If no child matches, the root attribute of that name decides instead. A missing
        // attribute, or a numeric value of 0 or less (e.g. key="0"), makes the result null. A
        // non-numeric value is ignored.
        Document retDoc = new Document();

		Document originalDoc = XML_Handler.loadJDOMDoc(xmlFile.getAbsolutePath());
		// Clone before removeContent so that only the copy is emptied. The detached original root
		// is still searched below.
		Element retRootElem = (Element) originalDoc.getRootElement().clone();
		
		retRootElem.removeContent();
		retDoc.setRootElement( retRootElem );
		Element oriRootElem = originalDoc.detachRootElement();

		for (int i = 0; i < uriFieldName.length; i++)
		{
			List foundElement;
			String level_1 = null; String level_2 = null;
			// A dot after the first character splits the name into a first-level name and a
			// second-level name.
			if (uriFieldName[i].indexOf('.') > 0)
			{
                String[] oneDotName = Helper.breakNameDotName( uriFieldName[i] );
                level_1 = Helper.camelStringToName(oneDotName[0]);
	            level_2 = Helper.camelStringToName(oneDotName[1]);
			}
			else
			{
                level_1 = Helper.camelStringToName(uriFieldName[i]);
			}
            foundElement = oriRootElem.getChildren( level_1 );
            if (foundElement.size() > 0) {
				for (int j = 0; j < foundElement.size(); j++) {
					// A first-level element is copied only if it has a child element or attribute
					// named by the second level. In both cases the whole first-level element is
					// copied, not the matched part.
					if (level_2 != null) {
						Element found_L2 = ((Element) foundElement.get(j)).getChild(level_2);
						if (found_L2 == null)
                        {
							Attribute foundAttr_L1 = ((Element) foundElement.get(j)).getAttribute(level_2);
							if (foundAttr_L1 != null)
                            {
								String attrText = foundAttr_L1.getValue();
                                log.info("foundElement first level attribute " + level_2 + "=" + attrText);
                                retRootElem.addContent( (Element) ((Element) foundElement.get(j)).clone() );
							}
						}
						else
                        {
                            Element theElement = (Element) ((Element) foundElement.get(j)).clone();
                            log.info("foundElement second level element " + theElement.getText());
                            retRootElem.addContent( theElement );
						}
					}
					else
                    {
                        Element theElement = (Element) ((Element) foundElement.get(j)).clone();
                        log.info("foundElement first level element " + theElement.getText());
                        retRootElem.addContent( theElement );
					}
				}
            }
			else
            {
				Attribute foundAttr = oriRootElem.getAttribute(level_1);
				if (foundAttr != null)
                {
					String attrText = foundAttr.getValue();
					log.info("foundElement root level attribute " + level_1 + "=" + attrText);
					try
                    {
                        int theKey = Integer.parseInt(attrText);
						if (theKey <= 0)
                        {
							// Once null, the result stays null. The remaining names are still
							// scanned, but nothing more is returned.
							retDoc = null;
						}
					}
					catch (Exception ignoreIt)
                    {
					}
				}
				else
                {
					//----- If a passed in field name does not have corresponding
					//----- element or attribute in the original file, then it does
					//----- not reference object(s) in its parent
					retDoc = null;
				}
			}
		}
		
		return retDoc;
    }

    public static String getElementText(Element rootElem, String elementName, String childName)
    {
        String retVal = "";
        
        // Returns "" when either the element or its child is missing, because the
        // NullPointerException is swallowed.
        try
        {
            Element lOneElement = rootElem.getChild( elementName );
            Element lTwoElement = lOneElement.getChild( childName );
            retVal = lTwoElement.getText();
        }
        catch (Exception any) {}
        
        return retVal;
    }

    public static String getAttributeText(Element rootElem, String elementName, String attributeName)
    {
        String retVal = "";
        
        // Returns "" when the element is missing, but null when the element exists without that
        // attribute.
        try
        {
            Element lOneElement = rootElem.getChild( elementName );
            retVal = lOneElement.getAttributeValue( attributeName );
        }
        catch (Exception any) {}
        
        return retVal;
    }

    /**
     * Change DB Key value in the element child element and attributes' text into
     * UniqueName
     * 
     * @param xmlStructurDir - The XML directory where XML files are.
	   @param subDirName - The DSX XML folder name
     * @param childElementName - The name for the child elements that we want to find 
     * @param referreeName - The object type name that the passed in "childElementName" 
     * 						 represents, i.e. "FlexibleStateModel"
     * @param attributeName - The name of the attribute of the child elements we want to change
     * @param uniqueNameToDBKey
     * @throws Exception
     */
    public static void keyToName_OnDir(File xmlStructurDir, String subDirName, String childElementName, String attributeName, String referreeName, Properties uniqueNameToDBKey) throws Exception
    {
        // Each file in the subdirectory is converted and overwritten in place. A failing file is
        // logged and skipped without being saved. Unlike nameToKey_OnDir, a failure here does not
        // set DSXAssembler.hasError.
        File subDir = new File(xmlStructurDir, subDirName);
        if (subDir.isDirectory())
        {
            File[] objectXMLFiles = subDir.listFiles();
				
			for (int fileIndex = 0; fileIndex < objectXMLFiles.length; fileIndex++)
			{
                try
                {
                    Document objJDOMDoc = keyToName_OnFile( objectXMLFiles[fileIndex], childElementName, attributeName, referreeName, uniqueNameToDBKey);
                    XML_Handler.saveJDOMDoc(objectXMLFiles[fileIndex].getAbsolutePath(), objJDOMDoc, "UTF-8");
                }
                catch (Exception any)
                {
                    log.error("Exception - keyToName_OnDir on file " + objectXMLFiles[fileIndex].getAbsolutePath(), any);
                }
            }
        }
    }
    
    /**
     * Change DB Key value in the FSM group element child element "semantic-property-keys" element's text into
     * UniqueName
     * 
     * @param xmlStructurDir - The XML directory where XML files are.
     * @param uniqueNameToDBKey
     * @param dsxObjects - The DKeyed arrays contain all the dsx objects
     * @throws Exception
     */
    public static void keyToName_OnFSMDir(File xmlStructurDir, Properties uniqueNameToDBKey, DKeyed[] dsxObjects) throws Exception
    {
        // Only subdirectories named FlexibleStateModel or SemanticPropertySet (any case) are
        // processed. Plain files at the top level are skipped.
        File[] allFiles = xmlStructurDir.listFiles();
		for( int i = 0; i < allFiles.length; i++ )
        {
            if ( allFiles[i].isDirectory() )
            {
				if ( allFiles[i].getName().equalsIgnoreCase("FlexibleStateModel")
					|| allFiles[i].getName().equalsIgnoreCase("SemanticPropertySet"))
				{
	                File[] allXmlFiles = allFiles[i].listFiles();
	                for (int fileIndex = 0; fileIndex < allXmlFiles.length; fileIndex++)
	                {
	                    try
	                    {
	                        Document objJDOMDoc = XML_Handler.loadJDOMDoc(allXmlFiles[fileIndex].getAbsolutePath());
	                        Element objRootElement = objJDOMDoc.getRootElement();

	                        keyToName_OnFSMFile( objRootElement, uniqueNameToDBKey, dsxObjects, allXmlFiles[fileIndex]);
	                        XML_Handler.saveJDOMDoc(allXmlFiles[fileIndex].getAbsolutePath(), objJDOMDoc, "UTF-8");
	                    }
	                    catch (Exception any)
	                    {
	                        log.error("Exception - keyToName_OnFSMDir on file " + allXmlFiles[fileIndex].getAbsolutePath(), any);
	                    }
	                }
	            }	
            }
        }
    }

    /**
     * Walks the element tree depth-first and rewrites keys into unique names in place. A
     * "semantic-property-keys" element ends its own branch, so its children are never visited. An
     * "override-values" element does not end its branch: after it is handled, the walk still
     * descends into its children.
     */
    private static void keyToName_OnFSMFile(Element element, Properties uniqueNameToDBKey, DKeyed[] dsxObjects, File xmlFile)
	{
        if (element.getName().equalsIgnoreCase("semantic-property-keys"))
        {
			String keyStr = element.getText();
            String uniqueName = findSemanticPropertyNameByKey( uniqueNameToDBKey, keyStr );
            if ( uniqueName != null && uniqueName.length() > 0 )
            {
				element.setText( uniqueName );
            }
            return;
		}

        if (element.getName().equals( "override-values" ) )
        {
            // Any exception in this block is logged, and the rest of this override-values handling
            // is abandoned. The recursive walk at the end of the method still runs for this
            // element.
            try
            {
                // found override-value element
                //<override-value>
                //<semantic-property-key>55863</semantic-property-key>
                //<data-type>8</data-type>
                //<object-type>536</object-type>
                //<override-data-value>24613</override-data-value>
                //</override-value>
                // semantic-property-key
                // data-type 8(Object) 1(String)
                // object-type, 536 (PROCESS)
                // override-data-value which contains the ecid key as value
                keyToName_OnChildElement( element, "semantic-property-key", "SemanticProperty", uniqueNameToDBKey );
                // Get data type from dsxObjects
                String semanticPropertyKey = uniqueNameToDBKey.getProperty( element.getAttributeValue( "semantic-property-key" ));
                // Both types stay 0 when no DSemanticProperty in dsxObjects has the resolved key.
                // Then data-type is left alone and no override-data-value is converted.
                short dataType = 0;
                short objectType = 0;
                for (int i = 0; i < dsxObjects.length; i++)
                {
                    if( dsxObjects[i] instanceof DSemanticProperty )
                    {
                        // keyToName_OnChildElement has already replaced the attribute's key with a
                        // unique name, so getProperty maps that name back to its key before this
                        // comparison.
                        if (Long.valueOf( semanticPropertyKey ).longValue() == ((DSemanticProperty)dsxObjects[i]).getKey())
                        {
                            objectType = ((DSemanticProperty)dsxObjects[i]).getObjectType();
                            dataType = ((DSemanticProperty)dsxObjects[i]).getDataType();
                            break;
                        }                        
                    }
                }
                                
                // only change the 'data-type' value if it is an object reference (8)
                if (dataType == 8)
                {
                    // The data-type attribute is overwritten only when the semantic property's own
                    // data type is 8 (object, per the comments above). The value written is then
                    // always "8".
                    Attribute dataTypeAttr = element.getAttribute( "data-type" );
                    if ( dataTypeAttr != null )
                    {
                        dataTypeAttr.setValue( String.valueOf( dataType ) );
                    }
                }
                
                // Only the first override-data-value child is handled. Every path through the
                // matching branch ends in a break.
                for (Iterator iter = element.getChildren().iterator() ; iter.hasNext() ;)
        		{
                    Object childObj = iter.next();
        			if (childObj instanceof Element)
        			{
        				if (((Element)childObj).getName().equals( "override-data-value" ))
                        {
	    					String key = ((Element)childObj).getText();
                            
	    					//Only if the data type of the semantic property is Object
	                        //then it needs the object name
							if (dataType == 8)
	                        {
	                        	//Only if it is a valid semantic property object type
	                        	//then the key needs to be converted to name
	                        	if (DataObjectUtility.isValidSemanticPropertyObjectTypes(objectType))
	                        	{
	                            	//find the name from the database key
                                    String className = DataTypeMapper.getClassNameByType(objectType);
	                            	// The object type picks the class name, and that name scopes
	                            	// the key lookup. A key that cannot be resolved is logged, and
	                            	// the text keeps the key.
	                            	String name = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey, className, key );
	                            	if ((name != null) && (name.length() != 0))
	                            	{
	                            		((Element)childObj).setText( name );
	                            		break;
	                            	}
	                            	else
	                            	{
	                                    log.error("Cannot find the object name for the " + className + " key(" + key + ") referenced at " + xmlFile.getAbsolutePath() + ":[" + "override-data-value" + "=" + key + "]");
	                                    break;
	                            	}
	                        	}
	                        	else
	                        	{
	                            	break;
	                        	}
	                        }
	                        else
	                        {
	                            break;
	                        }
                        	
                        }
                    }
                }//end of for iterator
            }
            catch(Exception any)
            {
                log.error("Exception - keyToName_OnFSMFile " + any.getMessage(), any);
            }
            
        }
        
        // Keep searching the XML file
		for (Iterator iter = element.getChildren().iterator() ;
			iter.hasNext() ;)
		{
			Object childObj = iter.next();
			if (childObj instanceof Element)
			{
                keyToName_OnFSMFile( (Element)childObj, uniqueNameToDBKey, dsxObjects, xmlFile);
			}
		}	
	}

    /**
     * Change Unique Name String value in the FSM group element child element "semantic-property-keys" element's text into
     * DB Key
     * 
     * @param xmlStructurDir - The XML directory where XML files are.
     * @param uniqueNameToDBKey
     */
    public static void nameToKey_OnFSMDir(File xmlStructurDir, Properties uniqueNameToDBKey)
    {
        // Same directory selection as keyToName_OnFSMDir. Here a failing file also marks the
        // assembly as failed.
        File[] allFiles = xmlStructurDir.listFiles();
		for( int i = 0; i < allFiles.length; i++ )
        {
            if ( allFiles[i].isDirectory() )
            {
				if ( allFiles[i].getName().equalsIgnoreCase("FlexibleStateModel")
					|| allFiles[i].getName().equalsIgnoreCase("SemanticPropertySet"))
				{
	                File[] allXmlFiles = allFiles[i].listFiles();
	                for (int fileIndex = 0; fileIndex < allXmlFiles.length; fileIndex++)
	                {
	                    try
	                    {
	                        Document objJDOMDoc = XML_Handler.loadJDOMDoc(allXmlFiles[fileIndex].getAbsolutePath());
	                        Element objRootElement = objJDOMDoc.getRootElement();

	                        nameToKey_OnFSMFile( objRootElement, uniqueNameToDBKey, allXmlFiles[fileIndex]);
	                        XML_Handler.saveJDOMDoc(allXmlFiles[fileIndex].getAbsolutePath(), objJDOMDoc, "UTF-8");
	                    }
	                    catch (Exception any)
	                    {
	                        log.error("ERROR - nameToKey_OnFSMDir on file " + allXmlFiles[fileIndex].getAbsolutePath(), any);
                            DSXAssembler.hasError = true;
	                    }
	                }
	            }
            }
        }
    }

    /**
     * Mirror of keyToName_OnFSMFile that turns names back into keys. Here the data type comes from
     * the element's own data-type attribute, not from any object list. A non-integer data-type
     * makes getIntValue throw, and the catch below logs it.
     */
    private static void nameToKey_OnFSMFile(Element element, Properties uniqueNameToDBKey, File xmlFile)
	{
        if (element.getName().equalsIgnoreCase("semantic-property-keys"))
        {
			String uniqueName = element.getText();
            // A name with no entry in the map leaves the text unchanged, and no error flag is set.
            String keyStr = findSemanticPropertyKeyByName( uniqueNameToDBKey, uniqueName );
            if ( keyStr != null && keyStr.length() > 0 )
            {
				element.setText( keyStr );
            }
            return;
        }

        if (element.getName().equals( "override-values" ) )
        {
            try
            {
                // found override-value element
                //<override-value>
                //<semantic-property-key>55863</semantic-property-key>
                //<data-type>8</data-type>
                //<object-type>536</object-type>
                //<override-data-value>24613</override-data-value>
                //</override-value>
                // semantic-property-key
                // data-type 8(Object) 1(String)
                // object-type, 536 (PROCESS)
                // override-data-value which contains the ecid key as value
                // find the key for semantic-property-key
                nameToKey_OnChildElement( element, "semantic-property-key", uniqueNameToDBKey );
                // Get data type from the data-type attribute
                Attribute dataTypeAttr = element.getAttribute( "data-type" );
                short dataType = (dataTypeAttr==null)? (short) 0 : (short) dataTypeAttr.getIntValue();

                for (Iterator iter = element.getChildren().iterator() ; iter.hasNext() ;)
        		{
                    Object childObj = iter.next();
        			if (childObj instanceof Element)
        			{
        				if (((Element)childObj).getName().equals( "override-data-value" ))
                        {
	    					String name = ((Element)childObj).getText();
                            String key = "";
	    					//Only if the data type of the semantic property is Object
	                        //then the name needs to be converted to a key
							if (dataType == 8)
	                        {
                            	//Find the database key from the name
                                key = uniqueNameToDBKey.getProperty( name );
                        		// An object name with no key flags the whole assembly as failed,
                        		// but the name stays in the text and the file is still saved.
                        		if ((key != null) && (key.length() != 0))
                        		{
                        			((Element)childObj).setText( key );
                        		}
                        		else
                        		{
                                    //this is an error
                                    DSXAssembler.hasError = true;
                                    log.error("Cannot find the object key for for object name("+ name + ") referenced at " + xmlFile.getAbsolutePath() + ":[" + "override-data-value" + "=" + name + "]");
                        		}
                        		break;
	                        }
	                        else
	                        {
	                            break;
	                        }
                        	
                        }
                    }
                }//end of for iterator
            }
            catch(Exception any)
            {
                log.error("Exception - nameToKey_OnFSMFile " + any.getMessage(), any);
            }
            
        }
        
        // Keep searching the XML file
		for (Iterator iter = element.getChildren().iterator() ;
			iter.hasNext() ;)
		{
			Object childObj = iter.next();
			if (childObj instanceof Element)
			{
                nameToKey_OnFSMFile( (Element)childObj, uniqueNameToDBKey, xmlFile);
			}
		}	
	}
    
    /**
     * Reverse lookup by linear scan over names starting with "SemanticProperty". If several names
     * share one key, the one returned depends on the Properties iteration order.
     */
    private static String findSemanticPropertyNameByKey(Properties nameToDBKeyProp, String dbKey)
    {
        String thisName;
        String thisKey;
        Set allNames = nameToDBKeyProp.keySet();
        for (Iterator iter = allNames.iterator(); iter.hasNext(); )
        {
            thisName = iter.next().toString();
            if ( thisName.startsWith( "SemanticProperty" ))
            {
                thisKey = nameToDBKeyProp.getProperty( thisName );
                if (thisKey.equals( dbKey ))
                {
                    return thisName;
                }
            }
        }
        return null;
    }

    private static String findSemanticPropertyKeyByName(Properties nameToDBKeyProp, String name)
    {
        return nameToDBKeyProp.getProperty( name );
    }
    
	/**
	 * The root's own key is resolved against the class named by the file's parent directory. A
	 * missing name is only logged, and conversion goes on. Only direct children named
	 * childElementName are rewritten.
	 */
	private static Document keyToName_OnFile(File objXMLFile, String childElementName, String attributeName, String referreeName, Properties uniqueNameToDBKey) throws Exception	
    {
		Document objJDOMDoc = XML_Handler.loadJDOMDoc(objXMLFile.getAbsolutePath());
		Element objRootElement = objJDOMDoc.getRootElement();

		String theKey = objRootElement.getAttributeValue("key");
		String uniqueName = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey, objXMLFile.getParentFile().getName(), theKey);
        log.info("keyToName_OnFile " + objXMLFile.getAbsolutePath() + " key " +  theKey + " uniqueName " + uniqueName);
				
		if (uniqueName == null)
		{
            log.info("ERROR: " + objXMLFile.getAbsolutePath() + " object " + objRootElement.getName() + " does not have a unique name");
		}	

		List childElements = objRootElement.getChildren( childElementName );	
		for (int childIndex = 0; childIndex < childElements.size(); childIndex++)
		{
            keyToName_OnChildElement((Element) childElements.get(childIndex), attributeName, referreeName, uniqueNameToDBKey);
		}	

		return objJDOMDoc;
	}
	
    /**
     * Resolves a key to a unique name for one attribute. An unresolved key blanks the attribute
     * for FlexibleStateModel references. For any other type it throws, which abandons the whole
     * file, so none of that file's changes are saved.
     */
    private static void keyToName_OnChildElement(Element childElement, String attributeName, String referreeName, Properties uniqueNameToDBKey) throws Exception
	{
		String theKey = childElement.getAttributeValue(attributeName);
		String uniqueName = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey, referreeName, theKey);
		
		if (uniqueName != null)
		{
			childElement.setAttribute(attributeName, uniqueName);
		}
		else if (referreeName.equals("FlexibleStateModel"))
		{
			childElement.setAttribute(attributeName, "");
		}
		else
		{
			throw new Exception("Object " + referreeName + " " + "key" + "=" + theKey + " does not have a unique name.");
		}
	}
		
    /**
     * Change Unique Name String value in the element child element and attributes' text into
     * DB Key
     * 
     * @param xmlStructurDir - The XML directory where XML files are.
	   @param subDirName - The DSX XML folder name
     * @param childElementName - The name for the child elements that we want to find 
     * @param attributeName - The name of the attribute of the child elements we want to change
     * @param uniqueNameToDBKey
     */
    public static void nameToKey_OnDir(File xmlStructurDir, String subDirName, String childElementName, String attributeName, Properties uniqueNameToDBKey)
    {
        // Each file is rewritten in place. A failure leaves the file unsaved and sets
        // DSXAssembler.hasError so that the assembly is reported as failed.
        File objDir = new File(xmlStructurDir, subDirName);
        if (objDir.isDirectory())
        {
            File[] objXMLFiles = objDir.listFiles();
    
            for (int fileIndex = 0; fileIndex < objXMLFiles.length; fileIndex++)
			{	
                try
                {
					Document objJDOMDoc = nameToKey_OnFile(objXMLFiles[fileIndex], childElementName, attributeName, uniqueNameToDBKey);
                    XML_Handler.saveJDOMDoc(objXMLFiles[fileIndex].getAbsolutePath(), objJDOMDoc, "UTF-8");
                }
                catch (Exception any)
				{
                    log.error("ERROR - nameToKey_OnDir on file " + objXMLFiles[fileIndex].getAbsolutePath(), any);
                    DSXAssembler.hasError = true;
                }
            }
        }
    }
	
	private static Document nameToKey_OnFile(File objXMLFile, String childElementName, String attributeName, Properties uniqueNameToDBKey) throws Exception	
    {
		Document objJDOMDoc = XML_Handler.loadJDOMDoc(objXMLFile.getAbsolutePath());
		Element objRootElement = objJDOMDoc.getRootElement();

		List childElements = objRootElement.getChildren( childElementName );	
		for (int childIndex = 0; childIndex < childElements.size(); childIndex++)
		{
			nameToKey_OnChildElement((Element) childElements.get(childIndex), attributeName, uniqueNameToDBKey);
		}	

		return objJDOMDoc;
	}
	
	/**
	 * Resolves a unique name to its key for one attribute. An unresolved name becomes "0" only for
	 * the "FSMKey" attribute. Otherwise it is logged and flagged, the attribute keeps the name,
	 * and nothing is thrown, so the file is still saved.
	 */
	private static void nameToKey_OnChildElement(Element childElement, String attributeName, Properties uniqueNameToDBKey) throws Exception
	{
		String uniqueName = childElement.getAttributeValue(attributeName);
		String theKey = uniqueNameToDBKey.getProperty( uniqueName );
				
		if (theKey == null)
		{
			if (attributeName.equals("FSMKey"))
			{
				childElement.setAttribute(attributeName, "0");
			}
			else
			{
                log.error(uniqueName + " does not have a DB Key in recorded properties.");
				DSXAssembler.hasError = true;
			}
		}
		else
		{
			childElement.setAttribute(attributeName, theKey);
		}
	}
		
}
