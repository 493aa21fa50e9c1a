/*
 * Builds a DSX archive, a zip holding one XML document, from a directory tree of per-object XML
 * files. The entry point copies the input tree into a scratch working directory, optionally
 * keeping only files listed in a manifest, and maps each object's unique name to its DB key. A
 * series of passes then rewrite name references back into DB keys inside the working copies.
 * Libraries, Activities and AddOn files are unmarshalled as DAddOn objects with their jar bytes
 * attached, while every other object file is appended as an "objects" element under a DSExport
 * root. Helpers record failures in the static hasError flag, which decides both whether the
 * archive is written and the process exit code. The name-to-key map must be built before any
 * rewriting pass, and the passes must run before the object XML is read back for output.
 */
package com.talvaria.tools.dsx;

import com.datasweep.compatibility.dsx.ObjectReferenceMappings;
import com.datasweep.plantops.common.dataobjects.DAddOn;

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

public class DSXAddonAssembler
{
    /**
     * Shared by every method here and left at its default level until main sets DEBUG or ERROR and
     * attaches a console appender.
     */
    public static Logger log = Logger.getLogger( "DSXTool" );
    /**
     * Set by any step that logs an error and never cleared by the helpers themselves, so after
     * assembleDsxFile returns it reflects the whole run; main turns it into exit code 1.
     */
    public static boolean hasError = false;

    /**
     * Construct a Property object each entry of which constitutes a mapping
     * of entity unique name to db key.
     *
     * @param xmlFiles a Vector of XML files whose entity unique name to db key
     *                    mapping entries need to be constructed.
     *
     * @return A <code>java.util.Properties</code> object.
     *
     * @throws Exception if cannot generate unique name for an XML object file,
     * if cannot get DB Key for an entity from its XML file, or if another XML
     * file has generated the same DB Key
     */
    private static Properties
    constructUniqueNameToDBKeyProp( Vector xmlFiles )
        throws Exception
    {
        // Maps each object's unique name to its DB key as text; every later name-to-key pass looks
        // names up in this one table.
        Properties uniqueNameToDBKey = new Properties();

        // Any file that fails to parse, or whose key lookup throws, aborts the whole loop, and the
        // caller treats that as fatal.
        for( int i = 0; i < xmlFiles.size(); i++ )
        {
            File    xmlFile           = (File)xmlFiles.get( i );
            // The unique name comes from the file itself rather than from its XML, so it can be
            // computed before the document is loaded.
            String  objUniqueName     = XRefAnalyzer.generateObjectUniqueName( xmlFile );
            Document objJDOMDoc       = XML_Handler.loadJDOMDoc( xmlFile.getAbsolutePath() );
            Element  objRootElement   = objJDOMDoc.getRootElement();
            String   dObjKey          = null;
            String   objRootElementName = objRootElement.getName();

            // Wrapper roots do not carry the key themselves: forms and event sheets keep it on
            // their "dform" child, and library wrappers keep it on their "DLibrary" child. If that
            // child is absent, getChild returns null and the attribute read throws, which ends the
            // map build.
            if ( objRootElementName.equals( "DFormWrapper" ) ||
                 objRootElementName.equals( "DEventSheetWrapper" ))
            {
                dObjKey           = objRootElement.getChild( "dform" ).getAttributeValue( "key" );
            }
            else if ( objRootElementName.equals( "DLibraryWrapper" ))
            {
                dObjKey           = objRootElement.getChild( "DLibrary" ).getAttributeValue( "key" );
            }
            else
            {
                // Every other object type keeps the key as a "key" attribute on its root; if the
                // attribute is absent, dObjKey stays null.
                dObjKey           =
                    objRootElement.getAttributeValue( "key" );
            }

            // The lookup receives the file's folder name together with the key. A non-null result
            // is the unique name of an object already put in the map, so a repeated key stops the
            // build instead of silently pointing two names at one record.
            String existingName =
                Helper.findObjectUniqueNameByDBKey(
                    uniqueNameToDBKey,
                    xmlFile.getParentFile().getName(),
                    dObjKey );

            if ( existingName != null )
            {
                throw new Exception( existingName + " and " + objUniqueName +
                                     " contain the same DB Key (" + dObjKey  + ")" );
            }

            // Properties is a Hashtable and rejects null values, so String.valueOf stores a
            // missing key as the text "null" rather than throwing here.
            uniqueNameToDBKey.put( objUniqueName, String.valueOf( dObjKey ));
        }

        return uniqueNameToDBKey;
    }

