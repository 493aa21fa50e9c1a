package com.talvaria.tools.dsx;

import com.datasweep.compatibility.ui.xml.ComponentImporter;
import com.datasweep.core.utility.Utility;
import com.datasweep.plantops.common.dataobjects.DAddOn;
import com.datasweep.plantops.common.dataobjects.DGeneric;
import com.datasweep.plantops.common.dataobjects.DWorkInstruction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class Helper {
	public static Logger log = Logger.getLogger("DSXTool");

	public static final String TEMP_DIR = System.getProperty("java.io.tmpdir");
	public static final String FILE_SEP = System.getProperty("file.separator");
	public static final String LINE_SEP = System.getProperty("line.separator");
	public static final String ENCODING = "UTF-8";
	public static final String DSX_META_INFO = "dsx_meta_info.xml";
	public static final String NAME_KEY_PROP_FNAME = "unique_name_key.properties";
	public static final String WORK_INSTRUCTION_ATTACHMENT = "wi_attachments";
	public static final String WORK_INSTRUCTION = "WorkInstruction";
	public static final String IMAGE_ATTACHMENT = "image_attachments";
	public static final String DSIMAGE = "DsImage";
	public static final String DEANZA_FORM = "DeanzaForm";
	public static final String PRINT_COLOR_UI_RESOURCE = "java:sun.swing.PrintColorUIResource";
	public static final String COLOR_RES = "colorres";
	public static final String ADD_ON_JAR_DIR = "addon_jars";
	public static final String ADD_ON = "AddOn";
	public static final String APPLICATION = "Application";
	public static final String DAPPLICATION_ITEMS = "DApplicationItems";
	public static final String DCONFIGURATION_PROPERTIES = "DConfigurationProperties";
	public static final String LABEL_DATA_DEFINITION = "LabelDataDefinition";
	public static final String DLABEL_VARIABLES = "DLabelVariables";
	public static final String DATA_DICTIONARY_CLASS = "DataDictionaryClass";
	public static final String DATA_DICTIONARY_CLASS_KEY = "data-dictionary-class-key";
	public static final String DATA_DICTIONARY_ELEMENTS = "data-dictionary-elements";
	public static final String VP_VERSION_CONFIGURATION = "VPVersionConfiguration";
	public static final String VP_VERSION_CONFIGURATION_ITEMS = "VPVersionConfigurationItems";
	public static final String VP_VERSION_CONFIGURATION_KEY = "VPVersionConfigurationKey";
	public static final String FSM_CONFIGURATION = "FSMConfiguration";
	public static final String FSM_CONFIGURATION_ITEMS = "FSMConfigurationItems";
	public static final String FSM_KEY = "FSMKey";
	public static final String USER = "User";
	public static final String USER_GROUP = "UserGroup";
	public static final String LOCALE = "Locale";
	public static final String LOCATION = "Location";
	public static final String UDA_DEFINITION = "UDADefinition";
	public static final String PARAMETERS = "parameters";
	public static final String KEY = "key";
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String VALUE = "value";
	public static final String DEFAULT_VALUE = "default-value";
	public static final String LOCALE_KEY = "locale-key";
	public static final String LABEL_DATA_DEFINITION_KEY = "label-data-definition-key";
	public static final String ADDON_KEY = "addon-key";
	public static final String OBJECT_TYPE = "object-type";
	public static final String OBJECT_KEY = "object-key";
	public static final String OWNER_TYPE = "owner-type";
	public static final String OWNER_KEY = "owner-key";
	public static final String USER_DEFINED_ATTRIBUTES = "user-defined-attributes";
	public static final String DATA_ITEMS = "data-items";
	public static final String DATA_ITEMS_NAME = "name";
	public static final String DATA_ITEMS_VALUE = "value";
	public static final String ITEMS = "items";
	public static final String DATA_TYPE = "data-type";
	public static final String PARENT_LOCATION_KEY = "parent-location-key";
	public static final String USER_GROUP_USERS = "user-group-users";
	public static final String USER_KEY = "user-key";
	public static final String GROUP_KEY = "group-key";

	public static final String DSX_TOOL_MODIFIED = "dsx-tool-modified";

	public static final String SITE_NUMBER_XSL_FILE = "modify_site_number.xsl";
	public static final String SITE_NUMBER_PARAM = "SITE_NUMBER_PARAM";

	public static final int GUI_ACTIVITY = 1;
	public static final int NON_GUI_ACTIVITY = 2;
	public static final int LIBRARY = 3;

	public static final String ACTIVITY_SET = "ActivitySet";
	public static final String ACTIVITIES = "Activities";
	public static final String LIBRARIES = "Libraries";
	public static final String DATADICTIONARY = "DataDictionary";
	public static final String FLEXIBLE_STATE_MODEL = "FlexibleStateModel";
	public static final String SEMPROPERTY = "SemanticProperty";
	public static final String SEMPROPERTY_SET = "SemanticPropertySet";

	public static final String STATES = "states";
	public static final String DEFAULT_STATE = "default-state";
	public static final String SEMANTIC_PROPERTY_KEY = "semantic-property-key";
	public static final String SEMANTIC_PROPERTY_KEYS = "semantic-property-keys";
	public static final String OVERRIDE_VALUES = "override-values";
	public static final String OVERRIDE_DATA_VALUE = "override-data-value";


	public static final String MANIFEST_FILE_NAME = "manifest.mf";

	public static final String HELP_USAGE_DISASSEMBLE = "Usage:\n " +
			"java -cp *;lib\\* com.talvaria.tools.dsx.DSXDisassembler [option...] <Absolute Path to the DSX file>\n" +
			"\nOptions: \n" +
			"\n-v       Set DEBUG log level. Messages are displayed on the console. (Default is ERROR level)" +
			"\n-m       Create manifest.mf (the manifest file is not created by default.)" +
			"\n-o<Path> Absolute Path to Directory where Output XML Structure is stored.\n" +
			"         (Output is stored in the same directory as the input DSX file by default.)" +
			"\nNote: No space between option flag and value.\n" +
			"\nExample:\n" +
			"java -cp *;lib\\* com.talvaria.tools.dsx.DSXDisassembler -v -m -oc:\\disassembled c:\\dsx\\myforms.dsx ";


	public static final String HELP_USAGE_ASSEMBLE = "Usage:\n " +
			"java -cp *;lib\\* com.talvaria.tools.dsx.DSXAssembler [option...] \n" +
			"  <Absolute Path to XML Structure> <Absolute Path to Directory to store assembled DSX file> \n" +
			"Options: \n" +
			"\n-v               Set DEBUG log level. Messages are displayed on the console. (Default is ERROR level)" +
			"\n-m               Use manifest.mf (the manifest file is not used by default.)" +
			"\n-t<Temp Dir>     Absolute Path to a Working Directory (java.io.tmpdir is used by default.)" +
			"\n-s<Site Number>  Update XML files with the new site-number." +
			"\n-b<Build Number> Appended to the name of the generated DSX file." +
			"\n\nNote: \n" +
			"  1. The two required arguments must be in the specified order.\n" +
			"  2. No space between option flag and value.\nExample:\n" +
			"java -cp *;lib\\* com.talvaria.tools.dsx.DSXAssembler -v -m -s123456 -b456789 -tc:\\mytempdir c:\\disassembled\\myforms_DSX c:\\assembled ";


	// Class names of AddOns, mapped to whether they have already been
	// inserted into the resource map. Only one entry is kept per class name.
	private static HashMap addOnClassNames = new HashMap();

	// Store list of the added jar file names
	private static ArrayList addedJarNames = new ArrayList();

	/*
	 * Some names contain a colon (:) which can not be used in creating a
	 * file. It will be simply changed into an underscore (_).
	 */
	public static String correctFileName(String name, String extension)
			throws Exception {
		// Example: "a:b" with a null extension gives "a_b.xml"; a given extension must include its
		// dot.
		String strName = name.replace(':', '_');
		if (extension == null) {
			strName = strName + ".xml";
		} else {
			strName = strName + extension;
		}
		return strName;
	}

	/*
	 * Reads the AddOn class names, one per line, from the given file.
	 */
	public static Object[] readAddOnClassNamesFromFile(String fileAbsPath)
			throws Exception {
		ArrayList names = new ArrayList();
		InputStream ips = new FileInputStream(fileAbsPath);
		InputStreamReader ipsReader = new InputStreamReader(ips);

		BufferedReader bfReader = new BufferedReader(ipsReader);
		String aline = "";

		while ((aline = bfReader.readLine()) != null) {
			// Blank lines are kept as empty names.
			names.add(aline.trim()); // only the name of the class
		}
		ips.close();

		return names.toArray();
	}

	public static void updateResourceMap(Object[] newClassNames)
			throws Exception {
		ComponentImporter cImporter = new ComponentImporter();
		cImporter.insertAddOnClassNamesToMap(newClassNames);
	}

	// Reloads the class resource map with the given AddOn class names.
	public static void reloadResourceMap(Object[] newClassNames)
			throws Exception {
		ComponentImporter cImporter = new ComponentImporter();
		cImporter.reloadMap(newClassNames);
	}

	/*
	 * Writes the jar of an AddOn to the given directory, adds it to the
	 * classpath and records the class name of the AddOn.
	 */
	public static void disAssembleAddOnObject(DAddOn addOnObj,
			String jarDirAbsPath) throws Exception {
		if (addOnObj.getBlobData() != null) {
			String filePath = addOnObj.getFilePath();

			File jarFile = new File(jarDirAbsPath + FILE_SEP + filePath);
			// Throws before any file is written when filePath would resolve outside
			// jarDirAbsPath.
			checkInsideDir(new File(jarDirAbsPath + FILE_SEP), jarFile);
			// The jar is written to every tree, as the tree's other files are; addJarToClassPath
			// adds each jar name to the classpath once.
			FileOutputStream fos = new FileOutputStream(jarFile);

			fos.write(addOnObj.getBlobData());
			fos.flush();
			fos.close();

			addJarToClassPath(jarFile);

			// The blob field is not needed in XML structure of
			// PlantObject any more
			addOnObj.setBlobData(null);
		}

		// Only AddOns of type 1 have their class name recorded for updateMapping.
		if (addOnObj.getType() == GUI_ACTIVITY) {
			// The class name of this AddOn is inserted into the resource map
			// by updateMapping()
			String addOnClassName = addOnObj.getClassName();
			if (!addOnClassNames.containsKey(addOnClassName)) {
				addOnClassNames.put(addOnClassName, Boolean.FALSE);
			}
		}

	}

	/*
	 * This must be invoked after AddOn Jar has been disassembled. Only newly
	 * added names are in the addOnClassNames map will be added to the
	 * ClassResourceMap.
	 */
	public static void updateMapping() {
		ArrayList notYetAddedNames = new ArrayList();
		Set nameKeySet = addOnClassNames.keySet();
		Iterator setIterator = nameKeySet.iterator();

		while (setIterator.hasNext()) {
			Object aNameKey = setIterator.next();
			// Reference comparison with Boolean.FALSE holds because the map only ever receives the
			// Boolean.FALSE and Boolean.TRUE constants from this class.
			if (Boolean.FALSE == (Boolean) addOnClassNames.get(aNameKey)) {
				notYetAddedNames.add(aNameKey);
				// Marking each name TRUE while collecting it means a later call only sends names
				// recorded since this one, so no class name is inserted twice.
				addOnClassNames.put(aNameKey, Boolean.TRUE);
			}
		}

		// The importer is only created when there is at least one new name.
		if (notYetAddedNames.size() > 0) {
			ComponentImporter cImporter = new ComponentImporter();
			cImporter.insertAddOnClassNamesToMap(notYetAddedNames.toArray());
		}

	}

	public static void recordAddOnClassName(String addOnClassName) {
		if (!addOnClassNames.containsKey(addOnClassName)) {
			addOnClassNames.put(addOnClassName, Boolean.FALSE);
		}
	}

	/*
	 * Add the jar at the specified URL to the classpath. You have to use
	 * reflection in order to gain access to the protected method addURL.
	 */
	public static void addJarToClassPath(File jarFile) throws Exception {
		// Keyed on the bare file name, so two jars with the same name in different directories are
		// added only once.
		if (Helper.addedJarNames.contains(jarFile.getName())) {
			// already added
			return;
		}

		// addURL is protected on URLClassLoader, so it is reached through reflection; the invoke
		// only works when the loader of Helper is a URLClassLoader.
		Method addURL = URLClassLoader.class.getDeclaredMethod("addURL",
				URL.class);
		addURL.setAccessible(true);
		ClassLoader cl = Helper.class.getClassLoader();
		URL url = jarFile.toURL();
		addURL.invoke(cl, new Object[] { url });
		addedJarNames.add(jarFile.getName());
		log.info(jarFile.getName() + " added to classpath.");
	}

	/*
	 * read addOn jar file into a byte array
	 */
	public static byte[] loadJarFileToByteArray(File jarFile) throws Exception {
		long fileLength = jarFile.length();
		// The cast happens before the size test, so the test below compares an int with
		// Integer.MAX_VALUE; lengths are taken as they come out of the cast.
		int lengthInt = (int) fileLength;

		if (lengthInt > Integer.MAX_VALUE) {
			throw new Exception(jarFile.getAbsolutePath()
					+ " is too big to load (max allowed " + Integer.MAX_VALUE
					+ " bytes.)");
		} else {
			byte[] jarInByte = new byte[lengthInt];
			FileInputStream fis = new FileInputStream(jarFile);

			try {
				// bytesRead should just be lengthInt
				int bytesRead = fis.read(jarInByte, 0, lengthInt);

				if (bytesRead != lengthInt) {
					throw new Exception("Loading " + jarFile.getAbsolutePath()
							+ " failed.");
				}
			} catch (Exception e) {
				throw e;
			} finally {
				fis.close();
			}
			return jarInByte;
		}
	}

	/*
	 * find jar in File[] that match the path of the addOnObj
	 */
	public static File findAddOnJar(File[] jarFiles, String addOnFilePath)
			throws Exception {
		for (int ff = 0; jarFiles != null && ff < jarFiles.length; ff++) {
			// Matched case-insensitively on the bare file name; null when nothing matches.
			if (jarFiles[ff].getName().equalsIgnoreCase(addOnFilePath)) {
				return (jarFiles[ff]);
			}
		}
		return (null);
	}

	/*
	 * Changes a camel string such as "driveAndRollToVelocity" to
	 * "drive-and-roll-to-velocity". Every upper case letter becomes a dash
	 * followed by its lower case; characters that are not letters are dropped.
	 */
	public static String camelStringToName(String input) {
		StringBuffer outBf = new StringBuffer();
		char aChar;

		StringCharacterIterator sIter = new StringCharacterIterator(input);
		for (aChar = sIter.first(); aChar != CharacterIterator.DONE; aChar = sIter
				.next()) {
			// Example: "driveAndRoll" gives "drive-and-roll"; a leading capital gives a leading
			// dash, as "Ab" gives "-ab".
			if (Character.isUpperCase(aChar)) {
				outBf.append('-');
				outBf.append(Character.toLowerCase(aChar));
			} else if (Character.isLowerCase(aChar)) {
				outBf.append(aChar);
			}
		}
		return (outBf.toString());
	}

	// Breaks a unique name such as FormTemplate.form1 into an array.
	public static String[] breakNameDotName(String nameDotName) {
		String[] twoParts = new String[2]; // String[0] FormTemplate,
											// String[1] form1

		twoParts[0] = nameDotName.substring(0, nameDotName.indexOf('.'));
		// A name without a dot makes indexOf return -1 and the first substring throw. Only the
		// first dot splits, so "A.b.c" gives "A" and "b.c".
		twoParts[1] = nameDotName.substring(nameDotName.indexOf('.') + 1);
		return (twoParts);
	}

	/*
	 * Go through the content of the Properties, find the unique name of an
	 * object.
	 */
	public static String findObjectUniqueNameByDBKey(Properties nameToDBKeyProp,
			String objClassName, String dbKey) {
		String retStr = null;
		Iterator iter = nameToDBKeyProp.keySet().iterator();

		while (iter.hasNext()) {
			String thisName = iter.next().toString();
			String thisKey = nameToDBKeyProp.getProperty(thisName);
			// Every property must have a value; the lookup is by value, so it walks all entries.
			if (thisKey.equals(dbKey)) {
				// The first entry found whose value equals dbKey and whose name starts with the
				// class name and its "-" wins; Properties iteration order is not fixed.
				if (thisName.startsWith(objClassName + "-")) {
					retStr = thisName;
					break;
				} else if ("ParentATRow".equals(objClassName)
						&& thisName.startsWith("ATRow")) {
					retStr = thisName;
					break;
				}
			}
		}
		return (retStr);
	}

	/* Locale name with () cannot be used to create a folder. So, change it. */
	public static String changeLocaleNameOnDisassemble(String localeName) {
		// Example: "en(US)" gives "en_US_".
		String modifiedName = localeName.replace('(', '_');
		modifiedName = modifiedName.replace(')', '_');
		return (modifiedName);
	}
	
	

	/*
	 * Store the content (blob field) of a WorkInstruction as a file.
	 */
	public static void disassembleWorkInstruction(
			DWorkInstruction dWorkInstruction, String wiAttachmentDirAbsPath)
			throws Exception {
		byte[] blobData = dWorkInstruction.getBlobData();
		if (blobData != null) {
			String filePath = dWorkInstruction.getFilePath();
			String fileName = filePath;
			if (filePath != null) {
				// A backslash is looked for first, so a path holding both kinds of separator is
				// cut at its last backslash.
				if (filePath.lastIndexOf('\\') >= 0) {
					fileName = filePath
							.substring(filePath.lastIndexOf('\\') + 1);
				} else if (filePath.lastIndexOf('/') >= 0) {
					fileName = filePath
							.substring(filePath.lastIndexOf('/') + 1);
				}
				// fileName can only be empty here, when filePath ends with a separator; it is
				// never null inside this branch.
				if (fileName == null || fileName.length() == 0) { // filePath
																	// ends
																	// with
																	// a
																	// slash
					fileName = dWorkInstruction.getName();
				}
			}

			File wiAttachmentDir = new File(wiAttachmentDirAbsPath);
			if (!wiAttachmentDir.exists()) {
				// Only the last directory level is created; mkdir fails when the parent is
				// missing.
				if (!wiAttachmentDir.mkdir()) {
					throw new Exception("Cannot create " + wiAttachmentDirAbsPath);
				}
			}
			File attachedFile = new File(wiAttachmentDirAbsPath
					+ File.separator + fileName);
			// Throws before writing when the name taken from filePath would resolve outside the
			// attachment directory.
			checkInsideDir(new File(wiAttachmentDirAbsPath + File.separator), attachedFile);
			FileOutputStream fos = new FileOutputStream(attachedFile);

			fos.write(blobData);
			fos.flush();
			fos.close();
			dWorkInstruction.setBlobData(null);
		}
	}

	// Read content of a file and store into blobData of a WorkInstruction
	// object.
	public static void assembleWorkInstructionObjects(File xmlStructurDir) {
		File wiAttachmentDir = new File(xmlStructurDir, WORK_INSTRUCTION_ATTACHMENT);
		File wiDir = new File(xmlStructurDir, WORK_INSTRUCTION);
		if (wiDir.isDirectory()) {
			File wiXMLFiles[] = wiDir.listFiles();
			for (int aa = 0; aa < wiXMLFiles.length; aa++) {
				try {


					Document wiW3CDoc = XML_Handler.loadW3CDoc(wiXMLFiles[aa].getAbsolutePath());
					DWorkInstruction dWI = (DWorkInstruction) XML_Handler.doUnmarshal(
							DWorkInstruction.class, wiW3CDoc);

					String filePath = dWI.getFilePath();
					String fileName = filePath;
					if (filePath != null) {
						// The same file name rule as disassembleWorkInstruction, so the attachment
						// written there is found here.
						if (filePath.lastIndexOf('\\') >= 0) {
							fileName = filePath
									.substring(filePath.lastIndexOf('\\') + 1);
						} else if (filePath.lastIndexOf('/') >= 0) {
							fileName = filePath
									.substring(filePath.lastIndexOf('/') + 1);
						}

						if (fileName == null || fileName.length() == 0) { // filePath
																			// ends
																			// with
																			// a
																			// slash
							fileName = dWI.getName();
						}
					}

					// Store file content only when it is not a link.
					if (!dWI.isLink()) {
						// A null filePath leaves fileName null, giving a path ending in "null".
						byte[] bytes = Utility.read(wiAttachmentDir + File.separator
								+ fileName);
						dWI.setBlobData(bytes);
					}

					XML_Handler.writeObjectToXMLFile(dWI, wiXMLFiles[aa].getAbsolutePath());
				} catch (Exception e) {
					log.error("ERROR - assembleWorkInstructionObjects on file "
							+ wiXMLFiles[aa].getAbsolutePath(), e);
					DSXAssembler.hasError = true;
				}
			}
		}

	}

	// Store the content (blob field) of a DsImage object as a file.
	public static void disassembleDsImage(DGeneric dGeneric, String imageAttachmentDirAbsPath) throws Exception {
		byte blobData[] = dGeneric.getBlobData();
		if (blobData != null) {
			File imageAttachmentDir = new File(imageAttachmentDirAbsPath);
			if (!imageAttachmentDir.exists()) {
				if (!imageAttachmentDir.mkdir()) {
					throw new Exception("Cannot create " + imageAttachmentDirAbsPath);
				}
			}
			File attachedFile = new File(imageAttachmentDir, dGeneric.getName());
			checkInsideDir(imageAttachmentDir, attachedFile);
			FileOutputStream fos = new FileOutputStream(attachedFile);

			fos.write(blobData);
			fos.flush();
			fos.close();

			// modify extension name of the image file to either gif, jpg, or png
			correctImageExtension(attachedFile);

			dGeneric.setBlobData(null);
		}
	}

	// Renames the image file with a .gif, .png or .jpg extension, judged by its
	// first bytes.
	public static void correctImageExtension(File noExtensionFile) throws Exception {
		RandomAccessFile raf = new RandomAccessFile(noExtensionFile, "r");
		// A gif file starts with GIF8, a png file has PNG after its first byte
		// and a jpg file starts with the bytes FF D8.
		byte headerBytes[] = new byte[5];
		// A file shorter than five bytes leaves the remaining header bytes zero, so none of the
		// tests below can match on them alone.
		raf.read(headerBytes);
		raf.close();
		// Decoded with the platform charset; only the ASCII letters tested below matter.
		String header = new String(headerBytes);
		if (header.startsWith("gif8") || header.startsWith("GIF8")) {
			File gifFile = new File(noExtensionFile.getAbsolutePath() + ".gif");
			// The result of renameTo is not checked; on failure the file keeps its name without
			// extension.
			noExtensionFile.renameTo(gifFile);
		} else if (header.indexOf("PNG") > 0 || header.indexOf("png") > 0) {
			File pngFile = new File(noExtensionFile.getAbsolutePath() + ".png");
			noExtensionFile.renameTo(pngFile);
		} else {
			// Bytes 0 and 1 as lower case hex; a header of FF D8 gives "ffd8", which the
			// case-insensitive test accepts.
			String mustBeFFD8 = Helper.byteToHex(headerBytes[0]) +
							    Helper.byteToHex(headerBytes[1]) ;
			if (mustBeFFD8.equalsIgnoreCase("FFD8")){
				File jpgFile = new File(noExtensionFile.getAbsolutePath() + ".jpg");
				noExtensionFile.renameTo(jpgFile);
			}else{
				log.info("Cannot determine type of image " + noExtensionFile.getAbsolutePath());
			}
		}
	}
	
	// Makes sure that the given file lies inside the given directory.
	private static void checkInsideDir(File dir, File file) throws Exception {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		// The separator appended above keeps a sibling such as "dir_other" from passing a plain
		// prefix test against "dir"; canonical paths resolve ".." and links before the comparison.
		if (!file.getCanonicalPath().startsWith(dirPath)) {
			throw new Exception(file.getPath() + " is not inside " + dir.getPath());
		}
	}

	private static String byteToHex(byte b) {
		char hexDigit[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		char[] array = {hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f]};
		return new String(array);
	}

	// Read content of a file and store into blob field of a DsImage object.
	public static void assembleDsImageObjects(File xmlStructurDir) {
		File imageAttachmentDir = new File(xmlStructurDir, IMAGE_ATTACHMENT);
		File dsImageDir = new File(xmlStructurDir, DSIMAGE);
		if (dsImageDir.isDirectory()) {
			File dsImageXMLFiles[] = dsImageDir.listFiles();
			for (int aa = 0; aa < dsImageXMLFiles.length; aa++) {
				try {

					Document dsImageW3CDoc = XML_Handler.loadW3CDoc(dsImageXMLFiles[aa].getAbsolutePath());
					DGeneric dGeneric = (DGeneric) XML_Handler.doUnmarshal(
							DGeneric.class, dsImageW3CDoc);

					// Images are looked up by their object name without extension, as written by
					// disassembleDsImage before correctImageExtension renamed it.
					String fileName = dGeneric.getName();
					if (fileName != null) {
						File imageFile = new File(imageAttachmentDir, fileName);
						// A missing image file leaves the blob empty, but the XML is still
						// rewritten.
						if (imageFile.isFile()) {
							log.info("Read image file " + imageFile.getAbsolutePath());
							byte[] bytes = Utility.read(imageFile.getAbsolutePath());
							dGeneric.setBlobData(bytes);
						}

						XML_Handler.writeObjectToXMLFile(dGeneric, dsImageXMLFiles[aa].getAbsolutePath());
					}
				} catch (Exception e) {
					log.error("ERROR - assembleDsImageObjects on file " + dsImageXMLFiles[aa].getAbsolutePath(), e);
					DSXAssembler.hasError = true;
				}
			}
		}
	}

	/*
	 * Replaces "java:sun.swing.PrintColorUIResource" with "colorres" in every
	 * line of the given file and writes the result back to the same file.
	 */
	public static void replacePrintColorUIResource(String fileAbsPath)
			throws Exception {
		StringBuffer buffer = new StringBuffer();
		InputStream ips = new FileInputStream(fileAbsPath);
		InputStreamReader ipsReader = new InputStreamReader(ips, "UTF-8");

		BufferedReader bfReader = new BufferedReader(ipsReader);
		String aline = "";

		while ((aline = bfReader.readLine()) != null) {
			if (aline.indexOf(PRINT_COLOR_UI_RESOURCE) >= 0) {
				// replaceAll treats the constant as a regular expression; its dots match any
				// character.
				aline = aline.replaceAll(PRINT_COLOR_UI_RESOURCE, COLOR_RES);
			}
			// Every line, including the last, ends with the platform line separator, and the file
			// is rewritten in UTF-8, as it was read.
			buffer.append(aline + LINE_SEP);
		}
		ips.close();

		OutputStream fos = new FileOutputStream(fileAbsPath);
		fos.write(buffer.toString().getBytes("UTF-8"));
		fos.flush();
		fos.close();
	}

	/*
	 * Replaces back slashes with "_back_" and forward slashes with "_forward_".
	 */
	public static String replaceSlashCharacter(String original) {
		// Null and empty input is returned unchanged.
		if (original == null || original.length() == 0) {
			return (original);
		}
		// The pattern "\\\\" is a regex for one backslash. Example: "a\b/c" becomes
		// "a_back_b_forward_c".
		String retStr = original.replaceAll("\\\\", "_back_");
		retStr = retStr.replaceAll("/", "_forward_");
		return (retStr);
	}

	// for testing only
	public static void main(String args[]) {
		File imageFile = new File("C:/dsx_proj_runtime/dsx_xml/image_access_DSX/image_attachments/jpg_file");
		try {
			correctImageExtension(imageFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
