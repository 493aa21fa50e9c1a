/*
 * Rewrites the cross-references between exported object description XML files, which sit in one
 * directory per object type. The forward pass replaces a referrer's database key or name with the
 * referree's unique name, built from its directory and file name. The reverse pass turns such
 * unique names back into the key or name and sets DSXAssembler.hasError for values it cannot
 * resolve. A third walker only collects the matching elements and logs them. The rules come from
 * the ObjectReferenceMappings table, keyed by object-type codes that are read by reflection from
 * IObjectTypes at class load; getCrossRefForDirType yields the CrossReference array each walker
 * takes along with one referree file, and a separate XSLT pass rewrites the site number across the
 * whole tree.
 */
package com.talvaria.tools.dsx;

import com.datasweep.compatibility.client.ClassUtility;
import com.datasweep.compatibility.dsx.ObjectReferenceMappings;
import com.datasweep.plantops.common.utility.DataTypeMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Every member is static, so all callers share the logger and the type-field array loaded below.
 */
public class XRefAnalyzer {

	/**
	 * Shared by all methods, and main attaches a console appender to it. The static block below
	 * can use it because static initializers run in textual order and this one comes first.
	 */
	public static Logger log = Logger.getLogger("DSXTool");

    /**
     * Public fields of IObjectTypes, filled once by the static block. Each holds an object-type
     * code that the lookups below compare by its int value.
     */
    private static Field[] iObjTypeFields;
    private static HashMap activitySetFileName_REF_Path = new HashMap();
    
    
    
    static{
        try {
            // Loads the constants class by name at class initialization. Class.getFields returns
            // only public fields, including inherited ones.
            Class iObjectTypes = Class.forName(
       	    "com.datasweep.plantops.common.constants.IObjectTypes");
            iObjTypeFields = iObjectTypes.getFields(); 
        }catch(Exception any){
            log.error("Cannot load com.datasweep.plantops.common.constants.IObjectTypes");
            // Any failure here stops the JVM with status 1, so the class is never usable without
            // the field array.
            System.exit(1);
        }
    }

    /**
     * Builds one line per type constant in the form NAME=code, followed by the class that
     * ObjectReferenceMappings maps that code to, with each line starting with a newline. A
     * constant whose code cannot be read or mapped gets a marked "is not mapped" line instead, and
     * the loop carries on with the next constant.
     */
    public static StringBuffer printObjRefMapping(){
        StringBuffer buffer = new StringBuffer();
        for (int fieldIndex=0; fieldIndex<iObjTypeFields.length; fieldIndex++){
            int typeInt = -1;
            try {
                // The argument is ignored for a static field, so passing the Field itself works.
                // getInt throws for a field whose type cannot widen to int, which lands in the
                // catch with typeInt still -1.
                typeInt = iObjTypeFields[fieldIndex].getInt(iObjTypeFields[fieldIndex]);
                buffer.append("\n" + iObjTypeFields[fieldIndex].getName() + "=" + typeInt + " " +
                                ObjectReferenceMappings.objectTypeToClass( (short) typeInt).toString());
            } catch (Exception ex) {
                // When getInt succeeded but the mapping failed, the real code is shown. For
                // example, an unmapped code of 42 prints "*** NAME=42 is not mapped ***".
                buffer.append("\n*** "  + iObjTypeFields[fieldIndex].getName() + "=" + typeInt + " is not mapped ***");
            }
        }
        return buffer;
    }


    /**
     * Returns the fully qualified name that ClassUtility gives for typeInt, but only when some
     * IObjectTypes constant has that exact value; otherwise the result is null. The loop stops at
     * the first matching constant. An exception from getInt or toClass ends the scan and is
     * logged, leaving null.
     */
    public static String classUtilityToClass(short typeInt){
        String retStr = null;
        try {
            for (int fieldIndex=0; fieldIndex<iObjTypeFields.length; fieldIndex++){
                if (typeInt == iObjTypeFields[fieldIndex].getInt(iObjTypeFields[fieldIndex])){
                    retStr = ClassUtility.toClass(typeInt).getName();
                    break;
                }
            }
        } catch (Exception any) {
            log.error("Error", any);
        }
        return retStr;
    }



 	/**
 	 * Looks up objType in the cross-reference table and returns a map from each entry's object
 	 * type, boxed as a Short, to that entry's reference-field names. An object type with no table
 	 * entry yields an empty map rather than null.
 	 */
 	public static HashMap getXRefFields(short objType) throws Exception{
        HashMap refList = new HashMap();
        ObjectReferenceMappings.CrossReference[] crossReferences =
        (ObjectReferenceMappings.CrossReference[])
            ObjectReferenceMappings.getCrossReferenceTable().get(new Short(objType));

        if (crossReferences != null) {
	  	    for (int refIndex=0; refIndex<crossReferences.length; refIndex++){
   		    	String[] refFields = crossReferences[refIndex].getReferenceFields();
				// Entries that share an object type overwrite each other, so only the last one's
				// fields remain in the map.
				refList.put(new Short(crossReferences[refIndex].getObjectType()), refFields);
	  	    }
		}
        return refList;
	}



    /**
     * Translates three import-side class names into the names the object-type lookup expects; for
     * example, ProcessBillOfMaterials becomes ProcessBom. The match is case-sensitive, and any
     * other name is returned unchanged.
     */
    public static String toIClassTypes_Name(String classNameByImportUtility){
        if (classNameByImportUtility.equals("ChecklistDefinition")) {
            return "Checklist";
        }else if (classNameByImportUtility.equals("ProcessBillOfMaterials")) {
            return "ProcessBom";
        }else if (classNameByImportUtility.equals("UDADefinition")) {
            return "NamedUDADefinition";
        }
        return classNameByImportUtility;
    }


    /**
     * Builds the name the reference walkers write into referrers: the parent directory name, a
     * hyphen, and the file name without its last extension. For example, Part/P100.xml gives
     * "Part-P100", while ATRow/Orders/R1.xml gives "ATRow-Orders-R1", so files of the same name
     * under different ATRow subdirectories get different names.
     */
    public static String generateObjectUniqueName(File objectXMLFile){
        String objectXMLFileName = objectXMLFile.getName();
        String output = "";

        // The file must sit at least two directories deep, and its name must contain a dot.
        // Otherwise getParentFile returns null or substring gets an index of -1, and an exception
        // is thrown.
        if (objectXMLFile.getParentFile().getParentFile().getName()
                .equals("ATRow")){

            output = objectXMLFile.getParentFile().getParentFile().getName() + "-" +
                      objectXMLFile.getParentFile().getName() + "-" +
                      objectXMLFileName.substring(0, objectXMLFileName.lastIndexOf("."));
        }else{
            output = objectXMLFile.getParentFile().getName() + "-" +
                     objectXMLFileName.substring(0, objectXMLFileName.lastIndexOf("."));
        }
        return output;
    }