    /**
     * Copy content in the specified directory to a scratch working
     * directory. If the directory already has sub dirs and files,
     * they  will be deleted and replaced with copy of input dir
     * content.
     *
     * @param inputDir the File object for an input dir.
     * @param tempDirAbsPath  the temporary dir absolute path.
     * @param manifest  the ArrayList File object mapped to the xml files to be included in the Dsx file
     * @param useManifest if true, manifest.mf will be used.
     * @return the scratch working dir File Object for the disassembled content of the specified dir File Object.
     *
     * @throws Exception if the working dir cannot be created or if any attempt to
     * copy any content of the specified dir to working dir fails.
     */
    private static File copyInputDirToWorkingDir( File      inputDir,
                                                 String    tempDirAbsPath,
                                                 ArrayList<File>    manifest ,
                                                 boolean useManifest)
        throws Exception
    {
        // The working copy is named after the input folder, e.g. input
        // "c:\disassembled\myforms_DSX" with temp "c:\tmp" gives "c:\tmp\myforms_DSX"; two inputs
        // with the same last name share it.
        File tempDir = new File( tempDirAbsPath );
        File workingDir = new File( tempDir, inputDir.getName() );

        // An existing working copy is emptied from the inside out: files two levels down first,
        // then their folders, then each first-level entry, so every directory is already empty
        // when its own delete runs. File.delete reports failure only by returning false, so
        // nothing here throws.
        if( workingDir.isDirectory() ) //workingDir already exists
        {
            File[] workingDirContent = workingDir.listFiles();

            for( int i = 0; i < workingDirContent.length; i++ )
            {
                if( workingDirContent[i].isDirectory() ) //deal with sub dir first
                {
                    File[] oldFiles = workingDirContent[i].listFiles();

                    for( int oldIdx = 0; oldIdx < oldFiles.length; oldIdx++ )
                    {
                        if( oldFiles[oldIdx].isDirectory() ) //deal with sub dir first
                        {
                            File[] atFiles = oldFiles[oldIdx].listFiles();

                            for( int atIdx = 0; atIdx < atFiles.length; atIdx++ )
                            {
                                atFiles[atIdx].delete();
                            }
                        }

                        oldFiles[oldIdx].delete();
                    }
                }

                workingDirContent[i].delete();
            }
        }
        else if( !workingDir.mkdirs() )
        {
            throw new Exception(
                "Cannot create working directory " + workingDir.getAbsolutePath() );
        }

        // Top-level files are copied unchanged, and each sub-folder is recreated and filled
        // according to its name: image attachments lose their extension, binary folders are copied
        // whole, and every other folder is treated as an object folder.
        File[] inputDirContent = inputDir.listFiles();

        for( int i = 0; i < inputDirContent.length; i++ )
        {
            File aFile = inputDirContent[i];

            if( aFile.isDirectory() )
            {
                File aSubDirInWorkingDir = new File( workingDir, aFile.getName() );

                // mkdir, not mkdirs, suffices because workingDir exists by now. It returns false
                // if the folder survived the cleanup above, which aborts the copy.
                if( !aSubDirInWorkingDir.mkdir() )
                {
                    throw new Exception(
                        "Cannot create directory " + aSubDirInWorkingDir.getAbsolutePath() );
                }

                String dirName = aFile.getName();

                if( dirName.equals( "image_attachments" ))
                {
                    File[] imageFiles = aFile.listFiles();

                    for( int f = 0; f < imageFiles.length; f++ )
                    {
                        // For example "logo.png" becomes "logo" and "a.b.gif" becomes "a.b",
                        // because only the last dot counts.
                        String  imageFileName   = imageFiles[f].getName();
                        // Image files lose their extension in the working copy; an image of
                        // unknown type was written without one and keeps its name.
                        String  noExtFileName   = imageFileName.lastIndexOf( '.' ) < 0 ? imageFileName : imageFileName.substring( 0, imageFileName.lastIndexOf( '.' ));

                        com.datasweep.compatibility.ui.File.copy(
                            imageFiles[f].getAbsolutePath(),
                            aSubDirInWorkingDir + Helper.FILE_SEP + noExtFileName );
                    }
                }
                else if( dirName.equals( "addon_jars" ) ||
                         dirName.equals( "wi_attachments" ))
                {
                    // Jar and work-instruction attachments are copied byte for byte under their
                    // own names; the manifest and the ".xml" filter do not apply to them.
                    File[] binaryFiles = aFile.listFiles();

                    for( int f = 0; f < binaryFiles.length; f++ )
                    {
                        com.datasweep.compatibility.ui.File.copy(
                            binaryFiles[f].getAbsolutePath(),
                            aSubDirInWorkingDir + Helper.FILE_SEP + binaryFiles[f].getName() );
                    }
                }
                else
                {
                    // In an object folder only ".xml" files are copied, plus one level of
                    // sub-folders holding ".xml" files; anything nested deeper is not copied.
                    File[] objectFiles = aFile.listFiles();

                    for( int f = 0; f < objectFiles.length; f++ )
                    {
                        String objFileName = objectFiles[f].getName();

                        if( objectFiles[f].isDirectory() )
                        {
                            //the xml files of a sub folder are copied to a matching sub folder
                            File atrowWorkingDir = new File(
                                aSubDirInWorkingDir + Helper.FILE_SEP + objFileName );

                            // A failure to create the matching sub-folder aborts the whole copy,
                            // which the caller treats as fatal.
                            if( !atrowWorkingDir.mkdir() )
                            {
                                throw new Exception(
                                    "Cannot create directory " + objectFiles[f] );
                            }

                            File[] atrowXMLFiles = objectFiles[f].listFiles();

                            for( int k = 0; k < atrowXMLFiles.length; k++ )
                            {
                                if( atrowXMLFiles[k].getName().endsWith( ".xml" ))
                                {
                                    // manifest.contains uses File.equals, which compares path
                                    // strings. A manifest line therefore matches only if it is
                                    // spelled like the path listFiles builds from the input
                                    // directory argument; for example, "c:\in\Form\a.xml" matches
                                    // when the input is given as "c:\in".
                                    if(useManifest){
                                       if(manifest.contains(atrowXMLFiles[k])){
                                           com.datasweep.compatibility.ui.File.copy(
                                              atrowXMLFiles[k].getAbsolutePath(),
                                              aSubDirInWorkingDir + Helper.FILE_SEP + objFileName + Helper.FILE_SEP +
                                              atrowXMLFiles[k].getName() );
                                          // Removing a matched entry means each manifest line is
                                          // consumed by at most one copy; lines that match nothing
                                          // simply stay in the list.
                                          manifest.remove(atrowXMLFiles[k]);
                                       }
                                       else continue; //if a file in the folder is not listed in manifest, it will not be copied.
                                    } 
                                    else{
                                       com.datasweep.compatibility.ui.File.copy(
                                           atrowXMLFiles[k].getAbsolutePath(),
                                           aSubDirInWorkingDir + Helper.FILE_SEP + objFileName + Helper.FILE_SEP +
                                           atrowXMLFiles[k].getName() );
                                    }

                                }
                            }
                        }
                        else if( objFileName.endsWith( ".xml" ))
                        {
                            if(useManifest){
                                if(manifest.contains(objectFiles[f])){
                                    com.datasweep.compatibility.ui.File.copy(
                                        objectFiles[f].getAbsolutePath(),
                                        aSubDirInWorkingDir + Helper.FILE_SEP + objectFiles[f].getName() );
                                    // Same rule as for sub-folder files: each listed entry is
                                    // consumed when copied, and an unlisted ".xml" file is left
                                    // out of the working copy, and so out of the DSX.
                                    manifest.remove(objectFiles[f]);
                                }
                                else continue; //if a file in the folder is not listed in manifest, it will not be copied.
                            }
                            else{
                                 com.datasweep.compatibility.ui.File.copy(
                                    objectFiles[f].getAbsolutePath(),
                                    aSubDirInWorkingDir + Helper.FILE_SEP + objectFiles[f].getName() );
                            }
                            
                        }
                    }
                }
            }
            else
            {
                //top-level files are copied as well
                com.datasweep.compatibility.ui.File.copy(
                    aFile.getAbsolutePath(),
                    workingDir + Helper.FILE_SEP + aFile.getName() );
            }
        }

        // Later passes read and rewrite this copy, never the original input tree.
        return workingDir;
    }
    /**
     * Load manifesting file names from manifest.mf. Each non-empty line is stored as a File object mapped to the corresponding xml file.
     * @param inputDirAbsPath  The root of directory
     * @param manifestList  The <code>ArrayList</code> will store the files being read from the manifest.mf
     * @throws Exception  When illegal input occurs
     */
    private  static void loadManifestFile(String inputDirAbsPath, ArrayList<File> manifestList)throws Exception{
        // The manifest must sit at the root of the input directory; if it is missing,
        // FileInputStream throws, and the caller logs a fatal error and exits.
        File manifestFile =  new File(inputDirAbsPath + Helper.FILE_SEP +  "manifest.mf");
        InputStream ips=new FileInputStream(manifestFile);
        // No charset is given, so the manifest is read in the platform default encoding.
        InputStreamReader ipsReader=new InputStreamReader(ips);
        BufferedReader bfReader=new BufferedReader(ipsReader);
        String aline = "";
        // The reader is closed however the loop ends.
        try
        {
            while((aline=bfReader.readLine())!=null)
            {
                    // Blank and whitespace-only lines are skipped, and surrounding spaces are
                    // trimmed from the rest.
                    if (aline.trim().length() == 0) continue;
                    // A relative line is resolved against the JVM's current directory, not the
                    // input directory, so absolute paths are the dependable form.
                    File objFile = new File(aline.trim());
                    if (!objFile.isFile()) {
                        // The first line that does not name an existing regular file stops
                        // loading; entries already added stay in the list, but the caller exits
                        // anyway.
                        throw new Exception("ERROR: " + aline + " in " + "manifest.mf" +  " does not denote an existing file.");
                    }
                    manifestList.add(objFile);
            }   
        }
        finally
        {
            bfReader.close();
        }
    }
    /**
     * Constructs a DSX file from extracted files represeneted in
     * inputDirectory and places
     * the generated DSX file at the specified output directory.
     *
     * @param inputDirAbsPath    the input dir absolute path.
     * @param outputDirAbsPath the output destination dir absolute path.
     * @param tempDirAbsPath the absolute path of a directory in which assmbling occurs.
     * @param strBuild a String representing build number.
     * @param useManifest determine whether manifest.mf is used.
     * @param ignoreError if true, the DSX file is written even if errors occurred.
     * @return the name of the DSX file to be generated.
     */

