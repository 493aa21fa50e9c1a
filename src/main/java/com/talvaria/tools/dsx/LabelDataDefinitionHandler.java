package com.talvaria.tools.dsx;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Rewrites LabelDataDefinition XML files in both directions between database keys and unique
 * names. The map holds unique name -> DB key. Key-to-name searches it by class name and key;
 * name-to-key looks names up directly.
 */
public class LabelDataDefinitionHandler
{
    /**
     * Shared by reference with the caller and only read here.
     */
    private Properties uniqueNameToDBKey;
    public static Logger log = Logger.getLogger("DSXTool");
    
    public LabelDataDefinitionHandler(Properties uniqueNameToDBKey)
    {
        this.uniqueNameToDBKey = uniqueNameToDBKey;
    }

    /**
     * Only looks at the "LabelDataDefinition" subfolder. If it is absent or is not a directory,
     * nothing happens. The first failing file stops the loop by exception, and files already
     * rewritten stay saved.
     */
    public void keyToName_OnDir(File xmlStructurDir) throws Exception
    {
        //Make sure it's a directory
        File lddDir = new File(xmlStructurDir, "LabelDataDefinition");
        if (lddDir.isDirectory())
        {
           // Every entry is treated as an XML file. The isDirectory guard above keeps this from
           // being null.
           File[] lddXMLFiles = lddDir.listFiles();

           //Load each LabelDataDefinition XML file. Replace the DB keys of its label variables with unique names.
           for (int i=0; i<lddXMLFiles.length; i++)
           {
              Document lddJDOMDoc = keyToName_OnFile(lddXMLFiles[i]);
              
              // Save the modified LabelDataDefinition JDOM to a XML file
              XML_Handler.saveJDOMDoc(lddXMLFiles[i].getAbsolutePath(), lddJDOMDoc, "UTF-8");
           }
        }
    }

    /**
     * Rewrites only the DLabelVariables children. The root "key" attribute is looked up for
     * logging but is left unchanged.
     */
    public Document keyToName_OnFile(File lddXmlFile) throws Exception
    {
       // Load the XML file into a JDOM document
       Document lddJDOMDoc = XML_Handler.loadJDOMDoc(lddXmlFile.getAbsolutePath());
       Element lddRootElement = lddJDOMDoc.getRootElement();
       
       //Get the key from this LDD element
       String dLDDKey = lddRootElement.getAttributeValue("key");
       
       //Find the unique name of this LDD object
       String uniqueName = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey, lddXmlFile.getParentFile().getName(), dLDDKey);
      
       log.info("syncLabelDataDefinitionFile " + lddXmlFile.getAbsolutePath() + " key " + dLDDKey + " uniqueName " + uniqueName);
       // A missing name for the root is only logged; processing continues. A missing name for a
       // child attribute throws instead.
       if (uniqueName==null) log.info("ERROR: " + lddXmlFile.getAbsolutePath() + " object " + lddRootElement.getName() + " does not have a unique name");
            
       // Process every DLabelVariables node
       List dLabelVariablesElements = lddRootElement.getChildren("DLabelVariables");
       for (int j=0; j<dLabelVariablesElements.size(); j++)
       {
           keyToName_LabelVariableItem((Element)dLabelVariablesElements.get(j));
       }
       