 	/**
 	 * Logs which object types refer to the named class and, for each one, whether it refers by
 	 * name or by key and through which fields. Any exception is logged and not thrown.
 	 */
 	public static void showCrossReferenceRule(String referreeClassName) {
        try {
            String referreeIClassName = XRefAnalyzer.toIClassTypes_Name(referreeClassName);
            // The name first goes through toIClassTypes_Name, so "ChecklistDefinition" is looked
            // up as "Checklist".
            short objType = DataTypeMapper.getObjectTypeByClassName(referreeIClassName);


            ObjectReferenceMappings.CrossReference[] xRefs =
            (ObjectReferenceMappings.CrossReference[])
                ObjectReferenceMappings.getCrossReferenceTable().get(new Short(objType));

            // A missing table entry means no type refers to this one; the method logs that and
            // stops.
            if (xRefs == null){
                 log.info(referreeClassName + " IObjectTypes = "+ objType + " is NOT cross-referenced by others.");
                 return;
            }

            log.info(referreeClassName + " IObjectTypes = "+ objType + " referenced by: ");

	        for (int refIndex=0; refIndex<xRefs.length; refIndex++){
                ObjectReferenceMappings.CrossReference anXRef = xRefs[refIndex];
	            short shortObjType = anXRef.getObjectType();
   		        String[] refFields = anXRef.getReferenceFields();
    		    if (refFields != null){
                    // Entries without reference fields are skipped entirely. If
                    // classUtilityToClass gives null here, the log line reads "null using".
                    log.info(classUtilityToClass(shortObjType) + " using");

                    // isRefersByName decides whether referrers hold the referree's name or its
                    // database key, and that is what the walkers below compare against.
                    if(anXRef.isRefersByName()){
                        log.info(" name at: ");
                    }else{
                        log.info(" key at: ");
                    }
                    for (int fieldIndex=0; fieldIndex<refFields.length; fieldIndex++){

                        log.info(refFields[fieldIndex] + "; ");
                    }
		        }
		    }

        }catch(Exception any){
            log.error("Error", any);
        }

	}

    /**
     * Maps a referree directory name to its object type and returns the table's CrossReference
     * array for it, or null when no other type refers to it. Unlike showCrossReferenceRule, this
     * method rethrows failures, so the caller can stop.
     */
    public static ObjectReferenceMappings.CrossReference[] getCrossRefForDirType(
            File referreeDir) throws Exception{

        String referreeClassName = XRefAnalyzer.toIClassTypes_Name(referreeDir.getName());

        // Directory names that differ from class names are rewritten after toIClassTypes_Name. The
        // checks ignore case, so a directory "libraries" also maps to AddOn, and "DataDictionary"
        // maps to DataDictionaryClass.
        if ( referreeClassName.equalsIgnoreCase("Activities")
			  || referreeClassName.equalsIgnoreCase("Libraries")){

            referreeClassName = "AddOn";
            
        }
        
        if(referreeClassName.equalsIgnoreCase("DataDictionary")){
            referreeClassName = "DataDictionaryClass";
            
        }
        
        
        short objType = -1;
        try{
          objType = DataTypeMapper.getObjectTypeByClassName(referreeClassName);
        }catch(Exception any){
            log.error("Error getCrossRefForDirType for " + referreeClassName +" = "+
                       referreeDir.getName());
            // The lookup error is logged with both the mapped name and the raw directory name,
            // then rethrown unchanged.
            throw any;
        }

        // A code of zero or below is rejected with an exception, so the table is only consulted
        // for positive codes.
        if (objType <= 0) {
           throw new Exception(referreeClassName + " is not defined in " +
           								DataTypeMapper.class.getName());
        }

        ObjectReferenceMappings.CrossReference[] xRefs =
            (ObjectReferenceMappings.CrossReference[])
                ObjectReferenceMappings.getCrossReferenceTable().get(new Short(objType));

        if (xRefs == null){
            log.info(referreeClassName + " IObjectTypes = "+ objType +
            		" is NOT cross-referenced by any other object.");
        }else{
            log.info(referreeClassName + " IObjectTypes = "+ objType +
            												" referenced by "+xRefs.length+" types.");
        }

        // Callers that loop over the result must handle null, which is returned when the table has
        // no entry.
        return xRefs;
    }



    /**
     * Runs the forward pass for one referree file. For every referring type with reference fields,
     * each file in that type's directory is rewritten so that references to the referree hold its
     * unique name. Only referrer files that actually changed are written back.
     */
    public static void updateReferrers_To_ThisReferree(File referreeXMLFile,
            ObjectReferenceMappings.CrossReference[] xRefs) throws Exception {

        log.info("Updating objects referencing " + referreeXMLFile.getAbsolutePath());

        // xRefs must not be null. getCrossRefForDirType returns null for unreferenced types, so
        // that case has to be filtered out before calling.
        for (int refIndex = 0; refIndex < xRefs.length; refIndex++) {

            ObjectReferenceMappings.CrossReference anXRef = xRefs[refIndex];

            short shortObjType = anXRef.getObjectType();
            String[] refFields = anXRef.getReferenceFields();
            if (refFields != null) {
                String referrerClassName = XRefAnalyzer.classUtilityToClass(shortObjType);

                // The referrer directory is named after the simple class name; for example, class
                // com.x.Part gives the directory Part.
                String referrerDirName = referrerClassName.substring(referrerClassName.lastIndexOf('.')+ 1);

                // Referrer directories are siblings of the referree's own directory: for
                // export/Form/F1.xml, the Part referrers are looked for in export/Part.
                File referrerDir  = new File(referreeXMLFile.getParentFile().getParentFile(),
                                               	 referrerDirName);

                // Referring types with no exported directory are skipped.
                if (referrerDir.isDirectory() == false) {
                    continue;
                }

                log.info("REFERRER TYPE: " + referrerClassName + ":");

                File[] referrerFiles = referrerDir.listFiles();

                for (int fileIndex = 0; fileIndex < referrerFiles.length; fileIndex++) {
                    log.info("Inspect referrer: " + referrerFiles[fileIndex].getAbsolutePath());
                    // Each directory entry is handed over as a referrer. A null result means
                    // processing that referrer failed and was logged, so it is skipped without
                    // saving.
                    Document referrerDoc = modifyReferrerWith_OUN(referrerFiles[fileIndex], refFields,
                            							anXRef.isRefersByName(), referreeXMLFile);
                    if (referrerDoc == null) {
                        continue;
                    }

                    Element referrerRootElement = referrerDoc.getRootElement();
                    String updated = referrerRootElement.getAttributeValue("dsx-tool-modified");
                    // The dsx-tool-modified attribute is the only signal that some reference
                    // changed; a document without it is left on disk as it was.
                    if (updated != null) {
                        // The marker is removed before saving, so it never reaches the written
                        // file. Saving happens once per file, even when several fields changed.
                        referrerRootElement.removeAttribute("dsx-tool-modified");
                        XML_Handler.saveJDOMDoc(referrerFiles[fileIndex].getAbsolutePath(),
                                referrerDoc, "UTF-8");
                        log.info("Referrer " + referrerFiles[fileIndex].getAbsolutePath()
                                + " modified.");
                    }

                }
            }
        }
    }