    public static String assembleDsxFile( String  inputDirAbsPath,
                                          String  outputDirAbsPath,
                                          String  tempDirAbsPath,
                                          String  strBuild,
                                          boolean useManifest,
                                          boolean ignoreError)
    {
        // hasError is static and shared by every helper in this class, so it is cleared here
        // before each run, with DSXAssembler's flag that the shared passes set. Any step that logs
        // an error sets one of them, and the final write decision reads both.
        hasError = DSXAssembler.hasError = false;
        // From this point any fatal condition calls System.exit, so the method returns only after
        // the final write decision has been made.
        File oriInputDir = new File( inputDirAbsPath );

        if(!oriInputDir.isDirectory()){
            log.fatal(inputDirAbsPath + " does not exist. DsxTool exits now." );
            System.exit(1);
        }

        // Stays empty when no manifest is used, and is then ignored by the copy step.
        ArrayList<File> manifestedFileNames=new ArrayList<File>();
        if (useManifest){
            try{
                loadManifestFile(inputDirAbsPath,manifestedFileNames);
            }catch(Exception exc){
                log.fatal("Cannot load required manifest file from directory "+inputDirAbsPath+". DsxTool exits now.",exc);
                System.exit(1);
            }
        }


        
        File   inputDir     = null;
        // From here on inputDir is the working copy, and every rewrite below edits files there.
        try {inputDir = copyInputDirToWorkingDir(oriInputDir,tempDirAbsPath,manifestedFileNames,useManifest);} // Copy input dir content to scratch directory
        catch(Exception exc){
            log.fatal("Cannot copy input data to working directory "+ tempDirAbsPath + ". DsxTool exits now.",exc);
            System.exit(1);
        }
        
        log.info("DSXAssembler assembles XML Structure " + inputDir.getAbsolutePath());

        File outputDir       = new File( outputDirAbsPath );

        // Only existence is checked; the output path is used as a directory when the file name is
        // built below.
        if ( !outputDir.exists())
        {
            log.fatal(outputDir + " does not exist. DsxTool exits now." );
            System.exit(1);
        }

        // The input folder name and build are joined with "_", e.g. "myforms_DSX" with build
        // "456789" gives "myforms_DSX_456789.dsx"; with no -b option the name ends in "_.dsx".
        String outputFileName   =
            outputDirAbsPath + Helper.FILE_SEP +
            inputDir.getName() + "_" + strBuild + ".dsx";
        File outputFile       = new File( outputFileName );

        // An existing archive is moved aside as "<name>_<milliseconds since the epoch>.dsx" before
        // any assembly. It stays moved even if errors later stop a new file from being written.
        if ( outputFile.exists())
        {
            Date now = new Date();

            String backupDsxFileName =
                outputDirAbsPath + Helper.FILE_SEP +
                inputDir.getName() + "_" + now.getTime()+ ".dsx";
            File backupDsxFile = new File( backupDsxFileName );
            log.info( "assembleDsxFile: Renaming " + outputFile.getAbsolutePath() + " to " +
                     backupDsxFile.getAbsolutePath());

            try
            {
                // renameTo reports most failures by returning false rather than throwing, so both
                // the false result and an exception end the run.
                if ( !outputFile.renameTo( backupDsxFile ))
                {
                    log.fatal("assembleDsxFile: Cannot rename " + outputFile.getAbsolutePath() + ". DsxTool exits now." );
                    System.exit(1);
                }
            }
            catch ( Exception e )
            {
                log.fatal("assembleDsxFile: Cannot rename " + outputFile.getAbsolutePath() + ". DsxTool exits now.");
                System.exit(1);
            }
        }

        //Generate meta info for DSX file
        String metaInfoAbsPath = inputDirAbsPath + Helper.FILE_SEP + "dsx_meta_info.xml";
        // The meta info is read from the original input directory rather than from the working
        // copy, although the working copy also holds it as a top-level file.
        File   metaInfoFile    = new File( metaInfoAbsPath );
        // Every object is appended to this DSExport root, and the meta-data element is always
        // inserted at index 0, so it comes first in the output.
        Element dsxRootElem  = new Element( "DSExport" );
        Document dsxDoc      = new Document( dsxRootElem );

        if ( metaInfoFile.exists())
        {
            Document metaInfoDoc = null;

            try
            {
                metaInfoDoc = XML_Handler.loadJDOMDoc( metaInfoAbsPath );
                log.info( metaInfoDoc.toString());
            }
            catch ( Exception e )
            {

                log.error("ERROR - Cannot load " + metaInfoAbsPath,e );
                hasError = true;
            }

            // A JDOM element can have only one parent, so the root is detached from its own
            // document before it is added to the DSX. When loading failed, metaInfoDoc is null and
            // the error branch below runs.
            Element metaInfoRootElement = metaInfoDoc == null ? null : ( Element ) metaInfoDoc.getRootElement().detach();

            if ( metaInfoRootElement != null )
            {
                // The loaded root is renamed to "meta-data" whatever it was called in the file.
                metaInfoRootElement.setName( "meta-data" );

                dsxRootElem.addContent( 0, metaInfoRootElement );
                log.info( "detachedMetaInfoRoot " + metaInfoRootElement.toString());
            }
            else
            {
                log.error( "ERROR - metaInfoRootElement is null" );
                hasError = true;
            }
        }
        else
        {
            log.info( inputDirAbsPath + " does not contain " + "dsx_meta_info.xml" +
                      " file. Use default values instead." );

            // Without a meta info file, the default element built from the build number is used,
            // and no error is recorded.
            dsxRootElem.addContent( 0, generateDefaultMetaInfo( strBuild ));
        }

        File[]   addOnJarFiles      = null;
        File[]   addOnXmlFiles      = null;
        File[]   activitiesXmlFiles = null;
        File[]   libraryXmlFiles    = null;
        Vector<File> files            = new Vector<File>();
        // Only directories are examined below, so top-level files such as dsx_meta_info.xml and
        // unique_name_key.properties never become DSX objects.
        File[]   inputDirContent    = inputDir.listFiles();

        // Only the first level of each object folder and one level of sub-folders are collected.
        // Files nested deeper are ignored. Libraries, Activities and AddOn go to
        // addOn_Lib_Activity_files instead of files, so they are unmarshalled as DAddOn rather than
        // copied as plain XML.
        for ( int i = 0; i < inputDirContent.length; i++ )
        {
            File aSubDir = inputDirContent[i];

            if ( aSubDir.isDirectory())
            {
                if ( aSubDir.getName().equals( "addon_jars" ))
                {
                    // Kept as an array for matching add-on jar paths later; it stays null when the
                    // folder is absent.
                    addOnJarFiles = aSubDir.listFiles();
                }
                else if ( aSubDir.getName().equals( "AddOn" ))
                {
                    addOnXmlFiles = aSubDir.listFiles();
                }
                else if ( aSubDir.getName().equals( "Activities" ))
                {
                    activitiesXmlFiles = aSubDir.listFiles();
                }
                else if ( aSubDir.getName().equals( "Libraries" ))
                {
                    libraryXmlFiles = aSubDir.listFiles();
                }
                else
                if ( aSubDir.getName().equals( "wi_attachments" ) ||
                        aSubDir.getName().equals( "image_attachments" ))
                {
                    //Do not include these sub dirs.
                }
                else
                {
                    // Every folder not named above, including ActivitySet, feeds the generic list,
                    // and its sub-folder files are added without a ".xml" test. This relies on the
                    // working copy holding only the ".xml" files the copy step kept.
                    File[] xmlFiles   = aSubDir.listFiles();

                    for ( int f = 0; f < xmlFiles.length; f++ )
                    {
                        if( xmlFiles[f].isDirectory()) //is a folder
                        {
                            File[] subFiles = xmlFiles[f].listFiles();

                            for( int j = 0; j < subFiles.length; j++ )
                            {
                                files.add( subFiles[j] );
                            }
                        }
                        else
                        {
                            files.add( xmlFiles[f] );
                        }
                    }
                }
            }
        }

        // Files are added in the order Libraries, Activities, AddOn, and that order is the order
        // of their DAddOn objects in the DSX.
        ArrayList<File> addOn_Lib_Activity_files = new ArrayList<File>();
        if(libraryXmlFiles != null){
            for(int n = 0; n<libraryXmlFiles.length; n++ ){
                addOn_Lib_Activity_files.add(libraryXmlFiles[n]);
            }
        }
        if(activitiesXmlFiles != null){
            for(int n = 0; n<activitiesXmlFiles.length; n++ ){
                addOn_Lib_Activity_files.add(activitiesXmlFiles[n]);
            }
        }
        if(addOnXmlFiles != null){
            for(int n = 0; n<addOnXmlFiles.length; n++ ){
                addOn_Lib_Activity_files.add(addOnXmlFiles[n]);
            }
        }

        //mapping of entity unique name to its DB Key
        Vector<File> allObjectFiles = new Vector<File>( files );
        
        for( int k = 0; k < addOn_Lib_Activity_files.size(); k++ ){
            allObjectFiles.add(addOn_Lib_Activity_files.get(k));
        }
        Properties  uniqueNameToDBKey = null;

        // Any exception, such as a repeated DB key or an unparsable file, ends the run, because
        // every later pass needs this map.
        try {uniqueNameToDBKey = constructUniqueNameToDBKeyProp( allObjectFiles );}
        catch(Exception e){
            log.fatal("Cannot constructUniqueNameToDBKeyProp. DsxTool exits now" ,e);
            System.exit(1);
        }

        //record uniqueNameToDBKey in the working dir
        try
        {
            // The map is written as a record into the working directory. Any failure to write it
            // is ignored, since nothing below reads the file back.
            String         propAbsPath = inputDir.getAbsolutePath() + Helper.FILE_SEP +
                                         "unique_name_key.properties";
            FileOutputStream propFOS      = new FileOutputStream( propAbsPath );
            uniqueNameToDBKey.store( propFOS, oriInputDir.getAbsolutePath() + " record." );
            propFOS.close();
        }
        catch ( Exception e ) {}
        // The passes below all use the same map and rewrite working files in place. Most log
        // failures and set hasError rather than stopping, so a single run reports every unresolved
        // reference.
        log.info( "Reverse Modification Location objects" );
        nameToKey_OnLocations( inputDir, uniqueNameToDBKey );

        log.info("Insert user-usergroup-user element into UserGroup xmlfiles");
        // The membership copies added to group files get their group-key translated here, before
        // the generic passes run over the same folders.
        insertUsergroupIntoUsergroupXmlFile(inputDir, uniqueNameToDBKey );

        log.info( "Reverse Modification Application" );
        ApplicationAnalyzer appAnalyzer = new ApplicationAnalyzer( uniqueNameToDBKey );
        appAnalyzer.nameToKey_OnAppDir( inputDir );

        log.info( "Reverse Modification LabelDataDefinition" );
        // LabelDataDefinition files are handled by their own pass here, and that folder is skipped
        // by the cross-reference pass below.
        LabelDataDefinitionHandler labelDataDefinitionHandler = new LabelDataDefinitionHandler( uniqueNameToDBKey );
        labelDataDefinitionHandler.nameToKey_OnDir( inputDir );

        log.info( "Reverse Modification UDA References" );
        reverseUDAModification( inputDir, uniqueNameToDBKey );

        log.info( "Reverse Modification Parameter" );
        ParameterAnalyzer paramAnalyzer = new ParameterAnalyzer( uniqueNameToDBKey );
        paramAnalyzer.nameToKey_OnStructure( inputDir );

        log.info( "Reverse Modification XRef Reference Fields" );
        reverseXRefModification( inputDir, uniqueNameToDBKey );

        log.info( "Reverse Modification DataDictionaryClass" );
        // The same helper runs three times; only the folder name, child element name and key
        // attribute name passed in differ between the passes.
        XMLHelper.nameToKey_OnDir( inputDir,
                                   "DataDictionaryClass",
                                   "data-dictionary-elements",
                                   "data-dictionary-class-key",
                                   uniqueNameToDBKey );

        log.info( "Reverse Modification VPVersionConfiguration" );
        XMLHelper.nameToKey_OnDir( inputDir,
                                   "VPVersionConfiguration",
                                   "VPVersionConfigurationItems",
                                   "VPVersionConfigurationKey",
                                   uniqueNameToDBKey );

        log.info( "Reverse Modification FSMConfiguration" );
        XMLHelper.nameToKey_OnDir( inputDir,
                                   "FSMConfiguration",
                                   "FSMConfigurationItems",
                                   "FSMKey",
                                   uniqueNameToDBKey );

        log.info( "Reverse Modification FSM related XML files" );
        XMLHelper.nameToKey_OnFSMDir( inputDir, uniqueNameToDBKey );

        //Assemble AddOn file
        DAddOn[] addOnObjects = null;
    
        // addOn_Lib_Activity_files is never null at this point, so only the size test matters.
        // addOnObjects keeps one slot per file, and a slot stays null when unmarshalling fails.
        if ( addOn_Lib_Activity_files != null && addOn_Lib_Activity_files.size() > 0 )
        {
            // One slot per file, in list order; a slot is filled only when unmarshalling returns
            // an object.
            addOnObjects = new DAddOn[addOn_Lib_Activity_files.size()];

            for ( int k = 0; k < addOn_Lib_Activity_files.size(); k++ )
            {
                File aoXmlFile = addOn_Lib_Activity_files.get( k );

                try
                {
                    Document     addOnDoc = XML_Handler.loadJDOMDoc( aoXmlFile.getAbsolutePath() );
                    // The JDOM document is converted to W3C DOM because the unmarshaller takes
                    // that form.
                    org.w3c.dom.Document w3cDAddOnDoc = XML_Handler.jdom_2_w3c( addOnDoc );
                    DAddOn        dAddOnObj  = (DAddOn)XML_Handler.doUnmarshal( DAddOn.class, w3cDAddOnDoc );

                    if ( dAddOnObj != null )
                    {
                        addOnObjects[k] = dAddOnObj;

                        String addOnJarPath = dAddOnObj.getFilePath();
                        // addOnJarFiles is null when the working copy has no addon_jars folder; a
                        // missing match falls to the branch below.
                        File   matchedJarFile = Helper.findAddOnJar( addOnJarFiles, addOnJarPath );

                        if ( matchedJarFile != null )
                        {
                            byte[] jarContent = Helper.loadJarFileToByteArray( matchedJarFile );

                            dAddOnObj.setBlobData( jarContent );
                            log.info( "DSXAssembler addJarToClassPath "  +
                                            matchedJarFile.getAbsolutePath());
                            // Each matched jar is put on the class path here, before
                            // Helper.updateMapping and before any marshalling below.
                            Helper.addJarToClassPath( matchedJarFile );
                        }
                        else
                        if ( addOnJarPath != null && addOnJarPath.length() > 0 )
                        {
                            // A null or empty file path means the add-on needs no jar, so only a
                            // named but missing jar is an error.
                            log.error(  "ERROR: Add-On " + aoXmlFile.getAbsolutePath() +
                                            " does not have equivalent jar file " + addOnJarPath );
                            hasError = true;
                        }
                    }
                    else
                    {
                        log.error("ERROR - Cannot unmarshal " + aoXmlFile.getAbsolutePath());
                        hasError = true;
                    }
                }
                catch ( Exception e )
                {
                    hasError = true;
                    log.error( "ERROR - processing AddOn XML file " + aoXmlFile.getAbsolutePath(), e );
                }
            }
        }

        // Runs after every add-on jar has been put on the class path and before any object is
        // marshalled or appended.
        Helper.updateMapping();
        Namespace xsi        = Namespace.getNamespace( "xsi", "http://www.w3.org/2001/XMLSchema-instance" );
        // Combined with the element name to form xsi:type, e.g. a root named "DAddOn" gets
        // "java:com.datasweep.plantops.common.dataobjects.DAddOn".
        String typePrefix = "java:com.datasweep.plantops.common.dataobjects.";

        if ( addOnObjects != null )
        {
            // A null slot is left by a failed unmarshal, which was logged as an error above.
            for ( int k = 0; k < addOnObjects.length; k++ )
            {
                try
                {
                    if ( addOnObjects[k] == null )
                        continue;
                    Document addOnJDomDoc   = XML_Handler.marshalObject( addOnObjects[k] );
                    Element  addOnRootElement = addOnJDomDoc.detachRootElement();

                    // The type must be set before the rename, because it is built from the
                    // element's original name.
                    addOnRootElement.setAttribute( "type", typePrefix + addOnRootElement.getName(), xsi );
                    addOnRootElement.setName( "objects" );
                    dsxDoc.getRootElement().addContent( addOnRootElement );
                }
                catch ( Exception e )
                {
                    // addOnObjects[k] is non-null in this path, since null slots are skipped
                    // before marshalling.
                    log.error( "Exception - DSXAssembler.assembleDsxFile Error on " +
                                   addOnObjects[k].getName() );
                    hasError = true;
                }
            }
        }

        //Assemble Activity files
        File activitySetDir = new File( inputDir, "ActivitySet" );

        // Each ActivitySet file goes through ActivitySetHandler first. The generic loop below also
        // loads these files, because that folder falls into the generic branch above.
        if ( activitySetDir.isDirectory())
        {
            File[] activityXMLFiles = activitySetDir.listFiles();

            for ( int f = 0; f < activityXMLFiles.length; f++ )
            {
                File actXMLFile = activityXMLFiles[f];

                try
                {
                    ActivitySetHandler.assembleActivitySet( actXMLFile );
                }
                catch ( Exception e )
                {
                    log.error( "ERROR - ActivitySetHandler.assembleActivitySet file " +
                                    actXMLFile.getAbsolutePath(), e );
                    hasError = true;
                }
            }
        }

        //assemble dsx objects from all xml files
        for ( int f = 0; f < files.size(); f++ )
        {
            File xmlFile = files.get( f );

            try
            {
                Document dsxObjDoc         = null;
                Element  dsxObjRootElement = null;

                log.info( "Loading " + xmlFile.getAbsolutePath() );
                dsxObjDoc         = XML_Handler.loadJDOMDoc( xmlFile.getAbsolutePath() );
                // A clone is used because the root still belongs to dsxObjDoc and could not
                // otherwise be added to dsxDoc. The wrapper branches instead build a new element
                // from the whole document.
                dsxObjRootElement = ( Element )dsxObjDoc.getRootElement().clone();

                String rootElemName = dsxObjRootElement.getName();

                if ( rootElemName.equals( "DFormWrapper" ))
                {
                    dsxObjRootElement = DFormWrapper.toDSXJDomElement( dsxObjDoc );
                }
                else if ( rootElemName.equals( "DEventSheetWrapper" ))
                {
                    dsxObjRootElement = DEventSheetWrapper.toDSXJDomElement( dsxObjDoc );
                }
                else if ( rootElemName.equals( "DLibraryWrapper" ))
                {
                    dsxObjRootElement = DLibraryWrapper.toDSXJDomElement( dsxObjDoc );
                }

                // Each object ends up as an "objects" element whose xsi:type records its original
                // root name; wrapper types are named after the element their converter returns.
                dsxObjRootElement.setAttribute( "type", typePrefix + dsxObjRootElement.getName(), xsi );
                dsxObjRootElement.setName( "objects" );
                dsxDoc.getRootElement().addContent( dsxObjRootElement );
            }
            catch ( Exception e )
            {
                hasError = true;
                log.error( "ERROR - processing file " + xmlFile.getAbsolutePath(), e );
            }
        }

        //generate DSX file for the current directory if no error or if errors are ignored
        hasError |= DSXAssembler.hasError;
        // Equivalent to "no error, or ignoreError set": with -i the archive is written even after
        // errors, and hasError still makes main exit with 1.
        if ( ( hasError && ignoreError ) || !hasError )
        {
            // The DSX file is a zip holding one UTF-8 XML entry named "<dir>_<build>.dsx.xml"; it is
            // closed also when a write fails.
            try ( ZipOutputStream zos = new ZipOutputStream( new FileOutputStream( outputFile )))
            {
                // The entry name repeats the archive name with ".xml" added, e.g.
                // "myforms_DSX_456789.dsx.xml".
                String dsxFileName = inputDir.getName() + "_" + strBuild + ".dsx";
                zos.putNextEntry( new ZipEntry( dsxFileName + ".xml" ));
                OutputStreamWriter writer = new OutputStreamWriter( zos, "UTF-8" );
                XMLOutputter       out    = new XMLOutputter();
                out.output( dsxDoc, writer );
                zos.closeEntry();
                zos.close();
                log.info( "DSXAssembler.assembleDsxFile: Input Dir " + inputDirAbsPath +
                                " - Output dsx file: " + outputFile.getAbsolutePath());
            }
            catch ( Exception e )
            {
                // A failed write sets hasError, so main exits with 1, but outputFileName is still
                // returned.
                log.error( "ERROR - Writing assembled DSX file " + e.getMessage(), e );
                hasError = true;
            }
        }
        else
        {
            log.info( "DSXAssembler.assembleDsxFile: Input Dir " + inputDirAbsPath +
                            " encountered error. No DSX file is produced." );
        }

        // Returned whether or not the file was actually written.
        return outputFileName;
    }

