/*
 * Rebuilds a single zipped DSX export from a directory tree of per-object XML files. main parses
 * the options, optionally applies a site number to the input tree, and calls assembleDsxFile. That
 * method copies the input into a working directory, filtered by manifest.mf when one is requested,
 * and builds a unique-name-to-DB-key map from the object files. A fixed series of passes then
 * rewrites the working copy, and the method unmarshals add-on, library and activity files into
 * DAddOn objects. Every object ends up as an "objects" element under a DSExport root, written as
 * the only zip entry. The static hasError flag and the shared logger tie the steps together:
 * errors are logged and flagged, and the flag decides whether the file is written and the exit
 * code.
 */
package com.talvaria.tools.dsx;

import com.datasweep.compatibility.dsx.ObjectReferenceMappings;
import com.datasweep.plantops.common.dataobjects.DAddOn;
import com.datasweep.plantops.swing.util.UIUtilities;
import com.talvaria.activity.ActivityList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

public class DSXAssembler {  
  
  /**
   * Shared by every method here. main attaches a console appender and sets the level to DEBUG with
   * -v, otherwise ERROR.
   */
  static public Logger log = Logger.getLogger("DSXTool");
  /**
   * Set by any failing step, reset at the start of assembleDsxFile, and read at the end of that
   * method to decide whether the DSX file is written, and by main to choose exit code 1 or 0.
   * Being static, it carries over between calls until the next reset.
   */
  public static boolean hasError = false;
     
  //construct prop with key=object's unique-name, value=dbKey
  private static Properties constructUniqueNameToDBKeyProp(Vector xmlFiles) throws Exception
  {
      // The map is keyed by each file's unique name (from XRefAnalyzer) with the object's DB key
      // as value. Later passes look names up here to turn references back into keys, so every
      // object that can be referenced must be in the list.
      Properties uniqueNameToDBKey = new Properties();
                 
      for (int fileIdx=0; fileIdx<xmlFiles.size(); fileIdx++)
      {
        File xmlFile = (File)xmlFiles.get(fileIdx);
        String objUniqueName = XRefAnalyzer.generateObjectUniqueName(xmlFile);
        Document objJDOMDoc = XML_Handler.loadJDOMDoc(xmlFile.getAbsolutePath());
        Element objRootElement = objJDOMDoc.getRootElement();
        
        String dObjKey = null;
        String objRootElementName = objRootElement.getName();
        // Forms and event sheets keep their key on the nested "dform" element, and library
        // wrappers on the nested "DLibrary" element. Every other object carries it on the root. A
        // wrapper lacking that child makes getChild return null and the call fails, aborting the
        // whole map.
        if (objRootElementName.equals("DFormWrapper") ||
            objRootElementName.equals("DEventSheetWrapper"))
        {
              dObjKey = objRootElement.getChild("dform").getAttributeValue("key"); //$NON-NLS-1$ //$NON-NLS-2$                            
        }
        else if (objRootElementName.equals("DLibraryWrapper"))
        {           
              dObjKey = objRootElement.getChild("DLibrary").getAttributeValue("key"); //$NON-NLS-1$ //$NON-NLS-2$                            
        }
        else
        {
              dObjKey = objRootElement.getAttributeValue("key");
        } 
        
        // The lookup is given the parent directory name, so objects of the same folder are
        // compared. A hit means two files share one key, and the whole map is rejected with an
        // exception that names both files.
        String existingName = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey,xmlFile.getParentFile().getName(), dObjKey);
        if (existingName != null) 
              throw new Exception(existingName + " and " + objUniqueName + " contain the same DB Key ("+ dObjKey+ ")");
        
        // String.valueOf turns a missing key attribute into the text "null", since Properties, as
        // a Hashtable, rejects null values. A second file with the same unique name overwrites the
        // earlier entry.
        uniqueNameToDBKey.put(objUniqueName,String.valueOf(dObjKey));
      }
      
      return uniqueNameToDBKey;
  }   
  
  //Clean working directory, copy content from input dir to the working directory and return working directory
