package com.talvaria.tools.dsx;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Rewrites object-reference parameters (data-type 8 with a nonzero object-type) in every object
 * XML file. The value holds a DB key in one direction and a unique name in the other.
 */
public class ParameterAnalyzer
{   
    private Properties uniqueNameToDBKey;
    public static Logger log = Logger.getLogger("DSXTool");
    
    public ParameterAnalyzer(Properties uniqueNameToDBKey)
    {
        this.uniqueNameToDBKey = uniqueNameToDBKey;
    }
    
    /**
     * Replace the DB key in the 'value' node of every object parameter with the object's unique name.
     */
    public void keyToName_OnStructure(File xmlStructurDir) throws Exception
    {
        //Load every XML file under the DSX structure directory
        File[] allFiles = xmlStructurDir.listFiles();
        // Only subfolders are visited, and the four attachment/add-on folders are excluded by
        // case-insensitive name. Loose files at the top level are ignored.
        for (int s=0; s<allFiles.length; s++)
        {
            File aSubDir = allFiles[s];
             
            //Make sure it's a directory
            if (aSubDir.isDirectory() &&
                !aSubDir.getName().equalsIgnoreCase("addon_jars") &&
                !aSubDir.getName().equalsIgnoreCase("AddOn") &&
                !aSubDir.getName().equalsIgnoreCase("wi_attachments") &&
                !aSubDir.getName().equalsIgnoreCase("image_attachments"))
            {
               File[] objXMLFiles = aSubDir.listFiles();

               //Load each dObject XML file. Replace the key of every parameter node whose data-type=8 and object-type is set with the unique name.
               for (int f=0; f<objXMLFiles.length; f++)
               {
                   // Nesting is followed one level only. Entries inside a nested folder are passed
                   // straight to the loader, whatever they are.
                   if (objXMLFiles[f].isDirectory())
                   {
                       File[] atrowXMLFiles = objXMLFiles[f].listFiles();
                       for (int i=0; i<atrowXMLFiles.length; i++)
                       {
                           // A null result means the file had no parameters elements, so it is not
                           // re-saved. A file with parameters is saved even when no value changed.
                           Document modifiedParamDoc = keyToName_OnFile(atrowXMLFiles[i]);
                           if (modifiedParamDoc!=null)
                           {
                               // Save the parameter JDOM to the XML file
                               XML_Handler.saveJDOMDoc(atrowXMLFiles[i].getAbsolutePath(), modifiedParamDoc, "UTF-8");
                               log.info("Modified " + atrowXMLFiles[i].getAbsolutePath() + " " + "parameters" + "/" + "value" + " with object UNIQUE NAMEs");
                           }
                       }
                   }
                   else
                   {
                       Document modifiedParamDoc = keyToName_OnFile(objXMLFiles[f]);
                       if (modifiedParamDoc!=null)
                       {
                           // Save the parameter JDOM to the XML file
                           XML_Handler.saveJDOMDoc(objXMLFiles[f].getAbsolutePath(), modifiedParamDoc, "UTF-8");
                           log.info("Modified " + objXMLFiles[f].getAbsolutePath() + " " + "parameters" + "/" + "value" + " with object UNIQUE NAMEs");
                       }
                   }
               }
            }
        }
    }