    /**
     * For each object folder not excluded by name (compared case-insensitively), asks XRefAnalyzer
     * for the cross-references of that folder type. A null result means the folder has none. Each
     * file in the folder is then updated on its own, and one file's failure does not stop the
     * others.
     */
    private static void reverseXRefModification( File       xmlStructurDir,
                                                 Properties typeUniquenameToDBKey )
    {
        File[] inputDirContent = xmlStructurDir.listFiles();

        for ( int i = 0; i < inputDirContent.length; i++ )
        {
            File aSubDir = inputDirContent[i];

            if ( aSubDir.isDirectory() &&
                 !aSubDir.getName().equalsIgnoreCase( "addon_jars" ) &&
                 !aSubDir.getName().equalsIgnoreCase( "AddOn" )&&
                 !aSubDir.getName().equalsIgnoreCase( "wi_attachments" ) &&
                 !aSubDir.getName().equalsIgnoreCase( "image_attachments" ) &&
                !aSubDir.getName().equalsIgnoreCase( "LabelDataDefinition" ))
                
            {
                try
                {
                    ObjectReferenceMappings.CrossReference[] xRefs = XRefAnalyzer.getCrossRefForDirType( aSubDir );

                    if ( xRefs != null )
                    {
                        log.info( "---------- reverseXRefModification on referenced dir " +
                                  aSubDir.getName() + " -----------------" );

                        File[] referreeXMLFiles = aSubDir.listFiles();

                        for ( int f = 0; f < referreeXMLFiles.length; f++ )
                        {
                            try
                            {
                                XRefAnalyzer.reverseUpdateReferrer( referreeXMLFiles[f],
                                                                    xRefs, typeUniquenameToDBKey );
                            }
                            catch ( Exception exc )
                            {
                                hasError = true;
                                log.error( "ERROR - XRefAnalyzer.reverseUpdateReferrer " +
                                                referreeXMLFiles[f].getAbsolutePath(), exc );
                            }
                        }
                    }
                }
                catch ( Exception e )
                {
                    hasError = true;
                    log.error( "Exception - getCrossRefForDirType for " + aSubDir,e );
                }
            }
        }
    }