    /**
     * Loads both files and, for each reference field, replaces every reference to the referree in
     * the referrer's in-memory document with the referree's unique name. It marks the root with
     * dsx-tool-modified when anything changed. Problems while walking the referrer are logged and
     * turn the result into null, but a failure to load either file is thrown.
     */
    private static Document modifyReferrerWith_OUN(File referrerXMLFile, String[] refFields,
            										boolean refByName, File referreeXMLFile) throws Exception {

        Document referreeJDomDoc = XML_Handler.loadJDOMDoc(referreeXMLFile.getAbsolutePath());
        Element referreeRootElement = referreeJDomDoc.getRootElement();

        String referreeDBKey = "blank";

        String referreeRootElemName =  referreeRootElement.getName();
        // The database key lives on a wrapped child for form, event-sheet and library wrappers,
        // and on the root otherwise. If a wrapper lacks that child, getChild returns null and the
        // exception goes to the caller, since this happens before the try block.
        if (referreeRootElemName.equals("DFormWrapper")||
            referreeRootElemName.equals("DEventSheetWrapper")){
            referreeDBKey = referreeRootElement.getChild("dform").
            		getAttributeValue("key");
        }else if(referreeRootElemName.equals("DLibraryWrapper")){
            referreeDBKey = referreeRootElement.getChild("DLibrary").
            		getAttributeValue("key");
        }else{
            referreeDBKey = referreeRootElement.getAttributeValue("key");}

        String referreeLevelOneText = "";

        log.info("Referree " + referreeRootElement.getName() + " key " + referreeDBKey);
        // Computed once per call; for a referree Form/F1.xml, every rewritten reference gets the
        // text "Form-F1".
        String referreeUniqueName = generateObjectUniqueName(referreeXMLFile);

        Document referrerJDomDoc = XML_Handler.loadJDOMDoc(referrerXMLFile.getAbsolutePath());

        try {

            Element referrerRootElem = referrerJDomDoc.getRootElement();

            for(int fieldIndex=0; fieldIndex < refFields.length; fieldIndex++){

                String levelOneName = null;
                String levelTwoName = null;
                // A field of the form "a.b" names a level-one element a with a level-two child or
                // attribute b. A dot at index 0, or no dot at all, means a single level. Both
                // parts go through Helper.camelStringToName to give the element names searched
                // below.
                if(refFields[fieldIndex].indexOf('.') > 0) {
                    String[] tokens = Helper.breakNameDotName(refFields[fieldIndex]);
                    levelOneName = Helper.camelStringToName(tokens[0]);
                    levelTwoName = Helper.camelStringToName(tokens[1]);
                }else{
                    levelOneName = Helper.camelStringToName(refFields[fieldIndex]);
                }


                log.info("Link path " + referrerRootElem.getName() + "/" + levelOneName);
                if(levelTwoName != null) {
                  log.info("/"+ levelTwoName);
                }

                // If the referree has no element of this name, getChild returns null and getText
                // throws; the exception is swallowed and referreeLevelOneText stays null, which no
                // by-name level-one match equals.
                referreeLevelOneText = null;
                try {
                    Element referreeLevelOneElement = referreeRootElement.getChild(levelOneName);
                    referreeLevelOneText = referreeLevelOneElement.getText();
                    log.info("referreeLevelOneText " + referreeLevelOneText);
                } catch (Exception e) {}


                // getChildren returns an empty list, not null, when the referrer has no such
                // element, and that sends the walk to the root-attribute branch.
                List referrerLOneElements = referrerRootElem.getChildren(levelOneName);

                if (referrerLOneElements.size() > 0) {

                    log.info("Referrer levelOne elements "+ levelOneName +"  " +
                                          referrerLOneElements.size());

// After a level-two child matches, "continue foundReferral" moves on to the next level-one element,
// so each level-one element is rewritten at most once. In the level-one-only branch, "break" stops
// after the first match for this field.
foundReferral:
                    for(int elementIndex = 0; elementIndex<referrerLOneElements.size(); elementIndex++){
                        // Two-level fields are handled per level-one element: nested children
                        // first, then an attribute of the same name when there are no such
                        // children.
                        if(levelTwoName != null){

                            List referrerL2Elements = ((Element)referrerLOneElements.get(elementIndex)).
                            													getChildren(levelTwoName);
                            // Level-two children are compared one by one. For a by-name rule they
                            // must equal the referree's own level-two text; for a by-key rule they
                            // must equal the referree's database key.
                            if (referrerL2Elements.size() > 0) {

                                // This reads the referree's value at the same level-one/level-two
                                // path, which is what a by-name reference is expected to hold.
                                String referreeLevelTwoText =  XMLHelper.getElementText(referreeRootElement,
                                									levelOneName, levelTwoName);
                                for(int valueIndex=0; valueIndex<referrerL2Elements.size();
                                														valueIndex++){
                                    Element referrerL2RefElement = (Element)referrerL2Elements.get(valueIndex);
                                    String referrerL2RefText = referrerL2RefElement.getText();

                                    // For example, with a by-key rule and referree key 5001, a
                                    // child with text 5001 becomes "Part-P100" for referree
                                    // Part/P100.xml, while a child with text 5002 is left alone.
                                    if ( (refByName && referrerL2RefText.equals(referreeLevelTwoText) ) ||
                                            (refByName == false && referrerL2RefText.equals(referreeDBKey) ) ){
                                        referrerL2RefElement.setText(referreeUniqueName);
                                        referrerRootElem.setAttribute("dsx-tool-modified", "true");
                                        log.info("Reference by second level element " + referrerL2RefText);

                                        continue foundReferral;
                                    }
                                }

                            }else{
                                //may have attribute
                               Attribute linkAttribute = ((Element)referrerLOneElements.get(elementIndex)).
                               																getAttribute(levelTwoName);
                               
                               // With no level-two child, the level-two name is tried as an
                               // attribute of the level-one element. Such an attribute is only
                               // ever compared with the database key, even for a by-name rule.
                               if(linkAttribute != null){
                                   String linkAttributeValue = linkAttribute.getValue();
                                   if(linkAttributeValue.equals(referreeDBKey)){
                                       log.info("Reference by first level attribute " + levelTwoName +"="+
                                            														linkAttributeValue);
                                       linkAttribute.setValue(referreeUniqueName);
                                       referrerRootElem.setAttribute("dsx-tool-modified", "true");

                                   }
                               }else{
                                    log.info("Reference to this object " + 
                                                                      referreeRootElement.getName() +" (key=" +
                                                                      referreeDBKey +") by " +  
                                                                      referrerRootElem.getName() + "/" +
                                                                      levelOneName + "/" + levelTwoName + " NOT found.");

                                }
                            }

                        } else {//with no second level

                             // Single-level references compare the element text with the
                             // referree's same-named element text for a by-name rule, or with the
                             // key otherwise.
                             Element referrerL1RefElement = (Element)referrerLOneElements.get(elementIndex);
                             String referrerL1RefText = referrerL1RefElement.getText();

                             if ((refByName && referrerL1RefText.equals(referreeLevelOneText) ) ||
                                     (refByName == false && referrerL1RefText.equals(referreeDBKey) ) ){
                                 log.info("Reference by first level element " +
                                               "- matched text: " + referrerL1RefElement.getText());
                                 referrerL1RefElement.setText(referreeUniqueName);
                                 referrerRootElem.setAttribute("dsx-tool-modified", "true");
                                 break foundReferral;

                             }
                        }

                    }

                } else {//first element does NOT exist, look for root attribute
                    // When the referrer has no level-one element at all, the field may be stored
                    // as an attribute on the referrer's root; it is compared with the key only.
                    Attribute rootLinkAttribute = referrerRootElem.getAttribute(levelOneName);
                    if(rootLinkAttribute != null){

                        // The comparison runs on referreeDBKey, so a referree without a key
                        // attribute raises an exception here, which the catch below turns into a
                        // null result.
                        if (referreeDBKey.equals(rootLinkAttribute.getValue())) {
                            log.info("Reference by root level attribute " + levelOneName + "="
                                                            + rootLinkAttribute.getValue());
                            rootLinkAttribute.setValue(referreeUniqueName);
                            referrerRootElem.setAttribute("dsx-tool-modified", "true");
                        }else{
                            log.info("Reference to this object " + 
                                         referreeRootElement.getName() +" (key=" +
                                          referreeDBKey +") by " +  
                                          referrerRootElem.getName() + "/[@" +
                                          levelOneName + "] NOT found.");
                            
                        }
                    }else{
                        log.info("Reference to this object " + 
                                 referreeRootElement.getName() +" (key=" +
                                 referreeDBKey +") by " +  
                                 referrerRootElem.getName() + "/" +
                                 levelOneName + " NOT found.");

                    }
                }
            }

        }catch (Exception any){
        	// Changes already made to this document are discarded with it; the caller sees null
        	// and does not save the file.
        	referrerJDomDoc = null;
            log.error("Error", any);
        }

        return referrerJDomDoc;
    }


