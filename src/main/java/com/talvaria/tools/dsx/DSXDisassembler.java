/*
 * Unpacks a DSX export file into a tree of XML files, one per exported object, grouped in
 * subdirectories named after each object's type. disassembleDsxFile reads the export and writes
 * its metadata and add-on jars first. It then refreshes the Helper mapping and, for each object,
 * picks a subdirectory and asks getExportObjects for the object to write and the file path to
 * write it to. While writing, it fills a Properties map from each file's unique name to the
 * object's database key. Later passes hand that map to analyzers and to the key-to-name methods
 * here, which rewrite numeric keys in the written XML into unique names. main parses command-line
 * flags, sets the log level and runs a single disassembly.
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
import com.datasweep.plantops.common.dataobjects.DForm;
import com.datasweep.plantops.common.dataobjects.DGeneric;
import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.datasweep.plantops.common.dataobjects.DLabelDesign;
import com.datasweep.plantops.common.dataobjects.DLibrary;
import com.datasweep.plantops.common.dataobjects.DLocale;
import com.datasweep.plantops.common.dataobjects.DPart;
import com.datasweep.plantops.common.dataobjects.DProcessBom;
import com.datasweep.plantops.common.dataobjects.DReportDataDefinition;
import com.datasweep.plantops.common.dataobjects.DUser;
import com.datasweep.plantops.common.dataobjects.DUserGroup;
import com.datasweep.plantops.common.dataobjects.DWorkInstruction;
import com.datasweep.plantops.swing.util.UIUtilities;
import com.talvaria.activity.ActivityList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Holds only static members; the logger is the only shared state, and main sets its level before
 * any disassembly runs.
 */
public class DSXDisassembler {

    /** Log4J Logger instance for this class. */
    public static Logger log = Logger.getLogger("DSXTool");