    /**
     * Runs a fresh UDAAnalyzer with the shared map over each folder except the binary, attachment
     * and AddOn folders; no exception is caught here.
     */
    private static void reverseUDAModification( File       xmlStructurDir,
                                                Properties typeUniquenameToDBKey )
    {
        File[] inputDirContent = xmlStructurDir.listFiles();

        for ( int i = 0; i < inputDirContent.length; i++ )
        {
            File aSubDir = inputDirContent[i];

            if ( aSubDir.isDirectory() &&
                 !aSubDir.getName().equalsIgnoreCase( "addon_jars" ) &&
                 !aSubDir.getName().equalsIgnoreCase( "AddOn" ) &&
                 !aSubDir.getName().equalsIgnoreCase( "wi_attachments" ) &&
                 !aSubDir.getName().equalsIgnoreCase( "image_attachments" ))
            {
                UDAAnalyzer udaAnalyzer = new UDAAnalyzer( typeUniquenameToDBKey );
                udaAnalyzer.nameToKey_On_OwnerDir( aSubDir );
            }
        }
    }

    /**
     * In the working copy, a location's parent-location-key holds the parent's unique name. This
     * pass swaps in the DB key and saves the file in UTF-8. The values "-1" and "0" are kept
     * unchanged, and an unknown name is logged while its file is left as it was.
     */
    private static void nameToKey_OnLocations( File       xmlStructurDir,
                                               Properties uniqueNameToDBKey )
    {
        File locationDir = new File( xmlStructurDir, "Location" );

        if ( locationDir.isDirectory())
        {
            File[] locationXMLFiles = locationDir.listFiles();

            for ( int i = 0; i < locationXMLFiles.length; i++ )
            {
                try
                {
                    Document locationJDOMDoc = XML_Handler.loadJDOMDoc( locationXMLFiles[i].getAbsolutePath());
                    Element  locationRootElement =   locationJDOMDoc.getRootElement();
                    Attribute parentLocationKeyAttr = locationRootElement.getAttribute( "parent-location-key" );

                    if ( parentLocationKeyAttr != null )
                    {
                        String uniqueName = parentLocationKeyAttr.getValue();

                        if ( uniqueName.equals( "-1" ) || uniqueName.equals( "0" ))
                        {
                            continue;
                        }

                        String dbKey = uniqueNameToDBKey.getProperty( uniqueName );

                        if ( dbKey == null )
                        {
                            hasError = true;
                            log.error(
                                "ERROR: " + locationXMLFiles[i].getAbsolutePath() +
                                " refers to object at " + "parent-location-key" +
                                "=" + uniqueName + " which does not have a DB key." );
                        }
                        else
                        {
                            parentLocationKeyAttr.setValue( dbKey );
                            XML_Handler.saveJDOMDoc(
                                locationXMLFiles[i].getAbsolutePath(),
                                locationJDOMDoc,"UTF-8" );
                        }
                    }
                }
                catch ( Exception e )
                {
                    log.error( "ERROR - nameToKey_OnLocations on file " +
                                    locationXMLFiles[i].getAbsolutePath(), e );
                    hasError = true;
                }
            }
        }
    }