/**************************************************************
 * method : copyInputDirToWorkingDir
 * 
 * Does:    Empties the working directory (or creates it if missing), then copies the
 *          content of the input directory into it. Image attachments are copied without
 *          their file extension, add-on jars and WI attachments are copied unchanged, and
 *          of the other sub-directories only the XML files are copied (only those listed
 *          in the manifest when useManifest is set).
 * Returns: the working directory
 *          May throw an exception if a directory cannot be created
 * Modifies manifest list of objects: copied files are removed from it
 *  @param inputDir input given directory
 *         tempDirAbsPath absolute Path to a Working Directory
 *         manifest list of the files listed in the manifest file
 *         useManifest boolean to use the manifest
 *  @return File the working directory
 */ 
  private static File  copyInputDirToWorkingDir(File inputDir, String tempDirAbsPath, ArrayList manifest, boolean useManifest) throws Exception
  {
      // The working copy is named after the input folder, for example temp dir c:\tmp and input
      // c:\disassembled\myforms_DSX give c:\tmp\myforms_DSX.
      File tempDir = new File(tempDirAbsPath);
      File workingDir = new File(tempDir, inputDir.getName()); 
      
      //Initialize working directory
      if (workingDir.isDirectory())
      {
        // Clearing reaches three levels: top entries, their children and grandchildren. This
        // matches the depth the copy below creates. File.delete removes only empty directories, so
        // each level is emptied before its parent. An entry left behind makes the later mkdir of
        // its sub-directory fail and abort.
        File[] workingDirContent = workingDir.listFiles();
        for (int entryIdx=0; entryIdx<workingDirContent.length; entryIdx++)
        {
          if (workingDirContent[entryIdx].isDirectory())
          {
            File []oldFiles = workingDirContent[entryIdx].listFiles();
            for (int oldIdx=0; oldIdx<oldFiles.length; oldIdx++)
            {
              if (oldFiles[oldIdx].isDirectory())
              {
                File []atFiles = oldFiles[oldIdx].listFiles();
                for (int atIdx=0; atIdx<atFiles.length; atIdx++)
                {
                  atFiles[atIdx].delete();
                }
              }
              
              oldFiles[oldIdx].delete();
            }
          }
          
          workingDirContent[entryIdx].delete();
        }
      }    
      else  //create working directory
      if (!workingDir.mkdirs())
          throw new Exception("Cannot create working directory "+workingDir.getAbsolutePath());
     
      File[] inputDirContent = inputDir.listFiles();
      for (int entryIdx=0; entryIdx<inputDirContent.length; entryIdx++)
      {
        File aFile = inputDirContent[entryIdx];
        if (aFile.isDirectory())
        {
          //create sub-directory in working dir for this sub-directory
          File aSubDirInWorkingDir = new File(workingDir, aFile.getName());
          // mkdir, not mkdirs, is enough because the working directory now exists and is empty.
          if (!aSubDirInWorkingDir.mkdir())
              throw new Exception("Cannot create directory "+aSubDirInWorkingDir.getAbsolutePath());
          
          String dirName = aFile.getName();   
          // Attachment folders and add-on jars are copied whole, and every other sub-directory is
          // treated as a folder of object XML files.
          switch (dirName)
          {
            case "image_attachments":
              File[] imageFiles = aFile.listFiles();
              for (int fileIdx=0; fileIdx<imageFiles.length; fileIdx++)
              {
                String imageFileName = imageFiles[fileIdx].getName();
                // The extension is dropped from image file names; an image of unknown type was
                // written without one and keeps its name.
                String noExtFileName= imageFileName.lastIndexOf('.') < 0 ? imageFileName : imageFileName.substring(0,imageFileName.lastIndexOf('.'));
                // The target keeps everything before the last dot, for example "photo.v2.png"
                // becomes "photo.v2" and "logo" stays "logo".
                com.datasweep.compatibility.ui.File.copy(imageFiles[fileIdx].getAbsolutePath(),
                    				 aSubDirInWorkingDir+Helper.FILE_SEP+noExtFileName);
              }  
              break;
            // Every file in these two folders is copied under its own name, whatever its
            // extension.
            case "addon_jars":
            case "wi_attachments":
              File[] binaryFiles = aFile.listFiles();
                for (int fileIdx=0; fileIdx<binaryFiles.length; fileIdx++)
                  com.datasweep.compatibility.ui.File.copy(binaryFiles[fileIdx].getAbsolutePath(),
                                                                                   aSubDirInWorkingDir + Helper.FILE_SEP + binaryFiles[fileIdx].getName());
              break;
            // In object folders only names ending in ".xml" are copied. With a manifest, a file is
            // copied only when an equal File is in the list. File.equals compares path strings,
            // not canonical paths, so a manifest line must spell the same absolute path as
            // inputDir's listing (case is ignored on Windows).
            default:
              File[] objectFiles = aFile.listFiles();
              for (int fileIdx=0; fileIdx<objectFiles.length; fileIdx++)
              {
                String objFileName = objectFiles[fileIdx].getName();
                // A nested directory is recreated and only its direct .xml children are copied;
                // anything deeper is not followed.
                if (objectFiles[fileIdx].isDirectory()) // nested directory: copy its XML files one level deep
                {
                  File objWorkingDir = new File(aSubDirInWorkingDir + Helper.FILE_SEP + objFileName);
                  if (!objWorkingDir.mkdir())
                    throw new Exception("Cannot create directory "+objectFiles[fileIdx]);
                  
                  File[] objXmlFiles = objectFiles[fileIdx].listFiles();
                  for (int xmlIdx=0; xmlIdx< objXmlFiles.length; xmlIdx++)
                  {
                    if (objXmlFiles[xmlIdx].getName().endsWith(".xml"))
                    {
                      if (useManifest) {
                          if (manifest.contains(objXmlFiles[xmlIdx])) {
                              com.datasweep.compatibility.ui.File.copy(objXmlFiles[xmlIdx].getAbsolutePath(),
                                                 aSubDirInWorkingDir+Helper.FILE_SEP+objFileName+Helper.FILE_SEP+objXmlFiles[xmlIdx].getName());
                              manifest.remove(objXmlFiles[xmlIdx]);
                          }
                      } else
                          com.datasweep.compatibility.ui.File.copy(objXmlFiles[xmlIdx].getAbsolutePath(),
                                                                                                           aSubDirInWorkingDir+Helper.FILE_SEP+
                                                                                                           objFileName+Helper.FILE_SEP+
                                                                                                           objXmlFiles[xmlIdx].getName());
                    }
                  }
                }
                else
                {
                  if (objFileName.endsWith(".xml"))
                  {
                    if (useManifest) {
                        if (manifest.contains(objectFiles[fileIdx])) {                    
                            com.datasweep.compatibility.ui.File.copy(objectFiles[fileIdx].getAbsolutePath(),
                                                                                                           aSubDirInWorkingDir+Helper.FILE_SEP+objectFiles[fileIdx].getName());
                            manifest.remove(objectFiles[fileIdx]);
                        }
                    } else          
                        com.datasweep.compatibility.ui.File.copy(objectFiles[fileIdx].getAbsolutePath(),
                                                                                                           aSubDirInWorkingDir+Helper.FILE_SEP+objectFiles[fileIdx].getName());
                   
                  }
                }
              }
              break;
          }
        }
        else
          com.datasweep.compatibility.ui.File.copy(aFile.getAbsolutePath(),workingDir+Helper.FILE_SEP+aFile.getName());   
      
      }
      return workingDir;
  }
   
  /**
   * Each non-blank line, trimmed, is taken as a path and must name an existing file, or the whole
   * load fails. The reader uses the platform's default charset. A missing manifest.mf throws from
   * FileInputStream before the try, so there is nothing to close then.
   */
  private static void loadManifestFile(String inputDirAbsPath, ArrayList manifestList) throws Exception {
        File manifestFile = new File(inputDirAbsPath + Helper.FILE_SEP + "manifest.mf");
        InputStream ips = new FileInputStream(manifestFile); 
        InputStreamReader ipsReader = new InputStreamReader(ips);
        BufferedReader bfReader = new BufferedReader(ipsReader);
        String line = "";

        // The reader is closed however the loop ends.
        try {
            while ((line = bfReader.readLine()) != null) {
                // ignore empty lines 
                if (line.trim().length()==0)
                    continue;
                File objFile = new File(line.trim());
                if (!objFile.isFile())
                    throw new Exception("ERROR: " + line +" in "+"manifest.mf"+" does not denote an existing file."); 
                
                manifestList.add(objFile);
            }
        } finally {
            bfReader.close();
        }
  }
    
    /**
     * Returns the intended output path even when errors stop the file from being written. Several
     * failures end the JVM with System.exit(1) instead of returning, so callers get no result in
     * those cases.
     */
    public static String assembleDsxFile(String inputDirAbsPath, String outputDirAbsPath, String tempDirAbsPath, String strBuild, boolean useManifest, boolean ignoreError) {
        // Reset here because the flag is static and keeps the value of any earlier call or of
        // main's option checks.
        hasError = false; //reset hasError
        
        File oriInputDir = new File(inputDirAbsPath); 
        // A missing input directory ends the JVM with status 1 before anything is copied.
        if (!oriInputDir.isDirectory())
        {
            log.fatal(inputDirAbsPath + " does not exist. DsxTool exits now.");
            System.exit(1);
        }
        
        // Stays empty without -m; the copy step ignores it then.
        ArrayList manifestedFileNames= new ArrayList();
        
        if (useManifest) {
            try {
                //load information from manifest file to the list
                loadManifestFile(inputDirAbsPath, manifestedFileNames);
            } catch (Exception ex) {
                log.fatal("Cannot load required manifest file from directory " + inputDirAbsPath + ". DsxTool exits now.", ex);
                System.exit(1);
            }             
        }
        
        //working copy of the input directory
        File inputDir = null;
        try {
          // From here on inputDir is the working copy, so all rewriting passes change only copied
          // files and never the input tree.
          inputDir = copyInputDirToWorkingDir(oriInputDir, tempDirAbsPath, manifestedFileNames, useManifest);
        } catch(Exception ex) {
            log.fatal("Cannot copy input data to working directory "+tempDirAbsPath+ ". DsxTool exits now.", ex);
            System.exit(1);
        }
      
        log.info("DSXAssembler assembles XML Structure " + inputDir.getAbsolutePath());
      
        //Make sure outputDir exists
        File outputDir = new File(outputDirAbsPath);
        // The output directory is checked only after the copy, so a wrong output path still costs
        // a full copy before exiting.
        if (!outputDir.exists())
        {
            log.fatal(outputDir + " does not exist. DsxTool exits now.");
            System.exit(1);
        }
        
        //output file
        String outputFileName = outputDirAbsPath + Helper.FILE_SEP + inputDir.getName() + "_" + strBuild +
                                ".dsx";
      
        File outputFile = new File(outputFileName);
        if (outputFile.exists()) {
            //make a backup copy of existing DSX file in output directory 
            Date now = new Date();
            // The backup name uses milliseconds since the epoch, as in myforms_DSX_<millis>.dsx.
            // The rename happens before assembly, so an existing file is moved aside even if this
            // run later writes nothing.
            String backupDsxFileName = outputDirAbsPath + Helper.FILE_SEP + inputDir.getName() + "_" + now.getTime() +
                                       ".dsx";
            File backupDsxFile = new File(backupDsxFileName);
            log.info("assembleDsxFile: Renaming " + outputFile.getAbsolutePath() + " to " + backupDsxFile.getAbsolutePath());
            try {
              // renameTo reports most failures by returning false, not by throwing; the catch
              // handles what it does throw, such as a SecurityException.
              if (!outputFile.renameTo(backupDsxFile)){
                  log.fatal("assembleDsxFile: Cannot rename " + outputFile.getAbsolutePath() + ". DsxTool exits now.");
                  System.exit(1);
              }
            } catch (Exception ex) {
              log.fatal("assembleDsxFile: Cannot rename " + outputFile.getAbsolutePath() + ". DsxTool exits now.");
              System.exit(1);
            }
        }
      
        // Meta info is read from the original input directory, not the working copy.
        String metaInfoAbsPath = inputDirAbsPath + Helper.FILE_SEP + "dsx_meta_info.xml";
        File metaInfoFile = new File(metaInfoAbsPath);
        Document metaInfoDoc = null;
      
        Element dsxRootElem = new Element("DSExport");
        Document dsxDoc = new Document(dsxRootElem);
      
        // When the file exists, its root is detached and renamed "meta-data" so it can join the
        // new document. A JDOM element may have only one parent. If loading failed, metaInfoDoc
        // stays null and the else branch records the error. The meta data is always inserted at
        // index 0, ahead of all objects.
        if (metaInfoFile.exists())
        {
            try {
              metaInfoDoc = XML_Handler.loadJDOMDoc(metaInfoAbsPath);
              log.info(metaInfoDoc.toString());
            }
            catch (Exception ex)
            {   hasError = true;
              log.error("ERROR - Cannot load "+metaInfoAbsPath, ex);
            }
            Element metaInfoRoot = metaInfoDoc != null ? metaInfoDoc.getRootElement() : null;
       
            Element detachedMetaInfoRoot = metaInfoRoot != null ? (Element)metaInfoRoot.detach() : null;
            if (detachedMetaInfoRoot != null) {
              detachedMetaInfoRoot.setName("meta-data");
              dsxRootElem.addContent(0, detachedMetaInfoRoot);
              log.info("detachedMetaInfoRoot " + detachedMetaInfoRoot.toString());
            } else {
              hasError = true;
              log.error("ERROR - metaInfoRootElement is null");
            }
        } else {
            log.info(inputDirAbsPath + " does not contain " + "dsx_meta_info.xml" + " file. Use default values instead.");
            // add default meta-info element
            dsxRootElem.addContent(0, generateDefaultMetaInfo(strBuild));
        }
      
        File[] addOnJarFiles = null;
        File[] addOnXmlFiles = null;
        File[] activitiesXmlFiles = null;
        File[] libraryXmlFiles = null; 
      
        // Sorts the working copy's sub-directories: add-on jars, add-ons, activities and libraries
        // are kept apart, attachments are skipped, and every other directory feeds the list of
        // ordinary object files. Name matching here is case-sensitive.
        Vector files = new Vector(); // this vector array list only include object xml files (exclude xml files of AddOn, Library and activities)
      
        File[] inputDirContent = inputDir.listFiles();
        for (int entryIdx=0; entryIdx<inputDirContent.length; entryIdx++)
        {
            File aSubDir = inputDirContent[entryIdx];
            if (aSubDir.isDirectory()) {
                switch (aSubDir.getName()) 
                {
                    case "addon_jars":
                        addOnJarFiles = aSubDir.listFiles();
                        break;
                    case "AddOn": 
                        addOnXmlFiles = aSubDir.listFiles();
                        break;
                    case "Activities": 
                        activitiesXmlFiles = aSubDir.listFiles();
                        break;
                    case "Libraries": 
                        libraryXmlFiles = aSubDir.listFiles();
                        break;
                    case "image_attachments": 
                    case "wi_attachments": break;
                    default:
                        File[] xmlFiles = aSubDir.listFiles();
                        for (int fileIdx=0; fileIdx<xmlFiles.length; fileIdx++) {
                            // Direct children of a nested directory are added whatever their type;
                            // the copy step placed only .xml files there.
                            if (xmlFiles[fileIdx].isDirectory()) {
                                File[] subFiles = xmlFiles[fileIdx].listFiles();
                                for (int subIdx=0; subIdx<subFiles.length; subIdx++)
                                    files.add(subFiles[subIdx]); //nested directories are only one level deep
                            } else
                                files.add(xmlFiles[fileIdx]);
                        }
                }
            }
        }
      
        //Library and activity xml files are processed as add-on objects
        ArrayList addOn_Lib_Activity_files = new ArrayList();
        // Libraries come first, then activities, then add-ons. This order fixes both the index of
        // each DAddOn below and the order of these objects in the output.
        if (libraryXmlFiles != null) {
            for (int libIdx=0; libIdx<libraryXmlFiles.length; libIdx++) {
              addOn_Lib_Activity_files.add(libraryXmlFiles[libIdx]);
            }
        }
      
        if (activitiesXmlFiles != null) {
            for (int actIdx=0; actIdx<activitiesXmlFiles.length; actIdx++) {
              addOn_Lib_Activity_files.add(activitiesXmlFiles[actIdx]);
            }
        }
      
        if (addOnXmlFiles != null) {
            for (int aoIdx=0; aoIdx<addOnXmlFiles.length; aoIdx++) {
              addOn_Lib_Activity_files.add(addOnXmlFiles[aoIdx]);
            }
        }
      
        // Libraries, activities and add-ons are included so their keys can be resolved.
        Vector allObjectFiles = new Vector(files); // this vector arraylist also includes xml files of Library and activities but does not include files under activitySet
      
        for (int objIdx=0; objIdx<addOn_Lib_Activity_files.size(); objIdx++)
        {
            allObjectFiles.add(addOn_Lib_Activity_files.get(objIdx));
        }
      
        // Any failure, including two files sharing a DB key, ends the JVM with status 1, because
        // every later pass depends on this map.
        Properties uniqueNameToDBKey = null;
        try {
            uniqueNameToDBKey = constructUniqueNameToDBKeyProp(allObjectFiles);
        } catch (Exception ex) {
            log.fatal("Cannot constructUniqueNameToDBKeyProp. DsxTool exits now", ex);
            System.exit(1);
        }
      
        // save the mapping to "unique_name_key.properties" in the working directory
        try {
          // Written into the working copy. A failure here is swallowed; later steps use the map
          // held in memory.
          String propAbsPath = inputDir.getAbsolutePath() + Helper.FILE_SEP + "unique_name_key.properties";
          FileOutputStream propFOS = new FileOutputStream(propAbsPath);
          uniqueNameToDBKey.store(propFOS, oriInputDir.getAbsolutePath()+" record.");
          propFOS.close();
        }
        catch (Exception e) {
        }
     
        // The reverse passes below rewrite files in the working copy in place, replacing unique
        // names with DB keys. They must run before the object files are loaded further down, which
        // read the rewritten files.
        log.info("Reverse Modification Location objects"); 
        nameToKey_OnLocations(inputDir,uniqueNameToDBKey);
      
        log.info("Insert user-usergroup-user element into UserGroup xmlfiles");
        insertUsergroupIntoUsergroupXmlFile(inputDir, uniqueNameToDBKey);
      
        log.info("Reverse Modification Application");
        ApplicationAnalyzer appAnalyzer = new ApplicationAnalyzer(uniqueNameToDBKey);
        appAnalyzer.nameToKey_OnAppDir(inputDir);
      
        log.info("Reverse Modification LabelDataDefinition");
        LabelDataDefinitionHandler labelDataDefinitionHandler= new LabelDataDefinitionHandler(uniqueNameToDBKey);
        labelDataDefinitionHandler.nameToKey_OnDir(inputDir);
      
        log.info("Reverse Modification UDA References");
        reverseUDAModification(inputDir, uniqueNameToDBKey);
      
        log.info("Reverse Modification Parameter");
        ParameterAnalyzer paramAnalyzer = new ParameterAnalyzer(uniqueNameToDBKey);
        paramAnalyzer.nameToKey_OnStructure(inputDir);
      
        log.info("Reverse Modification XRef Reference Fields");
        reverseXRefModification(inputDir, uniqueNameToDBKey);
      
        log.info("Reverse Modification DataDictionaryClass");
        // The same helper is applied to three object types, each given its own directory, element
        // and attribute names.
        XMLHelper.nameToKey_OnDir(inputDir, "DataDictionaryClass", "data-dictionary-elements", "data-dictionary-class-key", uniqueNameToDBKey);
        log.info("Reverse Modification VPVersionConfiguration");
        XMLHelper.nameToKey_OnDir(inputDir, "VPVersionConfiguration", "VPVersionConfigurationItems", "VPVersionConfigurationKey", uniqueNameToDBKey);
        log.info("Reverse Modification FSMConfiguration");
        XMLHelper.nameToKey_OnDir(inputDir, "FSMConfiguration", "FSMConfigurationItems", "FSMKey", uniqueNameToDBKey);
      
        log.info("Reverse Modification FSM related XML files");
        XMLHelper.nameToKey_OnFSMDir(inputDir, uniqueNameToDBKey);
      
        log.info("Reconstruct WorkInstruction XML files");
        Helper.assembleWorkInstructionObjects(inputDir);
      
        log.info("Reconstruct DsImage XML files");
        Helper.assembleDsImageObjects(inputDir);

        DAddOn[] addOnObjects = null;
        if (addOn_Lib_Activity_files != null && addOn_Lib_Activity_files.size()>0) {
          // One slot per library, activity or add-on file. A file that fails to load or unmarshal
          // leaves its slot null, which the marshalling loop skips.
          addOnObjects = new DAddOn[addOn_Lib_Activity_files.size()];
          for (int objIdx=0; objIdx<addOn_Lib_Activity_files.size(); objIdx++)
          {
            File aoXmlFile = (File)addOn_Lib_Activity_files.get(objIdx);
            try {
                Document addOnDoc = XML_Handler.loadJDOMDoc(aoXmlFile.getAbsolutePath());
                org.w3c.dom.Document w3cDAddOnDoc = XML_Handler.jdom_2_w3c(addOnDoc);
                DAddOn dAddOnObj = (DAddOn)XML_Handler.doUnmarshal(DAddOn.class, w3cDAddOnDoc);
                if (dAddOnObj != null){
                  addOnObjects[objIdx] = dAddOnObj; 
        
                  String addOnJarPath = dAddOnObj.getFilePath();
                  // The add-on's file path is matched against the copied jars. When found, the jar
                  // bytes are stored in the object's blob so the DSX carries the jar itself.
                  File matchedJarFile = Helper.findAddOnJar(addOnJarFiles, addOnJarPath);
                  if (matchedJarFile != null)
                  {
                      byte[] jarContent = Helper.loadJarFileToByteArray(matchedJarFile);
                      dAddOnObj.setBlobData(jarContent);
          
                      //add jar to classpath
                      log.info("DSXAssembler addJarToClassPath "+ matchedJarFile.getAbsolutePath());
                      Helper.addJarToClassPath(matchedJarFile);
                  }
                  else if (addOnJarPath != null && addOnJarPath.length()>0)
                  {
                      hasError = true;
                      log.error("ERROR: Add-On "+aoXmlFile.getAbsolutePath()+" does not have equivalent jar file "+addOnJarPath);     
                  }    
                  
                  //record the class name of add-ons of type 1
                  if (dAddOnObj.getType()==Helper.GUI_ACTIVITY){
                      Helper.recordAddOnClassName(dAddOnObj.getClassName());
                  }
                }
                else
                {
                  hasError = true;
                  log.error("ERROR - Cannot unmarshal " + aoXmlFile.getAbsolutePath());
                }
             }
             catch (Exception ex)
             {
                 hasError = true;
                 log.error("ERROR - processing AddOn XML file "+aoXmlFile.getAbsolutePath(),ex);
             }
          }
        }
      
        Helper.updateMapping();
      
        //Marshalling: Convert object to JDOM XML doc
        Namespace xsi = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");  
        // Each object's root element is renamed "objects" and given xsi:type with this prefix plus
        // its former name. For example a root X becomes <objects
        // xsi:type="java:com.datasweep.plantops.common.dataobjects.X">.
        String typePrefix = "java:com.datasweep.plantops.common.dataobjects.";
      
        if (addOnObjects != null) {
          for (int objIdx=0; objIdx<addOnObjects.length; objIdx++)
          {
              try {
                  // A null slot is left by a failed unmarshal, which was logged as an error above.
                  if (addOnObjects[objIdx] == null)
                      continue;
                  Document addOnJDomDoc= XML_Handler.marshalObject(addOnObjects[objIdx]);
                  Element addOnRootElement = addOnJDomDoc.detachRootElement();
                  
                  //add type attribute
                  addOnRootElement.setAttribute("type",typePrefix + addOnRootElement.getName(),xsi);
                  addOnRootElement.setName("objects");
                  dsxDoc.getRootElement().addContent(addOnRootElement);
              } catch (Exception ex){
                  log.error("Exception - DSXAssembler.assembleDsxFile Error on " + addOnObjects[objIdx].getName());
                  hasError = true;
              }
          }
        }
      
        // Specialized handling of ActivitySet files
        // We need to read in all activityset xml files and assemble them before loading to the DSX zip file.
        File activitySetDir = new File(inputDir, "ActivitySet");
        if (activitySetDir.isDirectory())
        {
            File[] activityXMLFiles = activitySetDir.listFiles();
            
            for (int activityIdx=0; activityIdx < activityXMLFiles.length; activityIdx++) {
                File actXMLFile = activityXMLFiles[activityIdx];
                try {
                  // Each file is assembled on its own, and one failure does not stop the rest.
                  // This runs before the loading loop below, which reads object files from the
                  // working copy.
                  ActivitySetHandler.assembleActivitySet(actXMLFile);
                } catch(Exception ex) {
                  hasError = true;
                  log.error("ERROR - ActivitySetHandler.assembleActivitySet file "+actXMLFile.getAbsolutePath(), ex);
                }
            }
        }
        
        // Load all object Xml files to the DSX document
        for (int fileIdx=0; fileIdx<files.size(); fileIdx++)
        {
          File xmlFile = (File)files.get(fileIdx);
          try
          {
            Document dsxObjDoc = null;
            Element dsxObjRootElement = null;
            //load xml file into DataDoc
            log.info("Loading "+xmlFile.getAbsolutePath());
            dsxObjDoc = XML_Handler.loadJDOMDoc(xmlFile.getAbsolutePath());
            // The clone has no parent, so it can be added to the DSX document. The three wrapper
            // types are instead converted from the whole loaded document into their DSX element.
            dsxObjRootElement =(Element)dsxObjDoc.getRootElement().clone();
              
            // Determine the type of the detached element and convert if necessary.
            String rootElemName = dsxObjRootElement.getName();
            if (rootElemName.equals("DFormWrapper"))
              dsxObjRootElement =DFormWrapper.toDSXJDomElement(dsxObjDoc);
            else if (rootElemName.equals("DEventSheetWrapper"))
              dsxObjRootElement =DEventSheetWrapper.toDSXJDomElement(dsxObjDoc);
            else if (rootElemName.equals("DLibraryWrapper"))
              dsxObjRootElement =DLibraryWrapper.toDSXJDomElement(dsxObjDoc);
            
            //add type attribute
            dsxObjRootElement.setAttribute("type",typePrefix + dsxObjRootElement.getName(),xsi);
            dsxObjRootElement.setName("objects");
            dsxDoc.getRootElement().addContent(dsxObjRootElement);
          }
          catch (Exception ex)
          {
              hasError = true;
              log.error("ERROR - processing file "+xmlFile.getAbsolutePath(), ex);
          } 
        }
        
        //if no error or ignoreError=true, write dsx file
        if ((hasError && ignoreError) || (!hasError)) {
          // Write Output document to the zip file
          // The zip is closed also when a write fails.
          try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outputFile)))
          { 
              // The single zip entry is named after the DSX file with ".xml" appended, for example
              // myforms_DSX_456789.dsx.xml.
              String dsxFileName = inputDir.getName()+"_"+strBuild+".dsx";
              zos.putNextEntry(new ZipEntry(dsxFileName+".xml"));
              // The document is encoded as UTF-8 whatever the platform default is.
              OutputStreamWriter writer = new OutputStreamWriter(zos,"UTF-8");
            
              XMLOutputter out = new XMLOutputter();         
              out.output(dsxDoc,writer);
            
              zos.closeEntry();
              zos.close();
            
              log.info("DSXAssembler.assembleDsxFile: Input Dir "+inputDirAbsPath+ " - Output dsx file: " + outputFile.getAbsolutePath());
          }
          catch (Exception ex)
          {
            hasError = true;
            log.error("ERROR - Writing assembled DSX file " + ex.getMessage(), ex);
           }
        } else {
            log.info("DSXAssembler.assembleDsxFile: Input Dir "+inputDirAbsPath+ " encountered error. No DSX file is produced.");
        }
        
        // Returned whether or not the file was written; hasError tells the two apart.
        return outputFileName; //return output file name
  }
  
  /**
   * For each top-level directory not excluded below (names compared without case), XRefAnalyzer
   * supplies the cross-reference rules for that directory type. A null result means the type has
   * none and the directory is skipped. Otherwise each entry in it is rewritten; a failure on one
   * file is logged and the rest continue.
   */
  private static void reverseXRefModification(File xmlStructurDir, Properties uniqueNameToDBKey)
  {
      File[] inputDirContent = xmlStructurDir.listFiles();
      for (int dirIdx=0; dirIdx<inputDirContent.length; dirIdx++)
      {
          File aSubDir = inputDirContent[dirIdx];
          if (aSubDir.isDirectory() &&                                                    //should be a directory
              !aSubDir.getName().equalsIgnoreCase("addon_jars") &&               //not a Add_On_JARs directory
              !aSubDir.getName().equalsIgnoreCase("AddOn") &&// not a Add_On directory
              !aSubDir.getName().equalsIgnoreCase("wi_attachments")  &&      //not a WI_attachments directory
              !aSubDir.getName().equalsIgnoreCase("image_attachments") &&    //not an Image Attachments directory
              !aSubDir.getName().equalsIgnoreCase("LabelDataDefinition") )     //not a LabelDataDefinition directory
          { 
              try 
              {
                  ObjectReferenceMappings.CrossReference[] xRefs = XRefAnalyzer.getCrossRefForDirType(aSubDir);
                  if (xRefs != null)
                  {
                      log.info( "---------- reverseXRefModification on referenced dir " + aSubDir.getName() + " -----------------");
             
                      File[] referreeXMLFiles = aSubDir.listFiles();
                      for (int refIdx=0; refIdx <referreeXMLFiles.length; refIdx++)
                      {
                          try {
                          XRefAnalyzer.reverseUpdateReferrer(referreeXMLFiles[refIdx], xRefs, uniqueNameToDBKey);
                          }
                          catch (Exception exc)
                          { hasError = true;
                              log.error("ERROR - XRefAnalyzer.reverseUpdateReferrer "+referreeXMLFiles[refIdx].getAbsolutePath(), exc);
                          }
                      }
                  }
              }
              catch (Exception ex)
              { hasError = true;
                  log.error("Exception - getCrossRefForDirType for "+aSubDir,ex);
              }  
          }
      }
  }  
  
  /**
   * Runs a fresh UDAAnalyzer, sharing the same key map, on each top-level directory outside the
   * excluded names. Unlike the cross-reference pass, LabelDataDefinition is included here.
   */
  private static void reverseUDAModification(File xmlStructurDir, Properties uniqueNameToDBKey)
  {
      File[] inputDirContent = xmlStructurDir.listFiles();
      for (int dirIdx=0; dirIdx<inputDirContent.length; dirIdx++)
      {
          File aSubDir = inputDirContent[dirIdx];
          if (aSubDir.isDirectory() &&    //should be a directory
              !aSubDir.getName().equalsIgnoreCase("addon_jars") &&        //not a Add_On_JARs directory
              !aSubDir.getName().equalsIgnoreCase("AddOn") &&         //not a Add_On directory
              !aSubDir.getName().equalsIgnoreCase("wi_attachments")  &&        //not a WI_attachments directory
              !aSubDir.getName().equalsIgnoreCase("image_attachments")) { //not an Image Attachments directory
              UDAAnalyzer udaAnalyzer = new UDAAnalyzer(uniqueNameToDBKey);
              udaAnalyzer.nameToKey_On_OwnerDir(aSubDir);
          }
      }
  }
  
  /**
   * Only the Location directory is handled. A parent-location-key holding a unique name is
   * replaced by that name's DB key, and only then is the file saved. The values "-1" and "0" are
   * left as they are. A name missing from the map is logged and flagged, and the file stays
   * unchanged.
   */
  private static void nameToKey_OnLocations(File xmlStructurDir, Properties uniqueNameToDBKey)
  {
      File locationDir = new File(xmlStructurDir, "Location");
      if (locationDir.isDirectory())
      {
          File[] locationXMLFiles = locationDir.listFiles();
          for (int locIdx=0; locIdx<locationXMLFiles.length; locIdx++)
          {
              try 
              {
                  Document locationJDOMDoc = XML_Handler.loadJDOMDoc(locationXMLFiles[locIdx].getAbsolutePath());
                  Element locationRootElement = locationJDOMDoc.getRootElement();
                  Attribute parentLocationKeyAttr = locationRootElement.getAttribute("parent-location-key");
                  if (parentLocationKeyAttr != null)
                  {
                      String uniqueName = parentLocationKeyAttr.getValue();
                      if (uniqueName.equals("-1") || uniqueName.equals("0"))
                          continue;
                          
                      String dbKey = uniqueNameToDBKey.getProperty(uniqueName);
                      if (dbKey == null)
                      { hasError = true;
                          log.error("ERROR: "+locationXMLFiles[locIdx].getAbsolutePath()+" refers to object at parent-location-key" + "="+uniqueName+ " which does not have a DB key."); 
                      }
                      else
                        {
                        parentLocationKeyAttr.setValue(dbKey);
                        XML_Handler.saveJDOMDoc(locationXMLFiles[locIdx].getAbsolutePath(), locationJDOMDoc, "UTF-8");
                      }
                  }
              } catch (Exception ex)
              { hasError = true;
                  log.error("ERROR - nameToKey_OnLocations on file "+locationXMLFiles[locIdx].getAbsolutePath(), ex);
              }
          }
      }
  }
  
  /**
   * Like the location pass, but for the user-key attribute of each user-group-users element. A
   * file is saved once, and only if at least one attribute changed. A load failure is thrown to
   * the caller instead of being logged.
   */
  private static void nameToKey_OnUserGroup(File xmlStructurDir, Properties uniqueNameToDBKey) throws Exception
  {
      File userGroupDir = new File(xmlStructurDir, "UserGroup");
      if (userGroupDir.isDirectory())
      {
          File[] userGroupXMLFiles = userGroupDir.listFiles();
          for (int groupIdx=0; groupIdx<userGroupXMLFiles.length; groupIdx++)
          {
              boolean modified = false;
              
              Document userGroupJDOMDoc = XML_Handler.loadJDOMDoc(userGroupXMLFiles[groupIdx].getAbsolutePath());
              Element userGroupRootElement = userGroupJDOMDoc.getRootElement();
              List userGroupUsersElements = userGroupRootElement.getChildren("user-group-users");
              if (userGroupUsersElements.size()>0)
              {
                  for (int elemIdx=0; elemIdx<userGroupUsersElements.size(); elemIdx++)
                  {
                      Element aUserGroupUsersElement = (Element)userGroupUsersElements.get(elemIdx);
                      String uniqueName = aUserGroupUsersElement.getAttributeValue("user-key");
                      if (uniqueName.equals("-1") || uniqueName.equals("0"))
                          continue;
                          
                      String userKey = uniqueNameToDBKey.getProperty(uniqueName);
                      if (userKey == null)
                      { hasError = true;
                          log.error("ERROR: "+userGroupXMLFiles[groupIdx].getAbsolutePath()+" refers to object at user-group-users[@user-key]=" + uniqueName+ " which does not exist."); 
                      }
                      else
                      {
                          aUserGroupUsersElement.setAttribute("user-key", userKey);
                          modified = true;
                      }
                  }
              }
              
              if (modified)
              {
                  XML_Handler.saveJDOMDoc(userGroupXMLFiles[groupIdx].getAbsolutePath(), userGroupJDOMDoc, "UTF-8");
                  log.info("Modified "+userGroupXMLFiles[groupIdx].getAbsolutePath()+
                                  " path: "+"user-group-users[@user-key]");
              }
          }
      }
  } 
    
  /**
   * Copies each user's user-group-users elements into the UserGroup file whose name matches the
   * group, translating group-key to the DB key on the way. User files are read but never saved.
   */
  private static void insertUsergroupIntoUsergroupXmlFile(File xmlStructurDir, Properties uniqueNameToDBKey)
  {  
        File userDir = new File(xmlStructurDir, "User");
        File userGroupDir = new File(xmlStructurDir, "UserGroup");
        // This is evaluated before any directory check. When there is no UserGroup directory,
        // listFiles returns null and no group file is looked for.
        File [] userGroupXMLFiles = userGroupDir.listFiles();
        if(userDir.isDirectory())
        {
           File[] userXMLFiles = userDir.listFiles();
           for (int userIdx =0; userIdx<userXMLFiles.length; userIdx++)
           {
               try
               {
                   Document userJDOMDoc = XML_Handler.loadJDOMDoc(userXMLFiles[userIdx].getAbsolutePath());
                   Element userRootElement = userJDOMDoc.getRootElement();
                   List userUsersElements = userRootElement.getChildren("user-group-users");
                   if(userUsersElements.size()>0)
                   {
                       for(int elemIdx=0; elemIdx<userUsersElements.size();elemIdx++)
                       {
                           Element aUserElement = (Element)userUsersElements.get(elemIdx);
                           aUserElement.cloneContent();
                           // The clone has no parent, so it can be attached to the group document
                           // without touching the user document.
                           Element membershipCopy = (Element)aUserElement.clone();
                           String userGroupName = aUserElement.getAttributeValue("group-key");
                           // The "UserGroup-" of the unique name in group-key is dropped to form
                           // the group file name, and the match ignores case. A DB key (of a
                           // group that is not in the tree) is kept whole and matches no file.
                           String userGroupXmlName = userGroupName.substring(userGroupName.indexOf('-') + 1) + ".xml";
                           log.info("This is the userGroup xml file name: " + userGroupXmlName);
                           // The loop condition's null test covers a missing UserGroup directory;
                           // every group file is compared, so one membership can touch at most the
                           // files matching its name.
                           for(int groupFileIdx=0; userGroupXMLFiles != null && groupFileIdx<userGroupXMLFiles.length; groupFileIdx++)
                           {
                               boolean modified = false;
                               String name = userGroupXMLFiles[groupFileIdx].getName();
                               if(userGroupXmlName.equalsIgnoreCase(name))
                               {
				  // The group file is loaded and saved once per membership. When several users
				  // belong to the same group, each load sees the elements saved by earlier ones,
				  // so all of them end up in the file.
				  Document userGroupJDOMDoc = XML_Handler.loadJDOMDoc(userGroupXMLFiles[groupFileIdx].getAbsolutePath());
                                  Element userGroupRootElement = userGroupJDOMDoc.getRootElement();
                                  String uniqueName = membershipCopy.getAttributeValue("group-key");
                                  if(uniqueName != null)
                                  {
                                      // A unique name missing from the map gives null from
                                      // getProperty, which is passed to setAttribute as is.
                                      String dbGroupKey = uniqueNameToDBKey.getProperty(uniqueName);
                                      membershipCopy.setAttribute("group-key", dbGroupKey);
				  }
                                  userGroupRootElement.addContent(membershipCopy);
                                  XML_Handler.saveJDOMDoc(userGroupXMLFiles[groupFileIdx].getAbsolutePath(), userGroupJDOMDoc, "UTF-8");
                               }
                           }
                       }
                   }
                }catch(Exception ex)
                {
                     // An error stops the remaining memberships of this one user file only; the
                     // loop goes on with the next user file.
                     log.error("ERROR - insertUsergroupIntoUsergroupXmlFile "+userXMLFiles[userIdx].getAbsolutePath(), ex);
                     hasError = true;
               }
                            
            
           }
        }
   }


  /**
   * Used when dsx_meta_info.xml is absent: fixed schema version attributes and release text, an
   * empty description, the current time in Date.toString form, a fixed database URL value, and the
   * given build number.
   */
  private static Element generateDefaultMetaInfo(String buildNumber){
      Element metaDataElement = new Element("meta-data");
      metaDataElement.setAttribute("db-schema-minor-version", "08");
      metaDataElement.setAttribute("db-schema-major-version", "81");
      Element releaseElement = new Element("release").addContent("8.1");
      metaDataElement.addContent(releaseElement);
      Element descriptionElement = new Element("description");
      metaDataElement.addContent(descriptionElement);
      Element dateTimeElement = new Element("date-time").addContent(Calendar.getInstance().getTime().toString()); 
      metaDataElement.addContent(dateTimeElement);
      Element uRLElement = new Element("db-database-uRL").addContent("active");
      metaDataElement.addContent(uRLElement);
      Element buildElement = new Element("build").addContent(buildNumber);
      metaDataElement.addContent(buildElement);
      return metaDataElement;
  }

  public static void main(String args[])
  {
      UIUtilities.setDatasweepPlasticTheme();
	  
	  // define log appender
      SimpleLayout layout = new SimpleLayout();
      ConsoleAppender appender = new ConsoleAppender(layout);
      log.addAppender(appender);
      
      // With fewer than two arguments, or "-help" as the first, the usage text is printed and the
      // JVM exits with status 0.
      if (args.length < 2 || args[0].equalsIgnoreCase("-help"))
      {
	      System.out.println("Usage:\n java -cp *;lib\\* com.talvaria.tools.dsx.DSXAssembler [option...] \n  <Absolute Path to XML Structure> <Absolute Path to Directory to store assembled DSX file> \n" +
                             "Options: \n\n-v               Set DEBUG log level. Messages are displayed on the console. (Default is ERROR level)\n" + 
	                         "-m               Use manifest.mf (the manifest file is not used by default.)\n"+
                             "-t<Temp Dir>     Absolute Path to a Working Directory (java.io.tmpdir is used by default.)\n" +
                             "-s<Site Number>  Update XML files with the new site-number.\n" +
                             "-b<Build Number> Appended to the name of the generated DSX file.\n" +
                             "\nNote: \n  1. The two required arguments must be in the specified order." +
                             "\n  2. No space between option flag and value.\n" +
                             "Example:\n" +
                             "java -cp *;lib\\* com.talvaria.tools.dsx.DSXAssembler -v -m -s123456 -b456789 -tc:\\mytempdir c:\\disassembled\\myforms_DSX c:\\assembled "
                            );
          System.exit(0);		  
      }
      
      boolean verbose = false;
      boolean useManifest = false;
      boolean ignoreError = false;
      String siteNumber = null;
      String buildStr = "";
      String tempDirAbsPath = null;
      // Every argument, including the two trailing paths, is tested against every prefix, and an
      // argument matching none is ignored. A value follows its flag with no space, for example
      // "-tc:\mytempdir" gives "c:\mytempdir".
      for(int argIdx = 0; argIdx < args.length; argIdx++) {
        if(args[argIdx].startsWith("-v"))
          verbose = true;
        
        if(args[argIdx].startsWith("-s")) {
           // The value must parse as an int, so "-s123456" passes while "-s12a" or one too large
           // for an int ends the JVM with status 1.
           siteNumber = args[argIdx].substring(2);
           try {
             Integer.valueOf(siteNumber);
           } catch (Exception e) {
             log.error("Please input correct site number. The site number should be Integer");
             hasError = true;
             System.exit(1);
           }
         }
        //when true, it loads manifest.mf and use its content to determine of files to be converted
        if (args[argIdx].startsWith("-m"))
          useManifest = true;
        
        if (args[argIdx].startsWith("-i"))
          ignoreError = true;
        
        if(args[argIdx].startsWith("-b")) //build number: appended to the name of DSX file
          buildStr = args[argIdx].substring(2);
        
        if(args[argIdx].startsWith("-t"))
          tempDirAbsPath = args[argIdx].substring(2);
        
        // Each -a value is passed to ActivityList, so several -a arguments register several
        // entries.
        if (args[argIdx].startsWith("-a"))
          ActivityList.addActivityControl(args[argIdx].substring(2));
      }
      
      // The level is set only after all options are read, so -v takes effect wherever it appears.
      if(verbose){
        System.out.println("Log level DEBUG.");
        log.setLevel(Level.DEBUG);
      } else {
        System.out.println("Log level ERROR.");
        log.setLevel(Level.ERROR);
      }
      
      //Determine output directory - which should be the last argument
      String outputDirAbsPath = args[args.length- 1];
      //Input directory - which should be the second to last argument
      String inputDirAbsPath = args[args.length - 2]; 
      
      // Without -t the working copy goes under Helper.TEMP_DIR.
      if (tempDirAbsPath == null)
        tempDirAbsPath = Helper.TEMP_DIR;
        
      // The site number is applied to the original input path, before assembleDsxFile makes its
      // working copy. Any failure ends the JVM with status 1.
      if (siteNumber!= null) {
          try { 
              XRefAnalyzer.setSiteNumber(inputDirAbsPath, siteNumber);       
          } catch(Exception ex){
              ex.printStackTrace();
              hasError = true;
              log.error("Exception - Setting Site Number: ", ex);
              System.exit(1);
          }
      }
      
      assembleDsxFile(inputDirAbsPath, outputDirAbsPath, tempDirAbsPath, buildStr, useManifest, ignoreError);
      // Exit status 1 reports any error, even when -i let the DSX file be written anyway.
      if (hasError)
          System.exit(1);
      else
          System.exit(0);
  }
}