    /**
     * Subroutine of <code>disassembleDsxFile</code> to decide what to be output
     * and where to be put.
     */
    private static Object[] getExportObjects(DKeyed dsxObject, String dirAbsPath) {
        // getExportObjects returns a two-element array: index 0 is the object to serialize, index
        // 1 is the absolute output path or null. dObject starts as the input itself, and only the
        // DForm and DLibrary branches replace it, so every other type is written as the raw
        // exported object.
        Object dObject = dsxObject;
        // Stays null when no branch manages to build a path; the caller treats a null path as a
        // signal to skip the object.
        String xmlAbsPath = null;

        // An exception thrown anywhere in this chain is logged by the catch at its end; a path
        // already assigned before the throw is kept.
        try {
            // Forms and libraries get their file name from correctFileName with null as the second
            // argument, and no '.xml' is appended here, unlike the key-based branches below.
            if (dsxObject instanceof DForm) {
                xmlAbsPath = dirAbsPath + Helper.FILE_SEP +
                     Helper.correctFileName(dsxObject.getName(), null);

                // Form type 1: editor form, type 3: event sheet
                if (((DForm) dsxObject).getType() == 1) {
                    // If wrapping fails, dObject remains the raw DForm, and it is still written to
                    // the same path.
                    try {
                        dObject = DFormWrapper.getDFormWrapper(dsxObject);
                    } catch (Exception ex) {
                        log.error("Exception - Cannot deserialize DForm blob data " + xmlAbsPath, ex);
                    }
                } else if (((DForm) dsxObject).getType() == 3) {
                    // Same fallback as type 1: a failed wrap leaves the raw DForm to be written.
                    // Forms of any other type are never wrapped.
                    try {
                        dObject = DEventSheetWrapper.getEventSheetWrapper(dsxObject);
                    } catch (Exception ex) {
                        log.error("Exception - Cannot deserialize DForm blob data " + xmlAbsPath, ex);
                    }
                }

            } else if (dsxObject instanceof DLibrary) {
                xmlAbsPath = dirAbsPath + Helper.FILE_SEP +
                             Helper.correctFileName(dsxObject.getName(), null);
                // The path is assigned before the wrapper call, so if the wrapper throws, the
                // outer catch logs it and the raw DLibrary is written at that path.
                dObject = DLibraryWrapper.getDLibraryWrapper(dsxObject);

            } else if (dsxObject instanceof DBom) {
                // BOM files are named <bomName>_<revision>.xml, for example BOM A at revision 2
                // gives A_2.xml; neither part goes through correctFileName.
                xmlAbsPath = dirAbsPath + Helper.FILE_SEP +
                    ( (DBom) dsxObject).getBomName() + "_" +
                    ( (DBom) dsxObject).getRevision() + ".xml";

            } else if (dsxObject instanceof DPart) {
                // Only the revision passes through replaceSlashCharacter before forming
                // <partNumber>_<revision>.xml; the part number is used as it is.
                String partRevision = ( (DPart) dsxObject).getPartRevision();
                partRevision = Helper.replaceSlashCharacter(partRevision);
                xmlAbsPath = dirAbsPath + Helper.FILE_SEP +
                    ( (DPart) dsxObject).getPartNumber() + "_" +
                    partRevision + ".xml";

            } else if (dsxObject instanceof DReportDataDefinition) {

                String rddName;
                // Report data definitions are named after their definition name alone, with no
                // revision in the file name.
                rddName = ((DReportDataDefinition) dsxObject).getReportDataDefinitionName();

                xmlAbsPath = dirAbsPath + Helper.FILE_SEP + rddName + ".xml";

            } else if (dsxObject instanceof DProcessBom) {
                // Same <bomName>_<revision>.xml pattern as DBom.
                xmlAbsPath = dirAbsPath + Helper.FILE_SEP +
                    ( (DProcessBom) dsxObject).getBomName() + "_" +
                    ( (DProcessBom) dsxObject).getRevision() + ".xml";

            } else if (dsxObject instanceof DLabelDesign) {
                // Label designs use <labelDesignName>_<labelDesignRevision>.xml.
                xmlAbsPath = dirAbsPath + Helper.FILE_SEP +
                    ( (DLabelDesign) dsxObject).getLabelDesignName() + "_" +
                    ( (DLabelDesign) dsxObject).getLabelDesignRevision() +
                    ".xml";

            } else if (dsxObject instanceof DLocale){

                // The locale name is transformed by Helper before use, so the file name need not
                // equal the locale name.
                String localeName = dsxObject.getName();

                //Change locale name into the file name used for the disassembled locale
                String modifiedLocaleName = Helper.changeLocaleNameOnDisassemble(localeName);
                xmlAbsPath = dirAbsPath + Helper.FILE_SEP + modifiedLocaleName + ".xml";

            } else {
                // Every other type uses its generic name. If correctFileName throws, the message
                // depends on whether the name was null, and the path stays null so the object is
                // skipped.
                String objName = dsxObject.getName();
                try {
                    xmlAbsPath = dirAbsPath + Helper.FILE_SEP +
                              Helper.correctFileName(objName, null);
                } catch (Exception ex) {
                    if (objName == null) {
                        log.info("**** Object with NULL name " + dsxObject.getClass().getName() + " ****");
                    } else {
                        log.error("Exception - Object " + dsxObject.getKey() + " has NULL name.", ex);
                    }
                }
            }

        } catch (Exception ex) {
            log.error("Exception", ex);
        }

        // Comparing canonical paths catches names whose '..' segments or separators would land the
        // file outside the type directory. Such objects, and any whose path cannot be resolved,
        // get a null path and are not written.
        if (xmlAbsPath != null) {
            try {
                if (!isInsideDirectory(new File(dirAbsPath), new File(xmlAbsPath))) {
                    log.error("Output path " + xmlAbsPath + " of object " + dsxObject.getKey() +
                              " is outside directory " + dirAbsPath);
                    xmlAbsPath = null;
                }
            } catch (IOException ex) {
                log.error("Cannot resolve output path " + xmlAbsPath, ex);
                xmlAbsPath = null;
            }
        }

        // The caller reads element 0 as the object and element 1 as the path string.
        Object [] retObjects = new Object[2];
        retObjects[0] = dObject;
        retObjects[1] = xmlAbsPath;

        return retObjects;
    }