    /**
     * Replaces each user-key in user-group-users elements of UserGroup files with its DB key,
     * again passing over "-1" and "0". A file is saved only if at least one key was replaced, and
     * load or save failures are thrown to the caller instead of being logged.
     */
    private static void nameToKey_OnUserGroup( File       xmlStructurDir,
                                               Properties uniqueNameToDBKey )
        throws Exception
    {
        File userGroupDir = new File( xmlStructurDir, "UserGroup" );

        if ( userGroupDir.isDirectory())
        {
            File[] userGroupXMLFiles = userGroupDir.listFiles();

            for ( int i = 0; i < userGroupXMLFiles.length; i++ )
            {
                boolean modified = false;

                Document userGroupJDOMDoc = XML_Handler.loadJDOMDoc( userGroupXMLFiles[i].getAbsolutePath());
                Element  userGroupRootElement =
                    userGroupJDOMDoc.getRootElement();
                List     userGroupUsersElements =
                    userGroupRootElement.getChildren( "user-group-users" );

                if ( userGroupUsersElements.size() > 0 )
                {
                    for ( int j = 0; j < userGroupUsersElements.size(); j++ )
                    {
                        Element aUserGroupUsersElement =
                            (Element)userGroupUsersElements.get( j );
                        String  uniqueName =
                            aUserGroupUsersElement.getAttributeValue( "user-key" );

                        if ( uniqueName.equals( "-1" ) || uniqueName.equals( "0" ) )
                        {
                            continue;
                        }

                        String userKey =
                            uniqueNameToDBKey.getProperty( uniqueName );

                        if ( userKey == null )
                        {
                            hasError = true;
                            log.error(
                                "ERROR: " + userGroupXMLFiles[i].getAbsolutePath() +
                                " refers to object at " + "user-group-users" +
                                "[@" + "user-key" + "]=" + uniqueName +
                                " which does not exist." );
                        }
                        else
                        {
                            aUserGroupUsersElement.setAttribute( "user-key", userKey );
                            modified = true;
                        }
                    }
                }

                if ( modified )
                {
                    XML_Handler.saveJDOMDoc(
                        userGroupXMLFiles[i].getAbsolutePath(),
                        userGroupJDOMDoc, "UTF-8" );
                    log.info( "Modified " + userGroupXMLFiles[i].getAbsolutePath() +
                                     " path: " + "user-group-users" +
                                     "[@" + "user-key" + "]" );
                }
            }
        }
    }