    /**
     * For every referrer of the referree:
     * 1) read its description file
     * 2) find the xref element in the description
     * 3) read the value: unique obj name
     * 4) convert it back to the referree's DB key or name
     *
     * @param referreeXMLFile
     * @param xRefs CrossReference[]
     * @throws Exception
     */
    public static void reverseUpdateReferrer(
            File referreeXMLFile,
            ObjectReferenceMappings.CrossReference[] xRefs,
    		Properties uniqueNameToDBKey
    ) throws Exception {

        // Uses the same directory walk as updateReferrers_To_ThisReferree, but each referrer goes
        // through changeReferrer_OUN_To_KeyOrName, which needs uniqueNameToDBKey to check that
        // every reference can be resolved.
        log.info("Reverse updating objects referencing referree " + referreeXMLFile.getAbsolutePath());

        for (int refIndex = 0; refIndex < xRefs.length; refIndex++) {

            ObjectReferenceMappings.CrossReference anXRef = xRefs[refIndex];

            short shortObjType = anXRef.getObjectType();
            String[] refFields = anXRef.getReferenceFields();
            if (refFields != null) {
                String referrerClassName = XRefAnalyzer.classUtilityToClass(shortObjType);

                String referrerDirName = referrerClassName.substring(referrerClassName.lastIndexOf('.')+ 1);

                File referrerDir  = new File(referreeXMLFile.getParentFile().getParentFile(),
                                               	 referrerDirName);

                if (referrerDir.isDirectory() == false) {
                    continue;
                }

                log.info("REFERRER TYPE: " + referrerClassName + ":");

                File[] referrerFiles = referrerDir.listFiles();

                for (int fileIndex = 0; fileIndex < referrerFiles.length; fileIndex++) {
                    log.info("Inspect referrer " + referrerFiles[fileIndex].getAbsolutePath());

                    // changeReferrer_OUN_To_KeyOrName rethrows its errors, so one failing referrer
                    // ends this whole pass instead of being skipped.
                    Document referrerDoc =
                    	changeReferrer_OUN_To_KeyOrName(referrerFiles[fileIndex], refFields,
                        							anXRef.isRefersByName(), referreeXMLFile, uniqueNameToDBKey);
                    if (referrerDoc == null) {
                        continue;
                    }

                    Element referrerRootElement = referrerDoc.getRootElement();
                    String updated = referrerRootElement.getAttributeValue("dsx-tool-modified");
                    if (updated != null) {
                        // remove UPDATED FLAG
                        referrerRootElement.removeAttribute("dsx-tool-modified");
                        XML_Handler.saveJDOMDoc(referrerFiles[fileIndex].getAbsolutePath(),
                                referrerDoc, "UTF-8");
                        log.info("Referrer"+ referrerFiles[fileIndex].getAbsolutePath() +" modified and saved");
                    }

                }
            }
        }
    }



