/*
 * Reads a .dsx export file and writes each exported object as its own XML file under a directory
 * tree with one subdirectory per object type. It also extracts add-on jars and writes the export
 * metadata. While writing, it builds a Properties map from each object's unique name (derived from
 * its output file path) to its database key as text. A fixed sequence of passes then uses that map
 * to rewrite key references in the written files into unique names, synchronize cross-references,
 * fix location parent keys and strip user-group membership elements. getExportObjects chooses each
 * object's output path; main parses the command line and calls disassembleDsxFile.
 */
package com.talvaria.tools.dsx;

import com.datasweep.compatibility.dsx.DSExport;
import com.datasweep.compatibility.dsx.DSExportMetaData;
import com.datasweep.compatibility.dsx.DSXUtilities;
import com.datasweep.compatibility.dsx.ImportUtility;
import com.datasweep.compatibility.dsx.ObjectReferenceMappings;
import com.datasweep.core.xmlpersistence.XMLPersistence;
import com.datasweep.plantops.common.dataobjects.DATRow;
import com.datasweep.plantops.common.dataobjects.DActivitySet;
import com.datasweep.plantops.common.dataobjects.DAddOn;
import com.datasweep.plantops.common.dataobjects.DBom;
import com.datasweep.plantops.common.dataobjects.DDataDictionaryClass;
import com.datasweep.plantops.common.dataobjects.DDataDictionaryElement;
import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.datasweep.plantops.common.dataobjects.DLabelDesign;
import com.datasweep.plantops.common.dataobjects.DLibrary;
import com.datasweep.plantops.common.dataobjects.DLocale;
import com.datasweep.plantops.common.dataobjects.DPart;
import com.datasweep.plantops.common.dataobjects.DProcessBom;
import com.datasweep.plantops.common.dataobjects.DReportDataDefinition;
import com.datasweep.plantops.common.dataobjects.DUser;
import com.datasweep.plantops.common.dataobjects.DUserGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class DSXAddonDisassembler 
{
    /**
     * Shared by every method here. main attaches a console appender and sets the level, so its
     * info progress messages appear only with -v.
     */
    public static Logger log = Logger.getLogger("DSXTool");
 
    /**
     * Returns a two-element array. Index 0 is the object to serialize: the input itself, except
     * that a DLibrary is replaced by its wrapper. Index 1 is the absolute output path, built as
     * dirAbsPath, the separator and a type-specific name. For example, a DBom with bomName B1 and
     * revision A in /out/Bom gives /out/Bom/B1_A.xml. Any exception is logged and the array is
     * still returned, with the path left null if it was not yet assigned.
     */
    private static Object [] getExportObjects
        ( DKeyed  dsxObject
        , String  dirAbsPath
        )
    { // return array such as { Object dataObject, String xmlAbsPath }
      Object  dObject = dsxObject;
      String xmlAbsPath= null;
      try {
              // SPECIAL HANDLING FOR LIBRARY OBJECT        	  
    	      if (dsxObject instanceof DLibrary) {
                 // The library name goes through Helper.correctFileName and the wrapper replaces
                 // the data object, so the caller serializes the wrapper rather than the DLibrary
                 // itself.
                 xmlAbsPath= dirAbsPath+ Helper.FILE_SEP+ Helper.correctFileName(dsxObject.getName(),null);
                 dObject = DLibraryWrapper.getDLibraryWrapper( dsxObject);
              }
              // SPECIAL HANDLING FOR BOM OBJECTS
    	      else if (dsxObject instanceof DBom) {
                   // <bomName>_<revision>.xml
                  xmlAbsPath= dirAbsPath+ Helper.FILE_SEP
                    + ((DBom)dsxObject).getBomName()+ "_"+ ((DBom)dsxObject).getRevision()+ ".xml";
              }    	      
              else if (dsxObject instanceof DPart) {
                  // Of the composite names, only the part revision goes through
                  // Helper.replaceSlashCharacter. The BOM, process BOM and label design fields are
                  // concatenated exactly as returned.
                  String partRevision= ((DPart)dsxObject).getPartRevision();
                     partRevision = Helper.replaceSlashCharacter(partRevision);
                  // <partNumber>_<partRevision>.xml
                  xmlAbsPath= dirAbsPath+ Helper.FILE_SEP
                    + ((DPart)dsxObject).getPartNumber()+ "_"+ partRevision+ ".xml";
              } 
              
              
              else if (dsxObject instanceof DReportDataDefinition) {

            	  String rddName= ((DReportDataDefinition)dsxObject).getReportDataDefinitionName( );
                  xmlAbsPath= dirAbsPath+ Helper.FILE_SEP
                    + rddName+ ".xml";
             } 
              
             // SPECIAL HANDLING FOR PROCESS BOM OBJECTS 
    	      else if (dsxObject instanceof DProcessBom) {
                   // <bomName>_<revision>.xml
                  xmlAbsPath= dirAbsPath+ Helper.FILE_SEP
                    + ((DProcessBom)dsxObject).getBomName()+ "_"+ ((DProcessBom)dsxObject).getRevision()+ ".xml";
              } 
             // SPECIAL HANDLING FOR LABEL DESIGN OBJECTS 
    	      else if (dsxObject instanceof DLabelDesign) {
                   // <LabelDesignName>_<LabelDesignRevision>  eg. LD123_TEST.xml
                  xmlAbsPath= dirAbsPath+ Helper.FILE_SEP
                    + ((DLabelDesign)dsxObject).getLabelDesignName()+ "_"+ ((DLabelDesign)dsxObject).getLabelDesignRevision()+ ".xml";
              }          
    	      else if (dsxObject instanceof DLocale) 
    	      {
    	          String localeName= dsxObject.getName();

    	          // The file name uses the locale name as rewritten by
    	          // Helper.changeLocaleNameOnDisassemble, not the raw name.
    	          String modifiedLocaleName= Helper.changeLocaleNameOnDisassemble(localeName);
                  xmlAbsPath= dirAbsPath+ Helper.FILE_SEP + modifiedLocaleName+ ".xml";
              } 

              // NON-SPECIAL HANDLING FOR ALL OTHER TYPES
              else {
                  // For every type without a branch above, the file name is the object name passed
                  // through Helper.correctFileName.
                  String objName = dsxObject.getName();
                  try {
                      xmlAbsPath = dirAbsPath + Helper.FILE_SEP + Helper.correctFileName(objName, null);
                  }
                  catch (Exception any) {
                     // If correctFileName throws, xmlAbsPath stays null. A null name is logged
                     // only at info level; any other failure is logged at error level together
                     // with the object's key.
                     if (objName == null)
                         log.info("**** Object with NULL name " + dsxObject.getClass().getName() + " ****");
                     else
                         log.error("Exception - Object " + dsxObject.getKey() + " has NULL name.", any);
                  }
              }
           } // end of try
           catch (Exception es) {
              log.error( "Exception", es);
           }
           // The array is built even after a failure, and the caller reads index 1 as the path
           // string.
           Object [] retObjects= new Object[2];
           retObjects[0] = dObject;
           retObjects[1] = xmlAbsPath;
           return retObjects;
    } // end of getExportObjects method
    
    /**
     * Disassembles a dsx file into an XML directory structure.
     * 
     * @param dsxAbsPath absolute path to the dsx file
     * @param outputDirAbsPath directory for the output, or null for the dsx file's directory
     * @return map of object unique names to database keys
     */
    public static Properties disassembleDsxFile
        (String  dsxAbsPath
        ,String  outputDirAbsPath
        )
    {
       // A null path ends the process with status 1 before any file is touched.
       if (dsxAbsPath== null) {
           log.fatal( "User must provide absolute path to the dsx file. DsxTool exits now.");
           System.exit(1);
       }
       StringBuffer buffer = new StringBuffer();
       DSExport     dsExportObj= null;
       DSExportMetaData dsExportMetadataObj= null;
       File  dsxFile= new File( dsxAbsPath);
       File  outputDir= null; 
       String addOnJarDirAbsPath= null;
       
       // The output directory is named after the dsx file, with every case-sensitive ".dsx" turned
       // into "_DSX". For example, /data/forms.dsx gives /data/forms_DSX by default, or
       // /out/forms_DSX with -o/out. A file named forms.DSX keeps its name unchanged.
       if (dsxFile.isFile()) {
          if (outputDirAbsPath == null)
               outputDir = new File(dsxFile.getParent() + Helper.FILE_SEP + dsxFile.getName().replaceAll("\\.dsx", "_DSX"));
          else {
              outputDir = new File(outputDirAbsPath + Helper.FILE_SEP + dsxFile.getName().replaceAll("\\.dsx", "_DSX"));
          }
          
          // The result of mkdirs is not checked here. The addon_jars directory below, however,
          // must exist or be creatable, or the process exits with status 1.
          outputDir.mkdirs();
          log.info("DSXAddonDisassembler.disassembleDsxFile " + dsxAbsPath + " to " + outputDir.getAbsolutePath() + " directory.");
    
          addOnJarDirAbsPath= outputDir.getAbsolutePath()+ Helper.FILE_SEP+ "addon_jars";
          File addOnJarDir= new File( addOnJarDirAbsPath);
          if (addOnJarDir.exists()== false)
             if (addOnJarDir.mkdir()== false) {
                 log.fatal( "Cannot create directory "+ addOnJarDirAbsPath+ ". DsxTool exits now.");
                  System.exit(1);
             }
    
       }        
       else {
          // Reached when the path is missing or names a directory rather than a regular file.
          log.fatal( "File " + dsxAbsPath + " does not exist. DsxTool exits now.");
           System.exit(1);
       }
       
       // read dsx file
       try {
           // A read failure exits the process, so dsExportObj is non-null from here on.
           dsExportObj= DSXUtilities.readObjectsFromFile(dsxFile);
           dsExportMetadataObj= dsExportObj.getMetaData( );
       }
       catch (Exception exc) {
           log.fatal( "The file (" + dsxFile.getAbsolutePath() + ") could not be read", exc);
           System.exit(1);
       }
       DKeyed[] dsxObjects = dsExportObj.getObjects();
   
       
       // write dsx_meta_info.xml to output directory
       String metaPath = outputDir.getAbsolutePath() + Helper.FILE_SEP + "dsx_meta_info.xml";
       // The metadata is written as a plain file at the root of the output directory.
       // synchronizeXRef therefore skips it, because that pass only visits subdirectories.
       try {
           // A failure to write the metadata is logged as an error and does not stop
           // disassembly.
           XML_Handler.writeObjectToXMLFile(dsExportMetadataObj, metaPath);
       }
       catch (Exception any) {
           log.error("Cannot write " + metaPath, any);
       }
       
       // extract the jars of all add-on objects into the addon_jars directory
       for (int aa= 0; aa < dsxObjects.length; aa++) {
           if (dsxObjects[aa] instanceof DAddOn) {
                   try {
                      Helper.disAssembleAddOnObject( (DAddOn)dsxObjects[aa]
                                                   , addOnJarDirAbsPath
                                                   );
                   } 
                   catch (Exception any) {
                      log.error( "Cannot disAssembleAddOnObject " + ((DAddOn)dsxObjects[aa]).getName(), any);
                   }
           }
       } // end of for
       // Maps each unique name to the object's database key as a decimal string. If two objects
       // produce the same path, the later one overwrites both the file and the map entry.
       Properties uniqueNameToDBKey= new Properties();
       /*
        * Disassembler
        */
       for (int ii= 0; ii < dsxObjects.length; ii++) {
          // The subdirectory is the simple name of the type reported by ImportUtility. For
          // example, a.b.Part gives Part; a name with no dot is used whole, because lastIndexOf
          // returns -1.
          String className = ImportUtility.getType(dsxObjects[ii]).getName();
          String subDirName = "";
          // An add-on whose type matches none of the three Helper constants keeps an empty
          // subdirectory name, so its file is written directly into the output directory.
          if (dsxObjects[ii] instanceof DAddOn) {
              DAddOn addOn = (DAddOn)dsxObjects[ii];
              int  type = addOn.getType();
              // add-on types 1 and 2 go to Activities, type 3 to Libraries
              if (type == Helper.GUI_ACTIVITY || type == Helper.NON_GUI_ACTIVITY)
                  subDirName = "Activities";
              else if (type == Helper.LIBRARY)
                  subDirName = "Libraries";
          }
          else if (dsxObjects[ii] instanceof DATRow) {
              // get the name of the AT definition of this DATRow
              String atdName = "";
              // This is a linear search of the whole export for the object whose key equals the
              // row's AT definition key, so AT rows land in <type>/<definition name>. If no object
              // matches, atdName stays empty and the row goes straight into the type directory.
              for (int j = 0; j < dsxObjects.length; j++) {
                  if (((DATRow)dsxObjects[ii]).getAtDefinitionKey() == dsxObjects[j].getKey()) {
                      atdName = dsxObjects[j].getName();
                      break;
                  }
              }
              subDirName = className.substring(className.lastIndexOf('.') + 1) + Helper.FILE_SEP + atdName;
          }
          else {
              subDirName = className.substring(className.lastIndexOf('.') + 1);
          }
          
          
          
          log.info( "Writing "+ dsxObjects[ii].getClass().getName()+ " to: "+ subDirName);
          
          File subDir = new File(outputDir.getAbsolutePath() + Helper.FILE_SEP + subDirName);
          // Each type directory is created on first use. A failure to create it stops the whole
          // run with status 1.
          if (!subDir.isDirectory() && !subDir.mkdirs()) {
              log.fatal("Cannot create directory " + subDirName);
              System.exit(1);
          }
          long objDbKey= dsxObjects[ii].getKey();
          // The output path decides the unique name computed below. Changing the naming rules in
          // getExportObjects therefore changes the map keys that every later pass looks up.
          Object [] dataObjects = getExportObjects( dsxObjects[ii], subDir.getAbsolutePath());
          String   xmlFileAbsPath= (String)dataObjects[1];
          log.info("Writing " + dataObjects[0].getClass().getName() + " to " + xmlFileAbsPath);
         
          File xmlFile = new File(xmlFileAbsPath); // use the file-path to generate object-unique-name
          // Each map entry is derived from the file path rather than from the object, which ties
          // the map to the directory layout built above.
          String objUniqueName = XRefAnalyzer.generateObjectUniqueName(xmlFile);
          uniqueNameToDBKey.put(objUniqueName, String.valueOf(objDbKey));
          
          // These five types are serialized with XMLPersistence to a stream. Every other type,
          // including DActivitySet whose branch differs only in its log text, goes through
          // XML_Handler.writeObjectToXMLFile.
          if (   (dataObjects[0] instanceof DPart)
              || (dataObjects[0] instanceof DUser)
              || (dataObjects[0] instanceof DUserGroup)
              || (dataObjects[0] instanceof DDataDictionaryClass)
              || (dataObjects[0] instanceof DDataDictionaryElement)
             )
             {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(xmlFileAbsPath);
                    XMLPersistence.writeObject(dataObjects[0], fos);
                } 
                catch (Exception any) {
                    log.error("XMLPersistence.writeObject to " + xmlFileAbsPath, any);
                }
                // The empty catch also absorbs the null stream left behind when opening the file
                // failed.
                try {
                    fos.close();
                } 
                catch (Exception e) {
                }
             }
             else if( dataObjects[0] instanceof DActivitySet ) {
                try{
                    XML_Handler.writeObjectToXMLFile( dataObjects[0], xmlFileAbsPath);
                }
                catch( Exception any ){
                    log.error("XML_Handler.writeObjectToXMLFile to " + xmlFileAbsPath, any);
                }
             }
             else {
                 try{
                     XML_Handler.writeObjectToXMLFile( dataObjects[0], xmlFileAbsPath);
                 }
                 catch( Exception any )  {           
                    log.error("XML_Handler.writeObjectToXMLFile " + xmlFileAbsPath, any);
                 }
             }

            buffer.append(xmlFileAbsPath + "\n");
       } // end of for
      
       // Step-2: Update the name of referred UDA-Definitions 
       try {
          // Steps 2 to 12 run only after every object file exists, because they resolve keys that
          // may point into any directory. Each step has its own try, so a failing step is logged
          // and the later steps still run.
          log.info( "Updating UDA Definitions");
          UDAAnalyzer udaAnalyzer= new UDAAnalyzer(uniqueNameToDBKey); 
          udaAnalyzer.keyToName_OnUDA_Dir(outputDir);
       }
       catch (Exception any) {
          log.error( "Exception - Updating UDA Definitions", any);
       } // End of Step-2 
     
       // Step-3: Update the name of referred objects in Parameter xml files 
       try {
          log.info( "Updating Parameter");
          ParameterAnalyzer paramAnalyzer= new ParameterAnalyzer(uniqueNameToDBKey); 
          paramAnalyzer.keyToName_OnStructure(outputDir);
       }
       catch (Exception any) {
          log.error( "Exception - Updating Parameter", any);
       } // End of Step-3
      
       // Step-4: Replace key with unique name on Application
       try {
          log.info( "Updating Application");
          ApplicationAnalyzer appAnalyzer= new ApplicationAnalyzer(uniqueNameToDBKey);
          appAnalyzer.keyToName_OnAppDir(outputDir);
       }
       catch (Exception any) {
          log.error( "Exception - Updating Application", any);
       } // End of Step-4
       
       // Step-5: Replace key with unique name  in LabelDataDefinition Service 
       try {
          log.info( "Updating LabelDataDefinition");
          LabelDataDefinitionHandler labelDataDefinitionHandler= new LabelDataDefinitionHandler(uniqueNameToDBKey);
                labelDataDefinitionHandler.keyToName_OnDir(  outputDir    
                                                         );
       }
       catch (Exception any) {
          log.error( "Exception - Updating LabelDataDefinition", any);
       } // end of Step-5   
      
       // Step-6
       try {
          log.info( "Updating DataDictionaryClass");
          // The arguments name the directory to scan, the element and key attribute to rewrite,
          // and the type of the referenced object, matching the element[@attribute] form used in
          // the error message.
          XMLHelper.keyToName_OnDir
                              (  outputDir
                               ,"DataDictionaryClass"
                               ,"data-dictionary-elements"
                               , "data-dictionary-class-key"
                               , "DataDictionaryClass"
                               , uniqueNameToDBKey
                               );
       }
       catch( Exception any ) {
         log.error("Exception updating cross-reference data-dictionary-elements[@data-dictionary-class-key] for DataDictionaryClass",any);
       } // end of Step-6
      
       
       // Step-7
       try {
         log.info( "Updating VPVersionConfiguration");
         // This uses the same argument pattern as Step 6: items in VPVersionConfiguration files
         // refer by key to other VPVersionConfiguration objects.
         XMLHelper.keyToName_OnDir
                              (  outputDir
                               ,"VPVersionConfiguration"
                               ,"VPVersionConfigurationItems"
                               ,"VPVersionConfigurationKey"
                               ,"VPVersionConfiguration"
                               , uniqueNameToDBKey
                               );
       }
       catch( Exception any ) {
         log.error("Exception updating cross-reference VPVersionConfigurationItems[@VPVersionConfigurationKey] for VPVersionConfiguration",any);
      } // end of Step-7
      
       // Step-8
       try {
        log.info( "Updating FSMConfiguration");
        // Here the scanned directory and the referenced type differ: keys in FSMConfiguration
        // items are resolved against FlexibleStateModel names.
        XMLHelper.keyToName_OnDir
                              (  outputDir
                               ,"FSMConfiguration"
                               ,"FSMConfigurationItems"
                               ,"FSMKey"
                               ,"FlexibleStateModel"
                               , uniqueNameToDBKey
                               );
      }
      catch( Exception any ) {
         log.error("Exception updating cross-reference FSMConfigurationItems[@FSMKey] for FSMConfiguration",any);
      } // end of Step-8
      
       // Step-9: Replace key with unique name in related xml file of FSM object 
       try {
         log.info( "Updating FSM related xml file");            
         // Unlike the generic calls above, this pass also receives the raw exported objects
         // alongside the map.
         XMLHelper.keyToName_OnFSMDir
                              (  outputDir
                               , uniqueNameToDBKey
                               , dsxObjects
                               );
      }
      catch (Exception any) {
         log.error( "Exception - Updating FSM related xml file", any);
      } // end of Step-9
     
      // Step-10: Synchronize XRef
      try {
        log.info( "Updating Cross-Reference");
        // Cross-reference synchronization runs after the key-to-name rewrites of Steps 2 to 9.
        synchronizeXRef( outputDir);
      }
      catch( Exception any ) {
         log.error( "Exception - Updating Cross-Reference", any); 
      } // end of Step-10


      // Step-11: Replace key with unique name in Location object 
      try {
         log.info( "Updating Location Object");            
         keyToName_OnLocations (
                             outputDir,
                             uniqueNameToDBKey
                         );
      }
      catch( Exception any ) {
         log.error( "Exception - Updating Location Object", any); 
      } // end of Step-11   

      // Step-12: Remove key user-group-users from files under UserGroup dir 
      try {
         log.info( "Removing user-group-users element from usergroup xml files");            
         removeUserGroupKeyFromXML ( outputDir);
      }
      catch( Exception any ) {
         log.error( "Exception - Removing user-group-users element from usergroup xml files", any); 
      } // end of Step-12     

      
       // The map is returned even when some steps failed; main ignores it.
       return uniqueNameToDBKey;
    } // end of disassembly

     /**
      * For each file in the Location directory, replaces the root's parent-location-key value with
      * the unique name that the map holds for that key among Location objects. For example, 1234
      * becomes the Location unique name mapped to "1234". The values -1 and 0 are skipped, and
      * keys with no match are logged and left unchanged. Only changed files are saved, in UTF-8. A
      * failure to load one file throws out of the loop, so the remaining files are not processed.
      */
     private static void keyToName_OnLocations(File xmlStructurDir, Properties uniqueNameToDBKey) throws Exception {
        File locationDir = new File(xmlStructurDir, "Location");
        if (locationDir.isDirectory()) {
            File[] locationXMLFiles = locationDir.listFiles();
            for (int aa = 0; aa < locationXMLFiles.length; aa++) {
                Document locationJDOMDoc = XML_Handler.loadJDOMDoc(locationXMLFiles[aa].getAbsolutePath());
                Element locationRootElement = locationJDOMDoc.getRootElement();
                Attribute parentLocationKeyAttr = locationRootElement.getAttribute("parent-location-key");    // <Location parent-location-key= 
                if (parentLocationKeyAttr != null) {
                    String parentLocationKey = parentLocationKeyAttr.getValue(); // from value dbKey1
                    // Files whose parent key is -1 or 0 are left untouched and are not rewritten.
                    if (parentLocationKey.equals("-1") || parentLocationKey.equals("0"))
                        continue;
                    String uniqueName = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey, "Location", parentLocationKey); // to value objName1
                    if (uniqueName == null) {
                        log.error("ERROR: " + locationXMLFiles[aa].getAbsolutePath() + " refers to object at " + "parent-location-key" + "=" + parentLocationKey + " which does not exist.");
                        continue;
                    }
                    parentLocationKeyAttr.setValue(uniqueName);
                    XML_Handler.saveJDOMDoc(locationXMLFiles[aa].getAbsolutePath(), locationJDOMDoc, "UTF-8");
                    log.info("Modified " + locationXMLFiles[aa].getAbsolutePath() + " " + "parent-location-key"
                             + " with " + uniqueName);
                }
            }
        }
    }

    /**
     * Removes every user-group-users child of each UserGroup file's root element. A file is
     * rewritten only when at least one such element was present, so files without them stay
     * byte-for-byte unchanged. As in keyToName_OnLocations, a load failure ends the whole pass.
     */
    private static void removeUserGroupKeyFromXML(File xmlStructurDir) throws Exception {
        File userGroupDir = new File(xmlStructurDir, "UserGroup");
        if (userGroupDir.isDirectory()) {
            File[] userGroupXMLFiles = userGroupDir.listFiles();
            for (int num = 0; num < userGroupXMLFiles.length; num++) {
                boolean modified = false;
                Document userGroupJDOMDoc = XML_Handler.loadJDOMDoc(userGroupXMLFiles[num].getAbsolutePath());
                Element userGroupRootElement = userGroupJDOMDoc.getRootElement();
                List userGroupUsersElements = userGroupRootElement.getChildren("user-group-users");    
                if (userGroupUsersElements.size() >0 ) {
                    userGroupRootElement.removeChildren("user-group-users");
                    modified = true;
                }
                if (modified) {
                    XML_Handler.saveJDOMDoc(userGroupXMLFiles[num].getAbsolutePath(), userGroupJDOMDoc, "UTF-8");
                    log.info(new StringBuilder().append("Remove " + "user-group-users" + " element from ").append(userGroupXMLFiles[num].getAbsolutePath()).toString());
                }
            }
        }
    }

    
    
    /**
     * Visits each top-level subdirectory of the output tree except addon_jars, AddOn,
     * wi_attachments and image_attachments, compared case-insensitively. For each one it asks
     * XRefAnalyzer for the cross-references that point at that directory's type; a null result
     * skips the directory. Every entry of the directory is then passed on as a referree, including
     * nested directories such as the per-definition folders of AT rows. A failure is caught per
     * directory, so the other directories are still processed.
     */
    private static void synchronizeXRef( File xmlStructurDir) throws Exception {
        File [] inputDirContent = xmlStructurDir.listFiles();
        for( int ss= 0; ss < inputDirContent.length; ss++) {
            File aSubDir= inputDirContent[ss];
            if (  aSubDir.isDirectory()
               && !aSubDir.getName().equalsIgnoreCase("addon_jars")
               && !aSubDir.getName().equalsIgnoreCase("AddOn")
               && !aSubDir.getName().equalsIgnoreCase("wi_attachments")
               && !aSubDir.getName().equalsIgnoreCase("image_attachments")
               ) {
                try {
                    ObjectReferenceMappings.CrossReference[] xRefs
                       =  XRefAnalyzer.getCrossRefForDirType( aSubDir); // cross-references of other objects
                                                                        // to the objects in this directory
                    if (xRefs == null)
                        continue;
                    File []referreeXMLFiles= aSubDir.listFiles();
                    for( int ff= 0; ff < referreeXMLFiles.length; ff++) {
                    XRefAnalyzer.updateReferrers_To_ThisReferree
                                                       ( referreeXMLFiles[ff]
                                                       , xRefs
                                                       );
                    } // end of for (referreeXMLFiles)
                } // end of try
                catch( Exception any ) {
                   log.error("Exception - synchronizeXRef directory "+ aSubDir, any);
                }
            } 
        } // end of for (inputDirContent)
    }
    
    /**
     * The tool analyzes the export file (.dsx).
     * 
     * It extracts add-on jar if there is any add-on.
     */
    public static void main(String[] args)
    {
        // A console appender is attached before anything is logged, so fatal messages from
        // disassembleDsxFile reach the console.
        SimpleLayout layout = new SimpleLayout();
        ConsoleAppender appender = new ConsoleAppender(layout);
        log.addAppender(appender);

        // Running with no arguments or with -help as the first argument prints usage and exits
        // with status 0.
        if(args.length ==0 || args[0].equalsIgnoreCase("-help")) 
        {
            System.out.println(""
                + "Usage:\n java -cp *;lib\\* com.talvaria.tools.dsx.DSXDisassembler [option...] <Absolute Path to the DSX file>\n\n"
                + "Options: \n\n" 
                + "-v       Set DEBUG log level. Messages are displayed on the console. (Default is ERROR level)\n"
                + "-m       Create manifest.mf (the manifest file is not created by default.)\n"
                + "-o<Path> Absolute Path to Directory where Output XML Structure is stored.\n"
                + "         (Output is stored in the same directory as the input DSX file by default.)\n"
                + "Note: No space between option flag and value.\n\n"
                 + "Example:\n"
                 + "java -cp *;lib\\* com.talvaria.tools.dsx.DSXDisassembler -v -m -oc:\\disassembled c:\\dsx\\myforms.dsx ");
            System.exit(0);
        }
        boolean verbose= false; 
        String xmlOutputDir= null;
        // Options are matched by prefix, so any argument starting with -v enables debug output,
        // and the last -o value wins. The dsx path is always the last argument, even if it is an
        // option: running with only -v makes "-v" the path, which then fails the file check and
        // exits with status 1.
        for( int aa= 0; aa < args.length; aa++) {
            if( args[aa].startsWith( "-v")) 
                verbose= true;
            if( args[aa].startsWith("-o")) 
                xmlOutputDir= args[aa].substring(2);
        }
       
        // At ERROR level the info progress messages and the Step logs are suppressed, and only
        // errors and fatal messages appear.
        if( verbose) {
            System.out.println("Log level DEBUG.");
            log.setLevel( Level.DEBUG);
        }
        else {
            System.out.println("Log level ERROR.");
            log.setLevel( Level.ERROR);
        }
        if( xmlOutputDir == null)
            System.out.println("Output XML Structure to default location.");
        else
            System.out.println("Output XML Structure to "+ xmlOutputDir);
        System.out.println("+++ START DISASSEMBLING " + args[args.length-1] + " +++");
        disassembleDsxFile ( args[args.length-1]        
                           , xmlOutputDir
                           ); 
        
        // The exit status is 0 whenever disassembly returns, even if some steps logged errors;
        // only the fatal paths inside it exit with status 1.
        System.exit(0);
    }
}