    /**
     * Insert unique name of objects in the 'parameter' elements of root DSXRecord element of dObjectXmlFile
     */
    private Document keyToName_OnFile(File xmlFile) throws Exception
    {
       // Parse the XML file into a JDOM document
       Document dObjectJDOMDoc = XML_Handler.loadJDOMDoc(xmlFile.getAbsolutePath());
       Element dObjectRootElement = dObjectJDOMDoc.getRootElement();
       
       // For every parameter element in this dObjectElement 
       List parameterElements = dObjectRootElement.getChildren("parameters");
       for (int p=0; p<parameterElements.size(); p++)
       {
           Element paramElement = (Element)parameterElements.get(p);

           //Skip all non-object parameters
           String dataType = paramElement.getAttributeValue("data-type");
           String objectTypeStr = paramElement.getAttributeValue("object-type");
           // object-type must be present and parse as a short on every parameters element.
           // Otherwise NumberFormatException ends the whole keyToName run.
           short objectTypeShort = Short.parseShort(objectTypeStr);
           // object-type is tested first, so data-type may be absent when object-type is 0. When
           // object-type is nonzero, data-type must be present.
           if (objectTypeShort!=0 &&
               dataType.equalsIgnoreCase("8"))
           {
               //Get the class name of this parameter object-type. 
               String paramClassName = XRefAnalyzer.classUtilityToClass(objectTypeShort);
               // An unknown type is only logged at info level, and the parameter is left as is.
               // The name-to-key side treats the same case as an error and sets hasError.
               if (paramClassName==null) 
                   log.info("ERROR: "+ xmlFile.getAbsolutePath() +  " contains object-type " + objectTypeStr + " is not known to ClassUtility");
               else
               {
                   // Get the parameter object's key
                   Element valueElement = paramElement.getChild("value");
                   if (valueElement!=null)
                   {
                       String objectDBKey = valueElement.getText();
                       // A key of "0" is left untouched; the code treats it as no object to
                       // resolve.
                       if (objectDBKey!=null && !objectDBKey.equals("0"))
                       {
                           // Find the unique name using this key
                           String uniqueName = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey, paramClassName.substring(paramClassName.lastIndexOf('.')+1), objectDBKey);
                           // An unresolved key keeps its numeric value and does not stop the run.
                           if (uniqueName==null) 
                               log.info("ERROR: " + paramClassName + " whose key=" + objectDBKey + " does not exist.");
                           else
                               valueElement.setText(uniqueName);
                       }
                   }
               }
           }
       }

       //If there were no parameters, no need to save this file
       if (parameterElements.size()==0)
           dObjectJDOMDoc = null;
       
       //Return the modified JDOM
       return dObjectJDOMDoc;
    }
   
    
    
    