    /**
     * A level-two reference counts as resolvable when its text is a key of nameToKey. Failing
     * that, a part-number element with a part-revision sibling is tried once more under a key
     * built from the referree class name, the number and the revision. That key has the same
     * class-hyphen-name shape as generateObjectUniqueName's output.
     */
    private static boolean isLevelTwoElementValid(Properties nameToKey,
            Element levelTwoElement, String referreeClassName) {
        String levelTwoElementName = levelTwoElement.getName();
        String levelTwoText = levelTwoElement.getText();
        boolean valid = nameToKey.getProperty(levelTwoText) != null;
        if (valid == false) {
            
            String formedKey = "";
            
            if (levelTwoElementName.equals("part-number")) {
                Element partRevisionElement = levelTwoElement.getParentElement().getChild("part-revision");
                if (partRevisionElement != null) {
                    // For example, class directory Part, number P100 and revision text R give
                    // "Part-P100_" followed by R as returned by Helper.replaceSlashCharacter. A
                    // missing part-revision sibling leaves the element invalid.
                    formedKey = referreeClassName + "-" + 
                                levelTwoText + "_" + 
                                Helper.replaceSlashCharacter(partRevisionElement.getText());
                    log.info("isLevelTwoElementValid formedKey " + formedKey);
                    valid = nameToKey.getProperty(formedKey) != null;
                }
            }
        }
        return valid;
    }
    
    
    
    
    /**
     * Reverses modifyReferrerWith_OUN: each reference holding the referree's unique name is set
     * back to the referree's name text (for by-name level-one or level-two elements) or to its
     * database key (for by-key rules and all attribute forms). Along the way, every non-blank
     * reference that cannot be resolved sets DSXAssembler.hasError, so one pass over all referrers
     * both restores and validates. Any exception is rethrown.
     */
    private static Document changeReferrer_OUN_To_KeyOrName(File referrerXMLFile, String[] refFields, boolean refByName, 
            File referreeXMLFile, Properties uniqueNameToDBKey) throws Exception {
        
        // The referree's directory name serves as its class name for isLevelTwoElementValid; for
        // example, Part for Part/P100.xml.
        String referreeClassName = referreeXMLFile.getParentFile().getName();
        
        Document referreeJDomDoc = XML_Handler.loadJDOMDoc(referreeXMLFile.getAbsolutePath());
        Element referreeRootElement = referreeJDomDoc.getRootElement();

        String referreeDBKey = "blank";

        String referreeRootElemName =  referreeRootElement.getName();
        // The key location follows the same wrapper rules as the forward pass, so both passes
        // agree on what the key is.
        if (referreeRootElemName.equals("DFormWrapper")||
            referreeRootElemName.equals("DEventSheetWrapper")){
            referreeDBKey = referreeRootElement.getChild("dform").
            		getAttributeValue("key");
        }else if(referreeRootElemName.equals("DLibraryWrapper")){
            referreeDBKey = referreeRootElement.getChild("DLibrary").
            		getAttributeValue("key");
        }else{
            referreeDBKey = referreeRootElement.getAttributeValue("key");
        }

        String referreeLevelOneText = "";

        log.info("changeReferrer_OUN_To_KeyOrName Referree " + referreeRootElement.getName() + " key " + referreeDBKey);

        Document referrerJDomDoc = null;

        try {
        	// Here the referrer load is inside the try, but the catch rethrows, so the caller
        	// still receives the exception.
        	referrerJDomDoc = XML_Handler.loadJDOMDoc(referrerXMLFile.getAbsolutePath());
            Element referrerRootElem = referrerJDomDoc.getRootElement();
            
            String referreeUniqueName = generateObjectUniqueName(referreeXMLFile);
            
            for(int fieldIndex=0; fieldIndex < refFields.length; fieldIndex++){

            	String levelOneName = null;
                String levelTwoName = null;
                if(refFields[fieldIndex].indexOf('.') > 0) {
                    String[] tokens = Helper.breakNameDotName(refFields[fieldIndex]);
                    levelOneName = Helper.camelStringToName(tokens[0]);
                    levelTwoName = Helper.camelStringToName(tokens[1]);
                }else{
                    levelOneName = Helper.camelStringToName(refFields[fieldIndex]);
                }

                
                // The path is only logged and used to recognise ActivitySet references ending in
                // addon-key; it never drives the lookup.
                String referencePath = null; 
                
                if(levelTwoName != null) {
                    referencePath = referrerRootElem.getName() + "/" + 
                    								   levelOneName + "/" + 
                    								   levelTwoName;
                }
                else{
                    referencePath = referrerRootElem.getName() + "/" + 
                    								   levelOneName;
                }

                log.info(referrerXMLFile.getAbsolutePath() + " Reference Path " + referencePath);
                
                // As in the forward walker, a missing referree element leaves referreeLevelOneText
                // null, so a by-name reference gets no text back rather than another field's.
                referreeLevelOneText = null;
                try {
                    Element referreeLevelOneElement = referreeRootElement.getChild(levelOneName);
                    referreeLevelOneText = referreeLevelOneElement.getText();
                    log.info(" Referree " + levelOneName + "="+ referreeLevelOneText);
                } catch (Exception e) {}


                List referrerLOneElements = referrerRootElem.getChildren(levelOneName);

                if (referrerLOneElements.size() > 0) {

                    log.info("Referencing " + levelOneName + " elements " + referrerLOneElements.size());

foundReferral:
                    	for(int elementIndex = 0; elementIndex<referrerLOneElements.size(); elementIndex++){
                        if(levelTwoName != null){

                            List referrerL2Elements = ((Element)referrerLOneElements.get(elementIndex)).
                            													getChildren(levelTwoName);
                            // ## Reference by second level
                            if (referrerL2Elements.size() > 0) {

                                String referreeLevelTwoText =  XMLHelper.getElementText(referreeRootElement,
                                									levelOneName, levelTwoName);
                                for(int valueIndex=0; valueIndex<referrerL2Elements.size();
                                														valueIndex++){
                                    Element referrerL2RefElement = (Element)referrerL2Elements.get(valueIndex);
                                    // The check below flags a non-blank value that neither
                                    // isLevelTwoElementValid accepts nor
                                    // Helper.findObjectUniqueNameByDBKey finds for the referree's
                                    // directory. It only sets the error flag and does not stop the
                                    // replacement step that follows.
                                    String referrerL2RefText = referrerL2RefElement.getText();

                                    //-------------------------------------------
                                     //1. check whether there is a corresponding valid value 
                                     if (referrerL2RefText != null &&
                                         referrerL2RefText.trim().length() > 0 &&
                                         isLevelTwoElementValid(uniqueNameToDBKey, referrerL2RefElement,
                                            referreeClassName) == false &&
                                         Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey,
                                                           referreeXMLFile.getParentFile().getName(),
                                                           referrerL2RefText) == null) {
        
                                         log.info("ERROR: " + referrerXMLFile.getAbsolutePath()
                                                             + " REF FIELD "
                                                             + levelOneName
                                                             + "/"
                                                             + levelTwoName
                                                             + " = " + referrerL2RefText
                                                             + " which does not exist in the XML Structure ****");
                                         DSXAssembler.hasError = true;
                                     }
                                     
                                     //-------------------------------------------
                                     //2. referrerL2RefText is UNIQUE NAME
                                     if(referrerL2RefText.equals(referreeUniqueName)) {
                                         // Only an exact match of the referree's unique name is
                                         // replaced. By-name rules restore the referree's
                                         // level-two text, and by-key rules restore its key.
                                         if (refByName) {
                                             log.info("Replacing " + levelOneName + "/" + 
                                                       levelTwoName + " text " + referrerL2RefText +
                                            		   " with " + referreeLevelTwoText);
                                             referrerL2RefElement.setText(referreeLevelTwoText);
                                         } else {
                                             log.info("Replacing " + levelOneName + "/" + levelTwoName + " text " +
                                                    								referrerL2RefText + " with " + referreeDBKey);
                                             referrerL2RefElement.setText(referreeDBKey);
                                         }
                                         referrerRootElem.setAttribute("dsx-tool-modified", "true");
                                         // After a replacement, the remaining level-two children
                                         // of this element are not examined.
                                         continue foundReferral;
                                    }
                                }// end loop

                            }else{// ##  Reference by first level attribute
                                
                               Attribute linkAttribute = ((Element)referrerLOneElements.get(elementIndex)).
                               																getAttribute(levelTwoName);
                               
                               if(linkAttribute != null){
                                   // Blank values and the values "0" and "-1" are exempt from the
                                   // existence check. The check also accepts a value that is
                                   // itself a key of uniqueNameToDBKey.
                                   String linkAttributeValue = linkAttribute.getValue();
                                   
                                   //1. check whether there is a corresponding valid value 
                                   if (linkAttributeValue != null &&
                                       linkAttributeValue.trim().length() > 0 &&
                                       linkAttributeValue.equals("0") == false &&
                                       linkAttributeValue.equals("-1") == false &&
                                       uniqueNameToDBKey.getProperty(linkAttributeValue) == null &&
                                        Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey,
                                                referreeXMLFile.getParentFile().getName(),
                                                linkAttributeValue) == null) {

                                       // This unlabeled continue belongs to the level-one loop. So
                                       // for an ActivitySet addon-key or a graph-infos object-key
                                       // that fails the check, no error is raised and the
                                       // replacement below is not tried for this element either.
                                       if (referrerXMLFile.getParentFile().getName().equals("ActivitySet") && 
                                           referencePath.endsWith("addon-key")) {
                                           continue;
                                       }
                                       
                                       if("graph-infos".equals(levelOneName) &&
                                          "object-key".equals(levelTwoName)){
                                           continue;
                                       }

                                       log.info("ERROR: " + referrerXMLFile.getAbsolutePath()
                                                               + " REF FIELD " + levelOneName
                                                               + "[" + levelTwoName + "]"
                                                               + "=" + linkAttributeValue
                                                               + " which does not exist in the XML Structure *************");
                                       DSXAssembler.hasError = true;
                                   }
                                   
                                   // 2. check whether it is a reference to referreeOUN
                                   if(linkAttributeValue.equals(referreeUniqueName)){
                                       log.info("Replacing " + levelOneName + "[" + levelTwoName + "]" + "=" + linkAttributeValue +
                                    		   			" with " + referreeDBKey);
                                       // Attribute references are always restored to the database
                                       // key, whatever the by-name setting.
                                       linkAttribute.setValue(referreeDBKey);
                                       referrerRootElem.setAttribute("dsx-tool-modified", "true");
                                   }

                               }else{
                                    log.info("No reference to this object " + referreeRootElement.getName() + " (key=" +
                                                                      referreeDBKey +") by " +  
                                                                      referrerRootElem.getName() + "/" +
                                                                      levelOneName + "/" + levelTwoName + " found.");

                                }
                            }

                        } else {// ## Reference by first level element

                             Element referrerL1RefElement = (Element)referrerLOneElements.get(elementIndex);
                             String referrerL1RefText = referrerL1RefElement.getText();
                             
                             // A -1 in a user-account-keys element, compared without case, is
                             // logged as no reference and skips both the check and the
                             // replacement.
                             if(referrerL1RefText.equalsIgnoreCase("-1") && 
                               levelOneName.equalsIgnoreCase("user-account-keys")) {
                                 log.info("No reference to this object " + referreeRootElement.getName() + " (key=" +
                                         referreeDBKey +") by " +  
                                         referrerRootElem.getName() + "/" +
                                         levelOneName  + " found.");
                             }else {

                                 //1. check whether there is a corresponding valid value 
                                 if (referrerL1RefText != null &&
                                     referrerL1RefText.trim().length() > 0 &&
                                     uniqueNameToDBKey.getProperty(referrerL1RefText) == null &&
                                     Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey,
                                           referreeXMLFile.getParentFile().getName(),
                                           referrerL1RefText) == null) {
                                     
                                     log.info("ERROR: " + referrerXMLFile.getAbsolutePath()
                                                         + " REF FIELD " + levelOneName
                                                         + "=" + referrerL1RefText
                                                         + " which does not exist in the XML Structure *************");
                                     DSXAssembler.hasError = true;
                                 }

                                 //--------------------------------------
                                 // 2. check whether it is a reference to referreeOUN
                                 if (referrerL1RefText.equals(referreeUniqueName)) {
                                     log.info("Reference by first level element - matched text: "
                                             + referrerL1RefElement.getText());

                                     if (refByName) {
                                         log.info("Replacing " + levelOneName + " text " + referrerL1RefText +
                                                 " with " + referreeLevelOneText);
                                         referrerL1RefElement.setText(referreeLevelOneText);
                                     } else {
                                         log.info("Replacing " + levelOneName + " text " + referrerL1RefText +
                                                 " with " + referreeDBKey);
                                         referrerL1RefElement.setText(referreeDBKey);
                                     }
                                     referrerRootElem.setAttribute("dsx-tool-modified", "true");
                                     // The break ends this field's walk, so any later level-one
                                     // element holding the same unique name keeps it.
                                     break foundReferral;
                                 }
                             }

                        }

                    }

                } else {//first element does NOT exist, look for root attribute

                    Attribute rootLinkAttribute = referrerRootElem.getAttribute(levelOneName);
                    if(rootLinkAttribute != null){
                        
                        // Root-attribute references get the same blank, 0 and -1 exemptions as
                        // level-one attributes before the existence check.
                        String rootLinkAttrValue = rootLinkAttribute.getValue();
                        
                        //1. check whether there is a corresponding valid value 
                        if (rootLinkAttrValue != null &&
                            rootLinkAttrValue.trim().length() > 0 &&
                            rootLinkAttrValue.equals("0") == false &&
                            rootLinkAttrValue.equals("-1") == false &&
                            uniqueNameToDBKey.getProperty(rootLinkAttrValue) == null &&
                            Helper.findObjectUniqueNameByDBKey(uniqueNameToDBKey,
                                           referreeXMLFile.getParentFile().getName(),
                                           rootLinkAttrValue) == null) {
                            
                            log.info("ERROR: XRefAnalyzer.changeReferrer_OUN_To_KeyOrName " + referrerXMLFile.getAbsolutePath()
                                                    + " REF FIELD [" + levelOneName + "]"
                                                    + "=" + rootLinkAttrValue
                                                    + " which does not exist in the XML Structure *************");
                            DSXAssembler.hasError = true;
                        }
                        
                        //2. check whether it is a reference to referreeOUN
                        if (referreeUniqueName.equals(rootLinkAttrValue)) {
                            log.info("Replacing [" + levelOneName + "]" + "=" + rootLinkAttrValue +
                                                            " with " + referreeDBKey);
                            // The root attribute is restored to the key; for example, "Form-F1"
                            // goes back to the key read from Form/F1.xml.
                            rootLinkAttribute.setValue(referreeDBKey);
                            referrerRootElem.setAttribute("dsx-tool-modified", "true");
                        }else{
                            log.info("No reference to this object " + 
                                     referreeRootElement.getName() +" (key=" +
                                     referreeDBKey +") by " +  
                                     referrerRootElem.getName() + "/" +
                                     "[@" + levelOneName + "] found.");

                        }

                    }else{
                        log.info("No reference to this object " + 
                                 referreeRootElement.getName() +" (key=" +
                                 referreeDBKey +") by " +
                                 referrerRootElem.getName() + "/" +
                                 levelOneName + " found.");

                    }
                }
            }

        }catch (Exception any){
        	// The partly changed document is dropped and the exception continues to
        	// reverseUpdateReferrer, which saves nothing for this file.
        	referrerJDomDoc = null;
        	throw any;
        }

        return referrerJDomDoc;
    }
    
    

    /**
     * Read-only counterpart of the two passes: for each referring type, it inspects every file in
     * the sibling directory and logs, as XML text, the elements that point at the referree.
     * Nothing is written back.
     */
    public static void findReferrersToThisObject(
            File referreeXMLFile,
            ObjectReferenceMappings.CrossReference[] xRefs) throws Exception {

       for (int refIndex = 0; refIndex < xRefs.length; refIndex++) {

            ObjectReferenceMappings.CrossReference anXRef = xRefs[refIndex];

            short shortObjType = anXRef.getObjectType();
            String[] refFields = anXRef.getReferenceFields();
            if (refFields != null) {

               String referrerClassName = XRefAnalyzer.classUtilityToClass(shortObjType);

               String referrerDirName = referrerClassName.substring(referrerClassName.lastIndexOf('.') + 1);

               File referrerDir = new File(referreeXMLFile.getParentFile().getParentFile(),
                                               	 referrerDirName);

               if (referrerDir.isDirectory() == false) {
                    continue;
               }

               log.info("\t" + referrerClassName + ":");

               File[] referrerFiles = referrerDir.listFiles();

               for (int fileIndex = 0; fileIndex < referrerFiles.length; fileIndex++) {
                    log.info("Inspect "+ referrerFiles[fileIndex].getAbsolutePath());
                    Document referrerDoc = findReferrersToThisObject(referrerFiles[fileIndex], refFields,
                            							anXRef.isRefersByName(), referreeXMLFile);
                    // A null document means a reference was reported missing, so nothing is
                    // printed for that referrer.
                    if (referrerDoc != null) {
                        log.info("================\r\n" +
                                XMLHelper.xmlToString(referrerDoc)+
                                "================");
                    }

                }// End of for fileIndex
            }
        }
    }

    /**
     * This method finds the referrers for the given object.
     *
     * It looks for the referree's unique name or DB key at every possible
     * reference location and returns a document holding the referrer
     * elements that refer to the <code>referreeXMLFile</code>.
     *
     * @param referrerXMLFile File
     * @param refFields String[]
     * @param refByName boolean
     * @param referreeXMLFile File
     * @return Document
     * @throws Exception
     */
    private static Document findReferrersToThisObject(
            File referrerXMLFile, String[] refFields,
            boolean refByName, File referreeXMLFile) throws Exception {

        Document referreeJDomDoc = XML_Handler.loadJDOMDoc(referreeXMLFile.getAbsolutePath());
        Element referreeRootElement = referreeJDomDoc.getRootElement();

        String referreeDBKey = "blank";

        String referreeRootElemName =  referreeRootElement.getName();
        if (referreeRootElemName.equals("DFormWrapper")||
            referreeRootElemName.equals("DEventSheetWrapper")){
            referreeDBKey = referreeRootElement.getChild("dform").
            		getAttributeValue("key");
        }else if(referreeRootElemName.equals("DLibraryWrapper")){
            referreeDBKey = referreeRootElement.getChild("DLibrary").
            		getAttributeValue("key");
        }else{
            referreeDBKey = referreeRootElement.getAttributeValue("key");
        }

        // Both the unique name and the key are computed, because the match rules below accept
        // either one depending on where the reference sits.
        String referreeUniqueName = generateObjectUniqueName(referreeXMLFile);
        String referreeLevelOneText = "";

        log.info("Referree " + referreeRootElement.getName() +
                 " key " + referreeDBKey + " referreeUniqueName "+ referreeUniqueName);

        Document retDoc = new Document();
        try {
            Document referrerJDomDoc = XML_Handler.loadJDOMDoc(referrerXMLFile.getAbsolutePath());
            // The result root is a copy of the referrer's root with all child content removed. It
            // keeps the root's name and attributes and receives only copies of the matching
            // level-one elements.
            Element retRootElem = (Element)referrerJDomDoc.getRootElement().clone();
            retRootElem.removeContent();
            retDoc.setRootElement(retRootElem);

            // The referrer's own root is detached and walked directly. Matching elements are
            // cloned before being added, so they stay in place under it.
            Element referrerRootElem = referrerJDomDoc.detachRootElement();

            for(int fieldIndex=0; fieldIndex < refFields.length; fieldIndex++){

                String levelOneName = null;
                String levelTwoName = null;
                if(refFields[fieldIndex].indexOf('.') > 0) {
                    String[] tokens = Helper.breakNameDotName(refFields[fieldIndex]);
                    levelOneName = Helper.camelStringToName(tokens[0]);
                    levelTwoName = Helper.camelStringToName(tokens[1]);
                }else{
                    levelOneName = Helper.camelStringToName(refFields[fieldIndex]);
                }

                log.info("Link path " + referrerRootElem.getName() + "/" + levelOneName);
                if(levelTwoName != null) {
                  log.info("/"+ levelTwoName);
                }

                log.info(" -- refByName " + refByName );
                try {
                    Element referreeLevelOneElement = referreeRootElement.getChild(levelOneName);
                    referreeLevelOneText = referreeLevelOneElement.getText();
                    log.info("referreeLevelOneText "+ referreeLevelOneText);
                } catch (Exception e) {}


                List referrerLOneElements = referrerRootElem.getChildren(levelOneName);

                if (referrerLOneElements.size() > 0) {

                    log.info("Referrer levelOne elements: " + levelOneName +
                                        "  " +referrerLOneElements.size());

foundReferral:
                    for(int elementIndex = 0; elementIndex<referrerLOneElements.size(); elementIndex++){
                        if(levelTwoName != null){

                            List referrerL2Elements = ((Element)referrerLOneElements.get(elementIndex)).
                            													getChildren(levelTwoName);
                            if (referrerL2Elements.size() > 0) {

                                XMLHelper.getElementText(referreeRootElement,
                                									levelOneName, levelTwoName);
                                for(int valueIndex=0; valueIndex<referrerL2Elements.size();
                                														valueIndex++){
                                    Element referrerL2RefElement = (Element)referrerL2Elements.get(valueIndex);
                                    String referrerL2RefText = referrerL2RefElement.getText();

                                    // For a by-name rule, the level-two text must equal the unique
                                    // name; for a by-key rule, it must equal the database key. The
                                    // first match copies the whole level-one element and moves on
                                    // to the next one.
                                    if ((refByName && referrerL2RefText.equals(referreeUniqueName) ) ||
                                            (refByName == false && referrerL2RefText.equals(referreeDBKey) ) ){
                                        retRootElem.addContent(
                                            (Element)(((Element)referrerLOneElements.get(elementIndex)).clone()));
                                        log.info("Reference by second level element "+ referrerL2RefText);

                                        continue foundReferral;
                                    }
                                }

                            }else{
                               Attribute linkAttribute = ((Element)referrerLOneElements.get(elementIndex)).
                               																getAttribute(levelTwoName);
                               if(linkAttribute != null){
                                   String linkAttributeValue = linkAttribute.getValue();
                                   // An attribute matches only on the unique name, whatever the
                                   // by-name setting.
                                   if(linkAttributeValue.equals(referreeUniqueName)){

                                       log.info("Reference by first level attribute " + levelTwoName +"="+
                                            																linkAttributeValue);
                                       retRootElem.addContent(
                                            (Element) (((Element)
                                               referrerLOneElements.get(elementIndex)).clone() ));
                                   }
                               }else{
                                   log.info("Reference to this object " + referreeRootElement.getName() +
                                            " (key=" +	referreeDBKey +") by " +  
                                            referrerRootElem.getName() + "/" +
                                            levelOneName + "/" + levelTwoName + " NOT found.");
                                   // Nothing sets retDoc back once it is null. So a single
                                   // level-one element that has neither the level-two child nor
                                   // the attribute hides the whole result for this referrer, even
                                   // if other elements matched.
                                   retDoc = null;
                               }
                            }

                        } else {//with no second level
                             Element referrerL1RefElement = (Element)referrerLOneElements.get(elementIndex);
                             String referrerL1RefText = referrerL1RefElement.getText();

                             // A single-level reference matches either the unique name or the key,
                             // regardless of refByName, and only the first matching element is
                             // copied.
                             if (referrerL1RefText.equals(referreeUniqueName) ||
                                referrerL1RefText.equals(referreeDBKey)){
                                 log.info("Reference by first level element " +
                                               "- matched text: " + referrerL1RefElement.getText());
                                 
                                 retRootElem.addContent((Element)((Element)referrerLOneElements.
                                         get(elementIndex)).clone());
                                 break foundReferral;
                             }
                        }

                    }

                } else {//first element does NOT exist, look for root attribute
                    Attribute linkAttribute = referrerRootElem.getAttribute(levelOneName);
                    if(linkAttribute != null){
                        String value = linkAttribute.getValue();

                        // A root attribute is only reported, not copied: a match leaves retDoc as
                        // it is, and a mismatch clears it.
                        if (referreeUniqueName.equals(linkAttribute.getValue()) == false){
                            retDoc = null;
                            log.info("Reference to this object " + referreeRootElement.getName() + " (key=" +
                                                                      referreeDBKey +") by " +  
                                                                      referrerRootElem.getName() + "/[@" +
                                                                      levelOneName + "] NOT found.");
                            
                        }else{
                            log.info("Reference by root level attribute " + levelOneName + "=" + value);
                        }

                    }else{
                        log.info("Reference to this object " + referreeRootElement.getName() + " (key=" +
                                                                  referreeDBKey +") by " + 
                                                                  referrerRootElem.getName() + "/" +
                                                                  levelOneName + " NOT found.");
                        retDoc = null;
                    }
                }
            }

        }catch (Exception any){
            throw any;
        }

        return retDoc;
    }
    
    

    
    
    
    /**
     * Sets a new site number in every XML file of an exported tree by running
     * modify_site_number.xsl with SITE_NUMBER_PARAM and writing each result back over its source.
     * A path that is not a directory is only logged.
     */
    public static void setSiteNumber(String xmlStructureAbsPath,
                		String newSiteNumber) throws Exception{

    	File inputDir = new File(xmlStructureAbsPath);
    	if(inputDir.isDirectory() == false) {
    		log.info(xmlStructureAbsPath + " does not exist.");
    		return;
    	}
    	
		log.info("Set Site-Number "+ xmlStructureAbsPath + " to " +
				 newSiteNumber);
    	
    	HashMap paramMap = new HashMap();
    	paramMap.put("SITE_NUMBER_PARAM", newSiteNumber);

        // The stylesheet is looked up next to this class in its package, since the resource name
        // has no leading slash.
        InputStream xslIS = XRefAnalyzer.class.getResourceAsStream("modify_site_number.xsl");
        Transformer transformer = setupTransformer(xslIS, paramMap);
        // One Transformer is built and reused for every file. The stylesheet has already been read
        // into it, so the stream is closed before the loop.
        xslIS.close();
        
        File[] inputDirContent = inputDir.listFiles();
        for(int subDirIndex=0; subDirIndex<inputDirContent.length; subDirIndex++) {
            File aSubDir = inputDirContent[subDirIndex];
	    	// Directories named addon_jars, AddOn, wi_attachments or image_attachments, in any
	    	// letter case, are left untouched, as are plain files at the top level.
	    	if(aSubDir.isDirectory() && 
	    	    aSubDir.getName().equalsIgnoreCase("addon_jars") == false &&
                aSubDir.getName().equalsIgnoreCase("AddOn") == false &&
	    		aSubDir.getName().equalsIgnoreCase("wi_attachments") == false &&
	    		aSubDir.getName().equalsIgnoreCase("image_attachments") == false){
	            
	            
	    		File[] xmlFiles = aSubDir.listFiles();
	            for(int fileIndex=0; fileIndex<xmlFiles.length; fileIndex++) {
	                // Subdirectories inside a type directory are walked one level further, and
	                // every entry found there is transformed without checking whether it is a
	                // file.
	                if(xmlFiles[fileIndex].isDirectory()) {
                        File[] atrowXMLFiles = xmlFiles[fileIndex].listFiles();
                        for(int atrowIndex=0; atrowIndex<atrowXMLFiles.length; atrowIndex++) {
                            log.info("Modify "+atrowXMLFiles[atrowIndex].getAbsolutePath());
                            
                            String outputAbsPath = transformXML(transformer, atrowXMLFiles[atrowIndex] );
                            
                            // A null path means the transform failed and was logged; the source
                            // file is then left unchanged.
                            if (outputAbsPath != null){
                                org.w3c.dom.Document tempDoc = XML_Handler.loadW3CDoc(outputAbsPath);
                                XML_Handler.saveW3CDoc(atrowXMLFiles[atrowIndex].getAbsolutePath(), 
                                        tempDoc, true);                    
                            }
                        }
                        
	                }else {
    					log.info("Modify "+xmlFiles[fileIndex].getAbsolutePath());
    					
                        String outputAbsPath = 
                            transformXML(transformer, xmlFiles[fileIndex] );
	    				
                        if (outputAbsPath != null){
                            org.w3c.dom.Document tempDoc = XML_Handler.loadW3CDoc(outputAbsPath);
                            XML_Handler.saveW3CDoc(xmlFiles[fileIndex].getAbsolutePath(), 
                                    tempDoc, true);                    
                        }

	    			} 
				}
	    	}
        }
    }    

    
    
    
    /**
     * Creates a Transformer from the stylesheet stream and sets each map entry as a stylesheet
     * parameter, converting keys and values with toString. An empty map sets no parameters.
     */
    private static Transformer setupTransformer(InputStream xslInputStream,
                									HashMap paramList) throws Exception{
        
        TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = tFactory.newTransformer(new StreamSource(xslInputStream));

        Collection keyCollection = paramList.keySet();
        Iterator keys = keyCollection.iterator();
        
        while(keys.hasNext()){
            String akey = keys.next().toString();
           	String value = paramList.get(akey).toString();
           	
           	transformer.setParameter(akey, value);
        }
        
        return transformer;
   }    
            
    
    
    
    
	/**
	 * Runs the transform into a file of the same name under Helper.TEMP_DIR and returns that path,
	 * or null when opening the output or transforming fails. The temp name depends only on the
	 * file name, so two inputs with the same name share one temp path, and each result must be
	 * used before the next call.
	 */
	public static String transformXML( Transformer transformer,
								  File inputXMLFile) throws Exception{
		
        // For example, input Part/P100.xml is written to TEMP_DIR, followed by FILE_SEP and
        // P100.xml.
        String tempAbsPath =
            Helper.TEMP_DIR + Helper.FILE_SEP + inputXMLFile.getName();

        // The stream is closed also when the transform fails.
        try (FileOutputStream fos = new FileOutputStream(tempAbsPath)) {
			transformer.transform( new StreamSource(inputXMLFile),
                                   new StreamResult(fos) );
        } catch (Exception any) {
            log.error("Error", any);
            // Null tells setSiteNumber to leave the source file alone; the exception itself is not
            // passed on.
            tempAbsPath = null;
        }
        
        return tempAbsPath;
	}
		
		
	/**
	 * Writes the transform result to the given path. Unlike the two-argument form, this one lets
	 * errors reach the caller.
	 */
	public static void
		transformXML(Transformer transformer, File inputXMLFile, String outXmlAbsPath) throws Exception{
		
        // A failure is thrown to the caller; the stream is closed either way.
        try (FileOutputStream fos = new FileOutputStream(outXmlAbsPath)) {
			transformer.transform( new StreamSource(inputXMLFile),
				new StreamResult(fos) );
        }
	}
	

    /**
     * Builds a Transformer through a Templates object compiled from the stylesheet, after pointing
     * the JAXP factory lookup at the XSLTC implementation named below.
     */
    private static Transformer setupTransletTransformer(InputStream xslInputStream,
                                                    HashMap paramList) throws Exception{

        String syskey = "javax.xml.transform.TransformerFactory";
        String sysvalue = "org.apache.xalan.xsltc.trax.TransformerFactoryImpl";

        Properties props = System.getProperties();
        // The system property is changed for the whole JVM and not restored. Every later
        // TransformerFactory.newInstance in this process, including the one in setupTransformer,
        // therefore looks up the same implementation class.
        props.put(syskey, sysvalue);
        System.setProperties(props);

        TransformerFactory tFactory = TransformerFactory.newInstance();

        // A Templates object holds the compiled stylesheet. Parameters are then set on the
        // Transformer made from it, as in setupTransformer.
        Templates translet = tFactory.newTemplates(new StreamSource(xslInputStream));

        Transformer transformer = translet.newTransformer();
        Collection keyCollection = paramList.keySet();
        Iterator keys = keyCollection.iterator();

        while(keys.hasNext()){
            String akey = keys.next().toString();
            String value = paramList.get(akey).toString();

            transformer.setParameter(akey, value);
        }

        return transformer;
   }



    /**
     * Performs the same operation as the three-argument transformXML: the result goes to
     * outXmlAbsPath and failures are thrown.
     */
    public static void applyTranslet( Transformer transformer,
                                      File inputXMLFile, String outXmlAbsPath)
        	throws Exception{

        // A failure is thrown to the caller; the stream is closed either way.
        try (FileOutputStream fos = new FileOutputStream(outXmlAbsPath)) {
            transformer.transform( new StreamSource(inputXMLFile),
                               new StreamResult(fos) );
        }
    }
    
    
    
	/**
	 *	Usage
	 *  java com.talvaria.tools.dsx.XRefAnalyzer -x DBElement
	 *  java com.talvaria.tools.dsx.XRefAnalyzer -s <xml-structure-dir> <site-number>
	 */
	public static void main(String[] args) throws Exception{
		// Messages logged by the methods below reach the console through this appender.
		log.addAppender(new ConsoleAppender(new SimpleLayout()));

		// Only two argument forms do anything: "-x name" and "-s dir number". A two- or
		// three-argument call with another flag returns silently, and any other argument count
		// prints the -x usage line.
		if (args.length == 2){
			if(args[0].equalsIgnoreCase("-x")) {
	           showCrossReferenceRule(args[1]);
	        }
		}
		else if (args.length == 3){
		    if (args[0].equalsIgnoreCase("-s")) {
		        String siteNum = args[2];
		        try {
		           // The number is parsed only to check it, and the original text is passed on. So
		           // "07" is accepted and written as "07", while "7a" stops here with its
		           // exception rethrown.
		           Integer.valueOf(siteNum);
		        }
		        catch (Exception e) {
		            log.info("Please input correct site number. The site number should be Integer");
		            throw e;
		        }
		        try {
		            setSiteNumber(args[1], args[2]);
		        }
		        catch (Exception any) {
		            // Errors from the site-number run are printed, not rethrown, so main still
		            // returns normally.
		            any.printStackTrace();
		        }
		    }
		}
		else {
			log.info("Analyze cross references: \n java -cp dsxtool.jar;" + 
					"ProductionCentreClient.jar com.talvaria.tools.dsx.XRefAnalyzer -x <sub-dir name>");
		}
	}


}