       return lddJDOMDoc;
    }
    
    /**
     * Both attributes must resolve or the whole run aborts. If locale-key resolves but the
     * definition key does not, the element is left half rewritten in memory. The exception keeps
     * that document from being saved.
     */
    private void keyToName_LabelVariableItem(Element dLabelVariablesElement) throws Exception
    {
        //
        // Process the "locale-key" attribute of DLabelVariablesDefinition
        //
        String localeKey = dLabelVariablesElement.getAttributeValue("locale-key");
        String localeUniqueName = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey, "Locale", localeKey);
        if (localeUniqueName!=null)
        {
           // Set the new "locale-key" attribute
           dLabelVariablesElement.setAttribute("locale-key", localeUniqueName);
        }
        else  throw new Exception("Object Locale key=" + localeKey + " does not have a unique name.");

        //
        // Process the "label-data-definition-key" attribute of DLabelVariablesDefinition
        //
        String labelDataDefinitionKey = dLabelVariablesElement.getAttributeValue("label-data-definition-key");
        String labelDataDefinitionUniqueName = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey, "LabelDataDefinition", labelDataDefinitionKey);
        if (labelDataDefinitionUniqueName!=null)
        {
           // Set the new "label-data-definition-key" attribute
           dLabelVariablesElement.setAttribute("label-data-definition-key", labelDataDefinitionUniqueName);
        }
        else throw new Exception("Object LabelDataDefinition key=" + labelDataDefinitionKey + " does not have a unique name.");
     }

    
    /**
     * Unlike keyToName_OnDir, a failure is logged per file and the loop continues. The failure is
     * reported through DSXAssembler.hasError rather than thrown.
     */
    public void nameToKey_OnDir(File xmlStructurDir)
    {
        //Make sure it's a directory
        File lddDir = new File(xmlStructurDir, "LabelDataDefinition");
        if (lddDir.isDirectory())
        {
           File[] lddXMLFiles = lddDir.listFiles();

           //Load each LabelDataDefinition XML file. Replace the unique names of its label variables with DB keys.
           for (int i=0; i<lddXMLFiles.length; i++)
           {
              try
              {
                  // Load, rewrite and save happen inside one try, so a file that fails is not
                  // written back.
                  Document lddJDOMDoc = nameToKey_File(lddXMLFiles[i]);
              
                  // Save the modified LabelDataDefinition JDOM to a XML file
                  XML_Handler.saveJDOMDoc(lddXMLFiles[i].getAbsolutePath(), lddJDOMDoc, "UTF-8");
              }
              catch (Exception e) 
              { 
                  log.error("ERROR - nameToKey_OnDir on file " + lddXMLFiles[i].getAbsolutePath(), e);
                  DSXAssembler.hasError = true;
              }
           }
        }
    }

    /**
     * This is the inverse of keyToName_OnFile. The root element is not touched, and no lookup
     * failure is detected here.
     */
    public Document nameToKey_File(File lddXmlFile) throws Exception
    {
       // Load the XML file into a JDOM document
       Document lddJDOMDoc = XML_Handler.loadJDOMDoc(lddXmlFile.getAbsolutePath());
       Element lddRootElement = lddJDOMDoc.getRootElement();
       
       // Process every DLabelVariables node
       List dLabelVariablesElements = lddRootElement.getChildren("DLabelVariables");
       for (int j=0; j<dLabelVariablesElements.size(); j++)
       {
           nameToKey_LabelVariableItem((Element)dLabelVariablesElements.get(j));
       }
       
       return lddJDOMDoc;
    }
    
    private void nameToKey_LabelVariableItem(Element dLabelVariablesElement) throws Exception
    {
        //
        // Process the "locale-key" attribute of DLabelVariablesDefinition
        //
        String localeUniqueName = dLabelVariablesElement.getAttributeValue("locale-key");
        // Direct lookup, because the map is keyed by unique name. A name that is absent from the
        // map returns null, and no error is raised.
        String localeKey = uniqueNameToDBKey.getProperty(localeUniqueName);
        dLabelVariablesElement.setAttribute("locale-key", localeKey);

        //
        // Process the "label-data-definition-key" attribute of DLabelVariablesDefinition
        //
        String labelDataDefinitionUniqueName = dLabelVariablesElement.getAttributeValue("label-data-definition-key");
        String labelDataDefinitionKey = uniqueNameToDBKey.getProperty(labelDataDefinitionUniqueName);
        dLabelVariablesElement.setAttribute("label-data-definition-key", labelDataDefinitionKey);
     }
}