    /**
    * This method inserts usergroup and user information into the usergroup.xml used by assembleDSX.
    */
    private static void insertUsergroupIntoUsergroupXmlFile( File       xmlStructurDir,
                                               Properties uniqueNameToDBKey )
    {
        // For every user-group-users element in a User file, a copy is appended to the UserGroup
        // file its group-key names, with group-key turned into a DB key.
        File userDir = new File( xmlStructurDir, "User" );
        File userGroupDir = new File( xmlStructurDir, "UserGroup" );
        // listFiles returns null when User exists but UserGroup does not; then no group file is
        // looked for.
        File[] userGroupXMLFiles = userGroupDir.listFiles();

        if(userDir.isDirectory())
        {
            File[] userXMLFiles = userDir.listFiles();
            for(int i = 0; i<userXMLFiles.length;i++)
            {
                try
                {
                    Document userJDOMDoc = XML_Handler.loadJDOMDoc(userXMLFiles[i].getAbsolutePath());
                    Element  userRootElement = userJDOMDoc.getRootElement();
                    List     userUsersElements = userRootElement.getChildren( "user-group-users" );
                    if(userUsersElements.size() > 0)
                    {
                        for(int j = 0; j < userUsersElements.size(); j++)
                        {
                            Element aUserElement = (Element)userUsersElements.get(j);
                            aUserElement.cloneContent();

                            // The copy is taken before group-key is translated, so the element in
                            // the user file keeps its unique name; the user file is never saved by
                            // this method.
                            Element membershipCopy = (Element) aUserElement.clone();
                            String userGroupName = aUserElement.getAttributeValue("group-key");
                            // The group file name is taken from group-key with the "UserGroup-" of
                            // the unique name dropped, matched case-insensitively. A DB key (of a
                            // group that is not in the tree) is kept whole and matches no file.
                            String userGroupXmlName = userGroupName.substring(userGroupName.indexOf('-') + 1) + ".xml";
                            // For example, group-key "UserGroup-Operators" gives "Operators.xml",
                            // which also matches a file named "operators.xml".
                            log.info( "This is the userGroup xml file name: "+userGroupXmlName);

                            for(int k = 0; userGroupXMLFiles != null && k<userGroupXMLFiles.length ; k++)
                            {
                                boolean modified = false;
                                String name = userGroupXMLFiles[k].getName();
                                if(userGroupXmlName.equalsIgnoreCase(name))
                                {
                                    // The group file is loaded and saved once per membership, so
                                    // memberships from several users pile up in the same group
                                    // file.
                                    Document userGroupJDOMDoc = XML_Handler.loadJDOMDoc(userGroupXMLFiles[k].getAbsolutePath());
                                    Element  userGroupRootElement = userGroupJDOMDoc.getRootElement();

                                    String uniqueName = membershipCopy.getAttributeValue("group-key");
                                    if(uniqueName != null)
                                    {
                                        // The lookup uses the membership's own group-key, so the
                                        // appended copy carries a DB key rather than a unique
                                        // name.
                                        String dbGroupKey = uniqueNameToDBKey.getProperty(uniqueName);
                                        membershipCopy.setAttribute("group-key",dbGroupKey);
                                    }

                                    // The membership copy is appended as the last child of the
                                    // group file's root.
                                    userGroupRootElement.addContent(membershipCopy);

                                    XML_Handler.saveJDOMDoc(
                                        userGroupXMLFiles[k].getAbsolutePath(),
                                        userGroupJDOMDoc, "UTF-8" );
                                }
                            }
                        }
                    }
                }catch(Exception e)
                {
                    log.error("ERROR - insertUsergroupIntoUsergroupXmlFile " + userXMLFiles[i].getAbsolutePath(),e);
                    hasError = true;
                }
            }
        }
    }