//================================ Reverse from name to key ===============================================================
    
    /**
     * Replace the unique name in the 'value' node of every object parameter with the DB key.
     * The key is taken from the property file
     */
    public void nameToKey_OnStructure(File xmlStructurDir)
    {
        //Load every XML file under the DSX structure directory
        File[] allFiles = xmlStructurDir.listFiles();
        // Same folder filter and one-level nesting as keyToName_OnStructure; the two must stay in
        // step so that every renamed value can be reversed.
        for (int s=0; s<allFiles.length; s++)
        {
            File aSubDir = allFiles[s];
             
            //Make sure it's a directory
            if (aSubDir.isDirectory() && 
                !aSubDir.getName().equalsIgnoreCase("addon_jars") &&
                !aSubDir.getName().equalsIgnoreCase("AddOn") &&
                !aSubDir.getName().equalsIgnoreCase("wi_attachments") &&
                !aSubDir.getName().equalsIgnoreCase("image_attachments"))
            {
               File[] objXMLFiles = aSubDir.listFiles();

               //Load each dObject XML file. Replace the unique name of every parameter node whose data-type=8 and object-type is set with the DB key.
               for (int f=0; f<objXMLFiles.length; f++)
               {
                  // The try wraps one top-level entry. An error in any file of a nested folder
                  // skips the rest of that folder and is logged against the folder path.
                  try
                  {
                     if (objXMLFiles[f].isDirectory())
                     {
                         File[] subFiles = objXMLFiles[f].listFiles();
                         for (int i=0; i<subFiles.length; i++)
                         {
                             Document modifiedParamDoc = nameToKey_OnFile(subFiles[i]);
                             if (modifiedParamDoc!=null)
                             {
                                 // Save the parameter JDOM to the XML file
                                 XML_Handler.saveJDOMDoc(subFiles[i].getAbsolutePath(), modifiedParamDoc, "UTF-8");
                                 log.info("Modified " + subFiles[i].getAbsolutePath() + " " + "parameters" + "/" + "value" + " with object DB keys");
                             }
                         }
                     }
                     else
                     {
                         Document modifiedParamDoc = nameToKey_OnFile(objXMLFiles[f]);
                         if (modifiedParamDoc!=null)
                         {
                             // Save the parameter JDOM to the XML file
                             XML_Handler.saveJDOMDoc(objXMLFiles[f].getAbsolutePath(), modifiedParamDoc, "UTF-8");
                             log.info("Modified " + objXMLFiles[f].getAbsolutePath() + " " + "parameters" + "/" + "value" + " with object DB keys");
                         }
                     }
                  }
                  catch(Exception e) 
                  { 
                      log.error("ERROR - nameToKey_OnStructure on file " + objXMLFiles[f].getAbsolutePath(), e);
                      DSXAssembler.hasError = true;
                  }                  
               }
            }
        }
    }

    /**
     * Replace the unique names of objects in the 'parameter' elements of the root element of xmlFile with their DB keys
     */
    private Document nameToKey_OnFile(File xmlFile) throws Exception
    {
       // Parse the XML file into a JDOM document
       Document dObjectJDOMDoc = XML_Handler.loadJDOMDoc(xmlFile.getAbsolutePath());
       Element dObjectRootElement = dObjectJDOMDoc.getRootElement();
       
       // For every parameter element in this dObjectElement 
       List parameterElements = dObjectRootElement.getChildren("parameters");
       for (int p=0; p<parameterElements.size(); p++)
       {
           Element paramElement = (Element)parameterElements.get(p);

           //Skip all non-object parameters
           String dataType = paramElement.getAttributeValue("data-type");
           String objectTypeStr = paramElement.getAttributeValue("object-type");
           // The same precondition applies as on the key-to-name side. Here a parse failure is
           // caught per entry by nameToKey_OnStructure.
           short objectTypeShort = Short.parseShort(objectTypeStr);
           if (objectTypeShort!=0 &&
               dataType.equalsIgnoreCase("8"))
           {
               //Get the class name of this parameter object-type. 
               String paramClassName = XRefAnalyzer.classUtilityToClass(objectTypeShort);
               // Unlike the key-to-name direction, an unknown type is raised as an error through
               // hasError.
               if (paramClassName==null) 
               {
                   log.error("ERROR: "+ xmlFile.getAbsolutePath() +  " contains object-type " + objectTypeStr + " is not known to ClassUtility");
                   DSXAssembler.hasError = true;
               }
               else
               {
                   // Get the parameter object's unique name; "0" stays, as on the key-to-name side
                   Element valueElement = paramElement.getChild("value");
                   if (valueElement!=null && !valueElement.getText().equals("0"))
                   {
                       String uniqueName = valueElement.getText();
                       // Lookup is by the full value text, which must match the map key exactly,
                       // including case and whitespace.
                       String objectDBKey = uniqueNameToDBKey.getProperty(uniqueName);
                       // A blank key counts as missing, so whitespace-only entries in the map are
                       // reported too.
                       if (objectDBKey==null || objectDBKey.trim().length()==0)
                       {
                           log.error("ERROR: "+ xmlFile.getAbsolutePath() +  " refers to Parameter Object " + uniqueName + " which does not have a DB key.");
                           DSXAssembler.hasError = true;
                       }
                       // The text is set whether or not the lookup succeeded. The error flag above
                       // is what signals a bad result.
                       valueElement.setText(objectDBKey);
                   }
               }
           }
       }

       //If there were no parameters, no need to save this file
       if (parameterElements.size()==0)
           dObjectJDOMDoc = null;
       
       //Return the modified JDOM
       return dObjectJDOMDoc;
    }
   
}