    /**
     * Returns whether the given file lies within the given directory.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // Canonical paths resolve '.' and '..' segments, and on most platforms symbolic links too,
        // so the comparison is made on resolved locations.
        String basePath = dir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // The directory itself does not count as inside, because its canonical path lacks the
        // trailing separator added to basePath.
        return file.getCanonicalPath().startsWith(basePath);
    }



    /**
     * Writes out an XML file for each DKeyed that is exported and, if
     * requested, a file (manifest.mf) that lists the location of all the
     * files exported from the given DSX file.
     *
     * @param dsxAbsPath the absolute path to the input DSX file.
     * @param outputDirAbsPath the absolute path to the directory where the
     *  XML output is to be stored. If this parameter is set to null, the
     *  XML output is stored in a subdirectory <input DSX>_DSX under the
     *  same directory where the input DSX file is located.
     * @param createManifest whether the manifest file is written.
     * @return Properties of pair [XML, DBKey].
     */
    public static Properties disassembleDsxFile(String dsxAbsPath, String outputDirAbsPath, boolean createManifest) {

        // Assigned only after the add-on pass; the paths that end the process never reach the
        // return.
        Properties uniqueNameToDBKey = null;
        // A missing path ends the JVM with status 1 rather than returning or throwing.
        if (dsxAbsPath == null) {
            log.fatal("User must provide absolute path to the dsx file. DsxTool exits now.");
            System.exit(1);
        }

        // Gathers the absolute path of each object that received an output path, one per line, for
        // the manifest.
        StringBuffer buffer = new StringBuffer();
        DSExport dsExportObj = null;
        DSExportMetaData dsExportMetadataObj = null;

        File dsxFile = new File(dsxAbsPath);
        File outputDir = null;

        // These paths are set only in the branch where the input is a regular file, since the
        // other branch exits.
        String addOnJarDirAbsPath = null;
        // Image and Work Instruction attachments
        String wiAttachmentAbsPath = null;
        String imageAttachmentAbsPath = null;

        // isFile is false both for a missing path and for a directory, so either case ends the
        // process.
        if (dsxFile.isFile()) {
            //If dsxAbsPath is a valid file
            if (outputDirAbsPath == null) {
                // The directory name is the input name with '.dsx' replaced by '_DSX', so
                // orders.dsx becomes orders_DSX. The match is a case-sensitive regex and replaces
                // every occurrence in the name.
                outputDir = new File(dsxFile.getParent() + Helper.FILE_SEP +
                                     dsxFile.getName().replaceAll("\\.dsx",
                        "_DSX"));
            } else {
                // With -o, the same directory name is created under the given directory instead of
                // beside the input file.
                outputDir = new File(outputDirAbsPath + Helper.FILE_SEP +
                                     dsxFile.getName().replaceAll("\\.dsx",
                        "_DSX"));
            }
            // An existing output directory is reused, so files from an earlier run whose names are
            // not produced again stay in place.
            outputDir.mkdirs();
            log.info("DSXAssembler.disassembleDsxFile " + dsxAbsPath + " to " +
                           outputDir.getAbsolutePath() + " directory.");

            // Add-on jars get their own directory, created here before the add-on pass writes into
            // it.
            addOnJarDirAbsPath = outputDir.getAbsolutePath() + Helper.FILE_SEP +
                "addon_jars";

            File addOnJarDir = new File(addOnJarDirAbsPath);
            if (!addOnJarDir.exists()) {
                // mkdir creates only the last level, which works because outputDir was created
                // just above.
                boolean status = addOnJarDir.mkdir();
                if (!status) {
                    log.fatal("Cannot create directory " + addOnJarDirAbsPath +
                               ". DsxTool exits now.");
                    System.exit(1);
                }
            }

            // Generate the path to Work Instruction and Image Attachments
            wiAttachmentAbsPath =
                outputDir.getAbsolutePath() + Helper.FILE_SEP +
                "wi_attachments";
            // These attachment paths are only handed to the Helper methods in the main loop; this
            // method does not create them.
            imageAttachmentAbsPath =
                outputDir.getAbsolutePath() + Helper.FILE_SEP +
                "image_attachments";

        } else {
            log.fatal("File " + dsxAbsPath + " does not exist. DsxTool exits now.");
            System.exit(1);
        }
        try {
            // A read failure exits, so dsExportObj is non-null from here on.
            dsExportObj = DSXUtilities.readObjectsFromFile(dsxFile);
            dsExportMetadataObj = dsExportObj.getMetaData();
        } catch (Exception exc) {
            log.fatal("The file (" + dsxFile.getAbsolutePath() + ") could not be read",
                          exc);
            System.exit(1);
        }

        DKeyed[] dsxObjects = dsExportObj.getObjects();
        // Metadata goes to a fixed name at the top of the output directory, outside any type
        // subdirectory.
        String metaPath = outputDir.getAbsolutePath() + Helper.FILE_SEP + "dsx_meta_info.xml";
        try {
            XML_Handler.writeObjectToXMLFile(dsExportMetadataObj, metaPath);
        } catch (Exception ex) {
            // A failed metadata write is logged as an error and does not stop the disassembly.
            log.error("Cannot write " + metaPath, ex);
        }


        //Write AddOns to the addon_jars dir before updating the mapping
        for (int i = 0; i < dsxObjects.length; i++) {
            // Only add-ons are handled in this pass; every object, add-ons included, is visited
            // again in the main loop.
            if (dsxObjects[i] instanceof DAddOn) {
                try {
                    // A failed add-on is logged and the pass moves on; the add-on's own XML is
                    // still written later in the main loop.
                    Helper.disAssembleAddOnObject( (DAddOn) dsxObjects[i], addOnJarDirAbsPath);
                } catch (Exception ex) {
                    log.error("Cannot disAssembleAddOnObject " + ((DAddOn)dsxObjects[i]).getName(), ex);
                }
            }
        }

        Helper.updateMapping();

        // Filled only by the main loop; the passes after it read the map to turn keys back into
        // unique names.
        uniqueNameToDBKey = new Properties();

        for (int j = 0; j < dsxObjects.length; j++) {

            // The simple part of this class name becomes the subdirectory, e.g. a type named
            // a.b.Location yields Location, the name keyToName_OnLocations looks for later.
            String className = ImportUtility.getType(dsxObjects[j]).getName();
            String subDirName = "";

            // An add-on whose type matches none of the three constants keeps an empty subDirName.
            // Its subdirectory then resolves to outputDir itself, which isInsideDirectory rejects,
            // so such an add-on is logged and skipped.
            if (dsxObjects[j] instanceof DAddOn) {
                DAddOn addOn = (DAddOn) dsxObjects[j];
                int type = addOn.getType();
                // AddOn types 1 and 2 are activities, type 3 is a library
                if ((type == Helper.GUI_ACTIVITY) || (type == Helper.NON_GUI_ACTIVITY)) {
                    subDirName = "Activities";

                } else if (type == Helper.LIBRARY) {
                    subDirName = "Libraries";
                }

            } else if (dsxObjects[j] instanceof DATRow) {

                //DATRow objects are put under the main ATRow directory,
                //classified according to their DATDefinition.

                //Get DATDefinition corresponding to the DATRow
                String atdName = "";
                // Each row scans the whole export for the object whose key equals its definition
                // key, so the definition must be in the same export. If none is found, atdName
                // stays empty and the row goes directly into its type directory.
                for (int k = 0; k < dsxObjects.length; k++) {
                    if(((DATRow) dsxObjects[j]).getAtDefinitionKey() == dsxObjects[k].getKey()) {
                        atdName = dsxObjects[k].getName();
                        break;
                    }
                }
                // For example, a row whose definition is named Shift is written under <simple type
                // name>/Shift.
                subDirName = className.substring(className.lastIndexOf('.') + 1) + Helper.FILE_SEP + atdName;

            } else {
                subDirName = className.substring(className.lastIndexOf('.') + 1);
            }

            log.info("Writing " + dsxObjects[j].getClass().getName() + " to: " +
                           subDirName);

            // subDirName can hold a definition name taken from the export, so the directory is
            // checked against outputDir before it is created.
            File subDir = new File(outputDir.getAbsolutePath() + Helper.FILE_SEP +
                 subDirName);

            boolean subDirInside;
            try {
                // A path that cannot be resolved counts as outside, so the object is skipped
                // rather than written to an unverified location.
                subDirInside = isInsideDirectory(outputDir, subDir);
            } catch (IOException ex) {
                subDirInside = false;
            }
            if (!subDirInside) {
                log.error("Directory " + subDirName + " is outside " + outputDir.getAbsolutePath() +
                          ". Object " + dsxObjects[j].getKey() + " is not written.");
                continue;
            }

            // isDirectory is tested first because mkdirs returns false when nothing needed
            // creating. A real failure ends the process even though earlier objects are already on
            // disk.
            if ( (!subDir.isDirectory() && !subDir.mkdirs())) {
                log.fatal("Cannot create directory " + subDirName);
                System.exit(1);
            }

            // The key is read from the exported object, not from a wrapper that may have replaced
            // it.
            long objDbKey = dsxObjects[j].getKey();
            // The object is placed inside the type subdirectory, and a DForm or DLibrary may come
            // back as a wrapper.
            Object [] dataObjects = getExportObjects(dsxObjects[j], subDir.getAbsolutePath());
            String xmlFileAbsPath = (String)dataObjects[1];

            // A null path covers naming failures and paths outside subDir; the object is neither
            // written nor recorded in the map.
            if (xmlFileAbsPath == null) {
                log.error("No output path for object " + objDbKey + ". Object is not written.");
                continue;
            }

            log.info("Writing " + dataObjects[0].getClass().getName() + " to " + xmlFileAbsPath);

            File xmlFile = new File(xmlFileAbsPath);
            // The unique name is derived from the output file, not the object, and the key is
            // stored as a decimal string. If two objects yield the same unique name, only the
            // later key remains, since put replaces the earlier value.
            String objUniqueName = XRefAnalyzer.generateObjectUniqueName(xmlFile);
            uniqueNameToDBKey.put(objUniqueName, String.valueOf(objDbKey));

            // These five types are written through XMLPersistence to a stream, while every other
            // type goes through XML_Handler.
            if (dataObjects[0] instanceof DPart ||
                dataObjects[0] instanceof DUser ||
                dataObjects[0] instanceof DUserGroup ||
                dataObjects[0] instanceof DDataDictionaryClass ||
                dataObjects[0] instanceof DDataDictionaryElement) {

                FileOutputStream fos = null;
                try {
                    // If the stream cannot be opened, the error is logged and fos stays null.
                    fos = new FileOutputStream(xmlFileAbsPath);
                    XMLPersistence.writeObject( dataObjects[0], fos);
                } catch (Exception ex) {
                    log.error("XMLPersistence.writeObject to " + xmlFileAbsPath, ex);
                }
                try {
                    // Closing is attempted whether or not the write succeeded, and any error while
                    // closing is ignored.
                    fos.close();
                } catch (Exception ex1) {}

            } else if (dataObjects[0] instanceof DActivitySet) {
                try {
                    // The set's XML is written before disassembleActivitySet, which receives the
                    // same path. An exception from either call is reported under the write
                    // message.
                    XML_Handler.writeObjectToXMLFile(dataObjects[0], xmlFileAbsPath);
                    //Activity Set disassembly: place java activities in A&S to
                    //Activities directory
                    ActivitySetHandler.disassembleActivitySet((DActivitySet) dataObjects[0], xmlFileAbsPath);
                } catch (Exception ex) {
                    log.error("XML_Handler.writeObjectToXMLFile to " + xmlFileAbsPath, ex);
                }

            } else if (dataObjects[0] instanceof DWorkInstruction) {

                //Handle, if any, host file attachments in the work instruction.
                try {
                    // Attachments are extracted before the XML is written, and a failure here does
                    // not prevent the XML write that follows.
                    Helper.disassembleWorkInstruction((DWorkInstruction) dataObjects[0], wiAttachmentAbsPath);
                } catch (Exception ex) {
                    log.error("Helper.disassembleWorkInstruction " + xmlFileAbsPath, ex);
                }

                try {
                    XML_Handler.writeObjectToXMLFile(dataObjects[0], xmlFileAbsPath);
                } catch (Exception ex) {
                    log.error("XML_Handler.writeObjectToXMLFile " + xmlFileAbsPath, ex);
                }

            } else if (dataObjects[0] instanceof DGeneric) {

                //Handle Image Attachment inside DsImage
                try {
                    // Same order as for work instructions: image attachments are extracted first,
                    // and their failure does not block writing the XML.
                    Helper.disassembleDsImage((DGeneric) dataObjects[0], imageAttachmentAbsPath);
                } catch (Exception ex) {
                    log.error("Helper.disassembleDsImage " + xmlFileAbsPath, ex);
                }

                try {
                    XML_Handler.writeObjectToXMLFile(dataObjects[0], xmlFileAbsPath);
                } catch (Exception ex) {
                    log.error("XML_Handler.writeObjectToXMLFile " + xmlFileAbsPath, ex);
                }

            } else {
                try {
                    // All remaining types, including wrappers, add-ons and rows, are written by
                    // XML_Handler.
                    XML_Handler.writeObjectToXMLFile(dataObjects[0], xmlFileAbsPath);
                } catch (Exception ex) {
                    log.error("XML_Handler.writeObjectToXMLFile " + xmlFileAbsPath, ex);
                }
            }

            // The path is recorded even if the write above failed, so the manifest lists every
            // object that received a path, not only those written.
            buffer = buffer.append(xmlFileAbsPath + "\n");
        }

        //Write manifest file if user specify to do so
        if (createManifest) {
            try {
                File manifestFile = new File(outputDir, "manifest.mf");
                // The manifest is opened in append mode, so running twice into the same directory
                // lists files again rather than replacing the list; it is closed also when the
                // write fails.
                try (FileOutputStream fos = new FileOutputStream(manifestFile, true)) {
                    // getBytes uses the platform default charset, so non-ASCII paths are encoded
                    // according to the machine running the tool.
                    fos.write(buffer.toString().getBytes());
                    fos.flush();
                }
            } catch (Exception ex) {
                log.error("Exception - Creating manifest file.", ex);
            }
        }


        // Each pass below runs in its own try block, so a failing pass is logged and the rest
        // still run. All of them rewrite files already on disk using the map, so they must come
        // after the main loop.
        try {
            log.info("Updating UDA Definitions");
            // The analyzer receives the whole name-to-key map and then walks the output directory
            // for the files it handles.
            UDAAnalyzer udaAnalyzer = new UDAAnalyzer(uniqueNameToDBKey);
            udaAnalyzer.keyToName_OnUDA_Dir(outputDir);
        } catch (Exception ex) {
            log.error("Exception - Updating UDA Definitions", ex);
        }


        try {
            log.info("Updating Parameter");
            ParameterAnalyzer paramAnalyzer = new ParameterAnalyzer(uniqueNameToDBKey);
            paramAnalyzer.keyToName_OnStructure(outputDir);
        } catch (Exception ex) {
            log.error("Exception - Updating Parameter", ex);
        }


        try {
            log.info("Updating Application");
            ApplicationAnalyzer appAnalyzer = new ApplicationAnalyzer(uniqueNameToDBKey);
            appAnalyzer.keyToName_OnAppDir(outputDir);
        } catch (Exception ex) {
            log.error("Exception - Updating Application", ex);
        }

        try {
            log.info("Updating LabelDataDefinition");
            LabelDataDefinitionHandler labelDataDefinitionHandler = new LabelDataDefinitionHandler(uniqueNameToDBKey);
            labelDataDefinitionHandler.keyToName_OnDir(outputDir);
        } catch (Exception ex) {
            log.error("Exception - Updating LabelDataDefinition", ex);
        }

        try {
            log.info("Updating DataDictionaryClass");
            // Judging by the log message below, the second and third names are the element and the
            // attribute that hold the key, here
            // data-dictionary-elements[@data-dictionary-class-key].
            XMLHelper.keyToName_OnDir(outputDir, "DataDictionaryClass",
                                                 "data-dictionary-elements",
                                                 "data-dictionary-class-key",
                                                 "DataDictionaryClass",

                                                 uniqueNameToDBKey);
        } catch (Exception ex) {
            log.error("Exception updating cross-reference data-dictionary-elements[@data-dictionary-class-key] for DataDictionaryClass", ex);
        }

        try {
            log.info("Updating VPVersionConfiguration");
            XMLHelper.keyToName_OnDir(outputDir,
                                                 "VPVersionConfiguration",
                                                 "VPVersionConfigurationItems",
                                                 "VPVersionConfigurationKey",
                "VPVersionConfiguration",

                                                 uniqueNameToDBKey);
        } catch (Exception ex) {
            log.error("Exception updating cross-reference VPVersionConfigurationItems[@VPVersionConfigurationKey] for VPVersionConfiguration", ex);
        }

        try {
            log.info("Updating FSMConfiguration");
            // Unlike the two calls above, the last name here, FlexibleStateModel, differs from the
            // directory name.
            XMLHelper.keyToName_OnDir(outputDir,
                                                 "FSMConfiguration",
                                                 "FSMConfigurationItems",
                                                 "FSMKey",
                                                 "FlexibleStateModel",
                                                 uniqueNameToDBKey);
        } catch (Exception ex) {
            log.error("Exception updating cross-reference FSMConfigurationItems[@FSMKey] for FSMConfiguration", ex);
        }


        try {
            log.info("Updating FSM related xml file");
            // This pass receives the raw exported objects as well as the name map.
            XMLHelper.keyToName_OnFSMDir(outputDir, uniqueNameToDBKey, dsxObjects);
        } catch (Exception ex) {
            log.error("Exception - Updating FSM related xml file", ex);
        }


        try {
            log.info("Updating Cross-Reference");
            // Runs after the type-specific passes and before the Location and UserGroup passes.
            synchronizeXRef(outputDir);
        } catch (Exception ex) {
            log.error("Exception - Updating Cross-Reference", ex);
        }

        try {
            log.info("Updating Location Object");
            keyToName_OnLocations(outputDir, uniqueNameToDBKey);
        } catch (Exception ex) {
            log.error("Exception - Updating Location Object", ex);
        }

        try {
            log.info("Removing user-group-users element from usergroup xml files");
            // Runs last, so the UserGroup files end up with no user-group-users elements at all.
            removeUserGroupKeyFromXML(outputDir);
        } catch (Exception ex) {
            log.error("Exception - Removing user-group-users element from usergroup xml files", ex);
        }


        // Each key is a unique name built from an output path, and each value is the database key
        // as a string.
        return uniqueNameToDBKey;
    }