    /**
     * Used only when the input has no dsx_meta_info.xml. It holds fixed schema-version and release
     * values, an empty description, the current local time as Date.toString text, a fixed database
     * URL value and the build number.
     */
    private static Element generateDefaultMetaInfo( String buildNumber )
    {
        Element metaDataElement = new Element( "meta-data" );

        metaDataElement.setAttribute( "db-schema-minor-version", "08" );
        metaDataElement.setAttribute( "db-schema-major-version", "81" );
        metaDataElement.addContent( new Element( "release" ).addContent( "8.1" ));
        metaDataElement.addContent( new Element( "description" ));

        metaDataElement.addContent(
            new Element( "date-time" ).addContent( Calendar.getInstance().getTime().toString()));

        metaDataElement.addContent( new Element( "db-database-uRL" ).addContent( "active" ));
        metaDataElement.addContent( new Element( "build" ).addContent( buildNumber ));

        return metaDataElement;
    }

    /**
     * Parses options, sets the log level, runs one assembly and turns hasError into the process
     * exit code.
     */
    public static void main( String[] args )
    {
        SimpleLayout layout   = new SimpleLayout();
        ConsoleAppender appender = new ConsoleAppender( layout );
        log.addAppender( appender );

        // Fewer than two arguments, or "-help" as the first, prints usage and exits with status 0.
        if ( args.length < 2 || args[0].equalsIgnoreCase( "-help" ))
        {
            System.out.println( "Usage:\n java -cp *;lib\\* com.talvaria.tools.dsx.DSXAssembler [option...] \n  "+
                                 "<Absolute Path to XML Structure> "+
                                 "<Absolute Path to Directory to store assembled DSX file> \n" +
                                 "Options: \n\n" +
                                 "-v               Set DEBUG log level. Messages are displayed on the console. (Default is ERROR level)\n" +
                                 "-m               Use manifest.mf (the manifest file is not used by default.)" + "\n" +
                                 "-t<Temp Dir>     Absolute Path to a Working Directory (java.io.tmpdir is used by default.)\n" +
                                 "-s<Site Number>  Update XML files with the new site-number.\n" +
                                 "-b<Build Number> Appended to the name of the generated DSX file.\n" + "\n" +
                                 "Note: \n  " +
                                 "1. The two required arguments must be in the specified order.\n" +
                                 "  2. No space between option flag and value.\n"+
                                 "Example:\n" +
                                 "java -cp *;lib\\* com.talvaria.tools.dsx.DSXAssembler " +
                                 "-v -m -s123456 -b456789 -tc:\\mytempdir c:\\disassembled\\myforms_DSX c:\\assembled " );
            System.exit( 0 );
        }

        boolean verbose = false;
        boolean useManifest = false;
        boolean ignoreError = false;
        String  buildStr   = "";
        String tempDirAbsPath = null;

        // Every argument, paths included, is tested by prefix, so "-verbose" counts as -v. A path
        // that itself starts with one of these prefixes would also set an option.
        for ( int i = 0; i < args.length; i++ )
        {
            if ( args[i].startsWith( "-v" ))
            {
                verbose = true;
            }

            if ( args[i].startsWith( "-m" ))
            {
                useManifest = true;
            }

            if ( args[i].startsWith( "-i" ))
            {
                // -i lets the archive be written even when errors were recorded.
                ignoreError = true;
            }

            if ( args[i].startsWith( "-b" ))
            {
                // The value follows the flag with no space; a bare "-b" leaves an empty build
                // string.
                buildStr = args[i].substring( 2 );
            }

            if ( args[i].startsWith( "-t" ))
            {
                tempDirAbsPath = args[i].substring( 2 );
            }
        }

        if ( verbose )
        {
            System.out.println( "Log level DEBUG." );
            log.setLevel( Level.DEBUG );
        }
        else
        {
            System.out.println( "Log level ERROR." );
            log.setLevel( Level.ERROR );
        }

        // The two paths are always the last two arguments, so options must come before them.
        String outputDirAbsPath = args[args.length - 1];
        String inputDirAbsPath  = args[args.length - 2];

        if ( tempDirAbsPath == null )
        {
            // Without -t, Helper.TEMP_DIR is used as the scratch location.
            tempDirAbsPath = Helper.TEMP_DIR;
        }

        assembleDsxFile(
            inputDirAbsPath,
            outputDirAbsPath, tempDirAbsPath, buildStr,useManifest,ignoreError );

        // Exits 1 whenever any error was recorded, including runs where -i still let the archive
        // be written.
        if ( hasError )
        {
            System.exit( 1 );
        }
        else
        {
            System.exit( 0 );
        }
    }
}