    /*
     * To update location hierarchies in location object xml.
     *
     * Parameter
     * @param xmlStructurDir : xml structure directory
     * @param uniqueNameToDBKey : map from object unique name (as key) to database Key (as value).
     */
    private static void keyToName_OnLocations(File xmlStructurDir, Properties uniqueNameToDBKey) throws Exception {

        // Without a Location directory, no locations were exported and nothing is changed.
        File locationDir = new File(xmlStructurDir, "Location");
        if (locationDir.isDirectory()) {
            // If loading any file throws, the exception leaves this method and the remaining files
            // are not processed.
            File[] locationXMLFiles = locationDir.listFiles();
            for (int i=0; i<locationXMLFiles.length; i++) {
                //modify the xml document
                Document locationJDOMDoc = XML_Handler.loadJDOMDoc(locationXMLFiles[i].getAbsolutePath());
                Element locationRootElement = locationJDOMDoc.getRootElement();
                Attribute parentLocationKeyAttr = locationRootElement.getAttribute("parent-location-key");
                if (parentLocationKeyAttr != null) {
                    String parentLocationKey = parentLocationKeyAttr.getValue();
                    // Keys -1 and 0 are skipped, so those files keep their numeric value and are
                    // not saved.
                    if (parentLocationKey.equals("-1") || parentLocationKey.equals("0")) {
                        //Ignore key that is "-1" or "0"
                        continue;
                    }

                    // The lookup is limited to Location objects, so a key that matches only
                    // another type is reported as missing.
                    String uniqueName = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey, "Location", parentLocationKey);
                    if (uniqueName == null) {
                        //Can't find object (may have been filtered away during export)
                        log.error( "ERROR: " +
                                   locationXMLFiles[i].getAbsolutePath() +
                             " refers to object at " + "parent-location-key" + "=" + parentLocationKey + " which does not exist.");
                    } else {
                        parentLocationKeyAttr.setValue(uniqueName);
                        // Each file is saved as UTF-8 right after its single change; files without
                        // the attribute, or with an unknown key, are not rewritten.
                        XML_Handler.saveJDOMDoc(locationXMLFiles[i].getAbsolutePath(), locationJDOMDoc, "UTF-8");
                        log.info("Modified " +
                            locationXMLFiles[i].getAbsolutePath() + " " + "parent-location-key" + " with " + uniqueName);
                    }
                }
            }
        }
    }


    /**
     * Replaces each user-key attribute in the user-group-users children of every UserGroup file
     * with the user's unique name. Keys -1 and 0 and keys with no match stay numeric, and a file
     * is saved only when at least one key changed.
     */
    private static void keyToName_OnUserGroup(File xmlStructurDir, Properties uniqueNameToDBKey) throws Exception {

        File userGroupDir = new File(xmlStructurDir, "UserGroup");
        if (userGroupDir.isDirectory()) {

            File[] userGroupXMLFiles = userGroupDir.listFiles();
            for (int i = 0; i < userGroupXMLFiles.length; i++) {

                //Load/update xml via jdom
                boolean modified = false;
                Document userGroupJDOMDoc = XML_Handler.loadJDOMDoc(userGroupXMLFiles[i].getAbsolutePath());

                Element userGroupRootElement = userGroupJDOMDoc.getRootElement();
                List userGroupUsersElements = userGroupRootElement.getChildren("user-group-users");
                if (userGroupUsersElements.size() > 0) {
                    for (int k = 0; k < userGroupUsersElements.size(); k++) {
                        Element aUserGroupUsersElement = (Element) userGroupUsersElements.get(k);
                        String userKey = aUserGroupUsersElement.getAttributeValue("user-key");
                        if (userKey.equals("-1") || userKey.equals("0")) {
                            //Ignore key that is "-1" or "0"
                            continue;
                        }

                        // The lookup is limited to User objects; unlike the Location pass, an
                        // unknown key is left in place without a log message.
                        String uniqueName = Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey, "User", userKey);
                        if (uniqueName != null) {
                            aUserGroupUsersElement.setAttribute("user-key", uniqueName);
                            modified = true;
                        }
                    }
                }


                // Files with no replaced key are not rewritten, so their bytes stay as the main
                // loop wrote them.
                if (modified) {
                    XML_Handler.saveJDOMDoc(
                        userGroupXMLFiles[i].getAbsolutePath(), userGroupJDOMDoc, "UTF-8");
                }
            }
        }
    }


    /**
     * Deletes every user-group-users child of the root in each UserGroup file, saving only the
     * files that had at least one.
     */
    private static void removeUserGroupKeyFromXML(File xmlStructurDir) throws Exception {

            File userGroupDir = new File(xmlStructurDir, "UserGroup");
            if (userGroupDir.isDirectory()) {

                File[] userGroupXMLFiles = userGroupDir.listFiles();
                for (int i = 0; i < userGroupXMLFiles.length; i++) {

                    //Load/update xml via jdom
                    boolean modified = false;
                    Document userGroupJDOMDoc = XML_Handler.loadJDOMDoc(
                        userGroupXMLFiles[i].getAbsolutePath());

                    Element userGroupRootElement = userGroupJDOMDoc.
                        getRootElement();
                    List userGroupUsersElements = userGroupRootElement.
                        getChildren("user-group-users");
                    if (userGroupUsersElements.size() > 0) {
                        // removeChildren drops all direct children with this name in one call, so
                        // no loop is needed.
                        userGroupRootElement.removeChildren("user-group-users");
                        modified = true;
                    }

                    if (modified) {
                        XML_Handler.saveJDOMDoc(userGroupXMLFiles[i].getAbsolutePath(), userGroupJDOMDoc, "UTF-8");
                        log.info("Remove " + "user-group-users" + " element from " + userGroupXMLFiles[i].getAbsolutePath());
                    }
                }
            }
        }


    /**
     * Performs the update for all the managed objects to ensure that the
     * cross-reference key to object unique name are in place.
     *
     * @param xmlStructurDir the existing XML stucture directory which the
     * keys are to be replaced by object names.
     */
    private static void synchronizeXRef(File xmlStructurDir) throws Exception {

        // Only top-level entries are visited. Each qualifying directory's files act as referees,
        // and XRefAnalyzer updates the files that refer to them.
        File[] inputDirContent = xmlStructurDir.listFiles();
        for (int i = 0; i < inputDirContent.length; i++) {

            File aSubDir = inputDirContent[i];

            // Directory names are compared case-insensitively; the four skipped names hold add-on
            // data and attachments.
            if( aSubDir.isDirectory() &&
                !aSubDir.getName().equalsIgnoreCase("addon_jars") &&
                !aSubDir.getName().equalsIgnoreCase("AddOn") &&
                !aSubDir.getName().equalsIgnoreCase("wi_attachments") &&
                !aSubDir.getName().equalsIgnoreCase("image_attachments")) {

                // An error in one directory is logged, and the loop continues with the next
                // directory.
                try {
                    //Does the referree directory has a information on cross-reference?
                    ObjectReferenceMappings.CrossReference[] xRefs = XRefAnalyzer.getCrossRefForDirType(aSubDir);
                    if (xRefs != null) {
                        //Get all the xml files
                        File[] referreeXMLFiles = aSubDir.listFiles();
                        // listFiles also returns subdirectories, such as the definition folders
                        // under the row type, and they are passed along like files.
                        for (int j = 0; j < referreeXMLFiles.length; j++) {
                            XRefAnalyzer.updateReferrers_To_ThisReferree(referreeXMLFiles[j], xRefs);
                        }
                    }

                } catch (Exception ex) {
                    log.error("Exception - synchronizeXRef directory " + aSubDir, ex);
                }

            }
        }
    }


    /**
     * The main method. Calls the related helper methods based on user's
     * parameter.
     * @param args String[]
     */
    public static void main(String[] args) {

        //A Plastic look and feel is enforced
        UIUtilities.setDatasweepPlasticTheme();

        // Create the layout
        SimpleLayout layout = new SimpleLayout();
        // SimpleLayout prints only the level and the message.
        ConsoleAppender appender = new ConsoleAppender(layout);
        log.addAppender(appender);

        //Arguments parsing
        if (args.length == 0 || args[0].equalsIgnoreCase("-help")) {
            // With no arguments, or with -help as the first argument, usage is printed and the
            // process exits with status 0.
            System.out.println(
                "Usage:\n java -cp *;lib\\* com.talvaria.tools.dsx.DSXDisassembler [option...] <Absolute Path to the DSX file>" +
                "\n\nOptions: \n\n" +
                "-v       Set DEBUG log level. Messages are displayed on the console. (Default is ERROR level)\n" +
                "-m       Create manifest.mf (the manifest file is not created by default.)\n" +
                "-o<Path> Absolute Path to Directory where Output XML Structure is stored.\n" +
                "         (Output is stored in the same directory as the input DSX file by default.)\n" +
                "Note: No space between option flag and value.\n\nExample:\n" +
                "java -cp *;lib\\* com.talvaria.tools.dsx.DSXDisassembler -v -m -oc:\\disassembled c:\\dsx\\myforms.dsx ");
            System.exit(0);
        }
        boolean verbose = false;
        boolean createManifest = false;
        String xmlOutputDir = null;
        //Parse the option flags
        for (int i=0; i<args.length; i++){
            // Every argument is tested against all four prefixes, including the DSX path itself.
            // Flags may come in any order, and a repeated -o keeps the last value.
            if (args[i].startsWith("-v")) {
                verbose = true;
            }
            if (args[i].startsWith("-o")) {
                // The value follows the flag with no space, so -oC:\out yields C:\out.
                xmlOutputDir = args[i].substring(2);
            }
            if (args[i].startsWith("-m")) {
                createManifest = true;
            }
            // -a may be given more than once; each value is passed to addActivityControl in
            // argument order.
            if (args[i].startsWith("-a")) {
                //Activity control file containing user-defined activities
                ActivityList.addActivityControl(args[i].substring(2));
            }
        }
        // Only two levels are possible: DEBUG with -v, otherwise ERROR.
        if (verbose) {
            System.out.println("Log level DEBUG.");
            log.setLevel(Level.DEBUG);
        } else {
            System.out.println("Log level ERROR.");
            log.setLevel(Level.ERROR);
        }

        if (xmlOutputDir == null) {
            System.out.println("Output XML Structure to default location.");
        } else {
            System.out.println("Output XML Structure to " + xmlOutputDir);
        }

        if (createManifest) {
            System.out.println("Manifest file (manifest.mf) will be created.");
        }

        // The last argument is always taken as the DSX path, so it must come after all options.
        System.out.println("+++ START DISASSEMBLING " + args[args.length-1] + " +++");
        disassembleDsxFile(args[args.length-1], xmlOutputDir, createManifest);
        // Per-object errors are only logged, so they do not change the exit status; status 1 comes
        // from the fatal paths inside disassembleDsxFile.
        System.exit(0);
    }

}
