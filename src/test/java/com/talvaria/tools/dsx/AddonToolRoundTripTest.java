/*
 * Builds one .dsx with records of several kinds and runs the add-on tool's disassembler and
 * assembler through DsxTestSupport.runTool with an expected exit status. The records are a library
 * add-on with a jar, a script library, a part, two locations where one is the parent of the other,
 * a user and a group sharing one membership, and an operation whose parameter refers to a location
 * by key. The checks cover where each record lands in the tree and how keys become type-name
 * references. They also check that assembly returns the same objects by key. Further cases cover
 * an add-on without a jar or addon_jars directory, broken add-on files under -i, and a missing
 * input, which ends with status 1.
 */
package com.talvaria.tools.dsx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.talvaria.tools.dsx.DsxTestSupport.keyed;

import com.datasweep.plantops.common.constants.IObjectTypes;
import com.datasweep.plantops.common.dataobjects.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DSXAddonDisassembler and DSXAddonAssembler, the add-on tool's disassembler and assembler, started as
 * their users start them.
 */
public class AddonToolRoundTripTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A jar with one entry. */
    private static byte[] jar(String entry, String text) throws Exception {
        // Built in memory because only the bytes are needed, as the add-on's blob.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream out = new JarOutputStream(bytes);
        out.putNextEntry(new JarEntry(entry));
        out.write(text.getBytes("UTF-8"));
        out.close();
        return bytes.toByteArray();
    }

    private static DKeyed[] objects() throws Exception {
        DAddOn util = keyed(new DAddOn(), 51, "Util");
        util.setType(Helper.LIBRARY);
        util.setFilePath("util.jar");
        util.setBlobData(jar("util.properties", "a=1\n"));
        DLibrary tools = keyed(new DLibrary(), 53, "Tools");
        // The text after the ~~!~~ marker comes out as the library's notes in the XML, trailing
        // newline included.
        tools.setBlobData(DsxTestSupport.libraryBlob("function total(a, b) {\n  return a + b;\n}~~!~~adds two numbers\n"));
        DPart part = keyed(new DPart(), 801, "P100");
        part.setPartNumber("P100");
        // The slash in the revision shows in the file name: P100 revision A/1 is written as
        // Part/P100_A_forward_1.xml.
        part.setPartRevision("A/1");
        DLocation plant = keyed(new DLocation(), 101, "Plant");
        DLocation line = keyed(new DLocation(), 102, "Line1");
        // Key 101 is Plant; the tree writes this as parent-location-key="Location-Plant".
        line.setParentLocationKey(101);
        // The same membership is set on both the user and the group; the tree keeps it only on the
        // user side, yet assembly restores both.
        DUserGroupUser member = new DUserGroupUser();
        member.setUserKey(201);
        member.setGroupKey(301);
        DUser alice = keyed(new DUser(), 201, "alice");
        alice.setUserGroupUsers(new DUserGroupUser[] {member});
        DUserGroup admins = keyed(new DUserGroup(), 301, "Admins");
        admins.setUserGroupUsers(new DUserGroupUser[] {member});
        DParameter param = new DParameter();
        param.setDataType((short) 8);
        param.setObjectType(IObjectTypes.LOCATION);
        // 102 is the key of Line1; the tree writes it as Location-Line1, which the error case
        // below rewrites.
        param.setValue("102");
        DOperation op = keyed(new DOperation(), 701, "Op10");
        op.setParameters(new DParameter[] {param});
        return new DKeyed[] {util, tools, part, plant, line, alice, admins, op};
    }

    /** A file of the tree with the line ends that the XML writer adds as "\n". */
    private static String text(File tree, String path) throws Exception {
        // Lines are compared with "\n" ends whatever the platform writes.
        return DsxTestSupport.read(new File(tree, path)).replace("\r\n", "\n");
    }

    @Test
    public void disassemblesAndAssemblesBack() throws Exception {
        DKeyed[] objects = objects();
        File dsx = DsxTestSupport.writeDsx(tmp.newFile("site.dsx"), objects);
        File xmlDir = tmp.newFolder("xml");
        String log = DsxTestSupport.runTool(0, DSXAddonDisassembler.class, "-o" + xmlDir, dsx.getAbsolutePath());
        assertFalse(log, log.contains("ERROR - "));

        // The tree is named after the input: site.dsx gives site_DSX.
        File tree = new File(xmlDir, "site_DSX");
        for (String path : new String[] {"Libraries/Util.xml", "LibraryHolder/Tools.xml", "Part/P100_A_forward_1.xml",
                "Location/Plant.xml", "Location/Line1.xml", "User/alice.xml", "UserGroup/Admins.xml", "dsx_meta_info.xml"}) {
            assertTrue(path, new File(tree, path).isFile());
        }
        // No manifest.mf is written into the tree.
        assertFalse(new File(tree, "manifest.mf").exists());
        // objects[0] is the Util add-on, whose jar is extracted unchanged.
        assertArrayEquals(((DAddOn) objects[0]).getBlobData(), Files.readAllBytes(new File(tree, "addon_jars/util.jar").toPath()));
        String tools = text(tree, "LibraryHolder/Tools.xml");
        assertTrue(tools, tools.contains("<notes>adds two numbers\n</notes>") && !tools.contains("blob-data"));
        assertFalse(text(tree, "Libraries/Util.xml").contains("blob-data"));
        // Keys become references of the form type-name, so 101 is written as Location-Plant.
        assertTrue(text(tree, "Location/Line1.xml").contains("parent-location-key=\"Location-Plant\""));
        assertTrue(text(tree, "User/alice.xml").contains("group-key=\"UserGroup-Admins\""));
        assertFalse(text(tree, "UserGroup/Admins.xml").contains("user-group-users"));

        // an image without extension, as DSXDisassembler writes one of unknown type
        assertTrue(new File(tree, "image_attachments").mkdir() && new File(tree, "image_attachments/raw").createNewFile());
        File out = tmp.newFolder("out");
        // -b7 makes the output name site_DSX_7.dsx.
        DsxTestSupport.runTool(0, DSXAddonAssembler.class, "-t" + tmp.newFolder("work"), "-b7", tree.getPath(), out.getPath());
        assertEquals(DsxTestSupport.byKey(objects), DsxTestSupport.readDsx(new File(out, "site_DSX_7.dsx")));

        // an error that a pass shared with DSXAssembler logs stops DSXAddonAssembler too, unless -i is given
        File op = new File(tree, "Operation/Op10.xml");
        // The parameter now names a location that is not in the tree, so no key can be found for
        // it.
        Files.write(op.toPath(), text(tree, "Operation/Op10.xml").replace("Location-Line1", "Location-Nowhere").getBytes("UTF-8"));
        // Both runs end with status 1 and log the missing key. Only the run with -i still writes
        // the .dsx, so out holds one file with -i and none with -b8.
        for (String ignore : new String[] {"-b8", "-i"}) {
            out = tmp.newFolder();
            log = DsxTestSupport.runTool(1, DSXAddonAssembler.class, "-t" + tmp.newFolder(), ignore, tree.getPath(), out.getPath());
            assertTrue(log, log.contains("Location-Nowhere which does not have a DB key"));
            // The expected boolean (whether -i was given) is compared with whether exactly one
            // file was written.
            assertEquals(ignore, ignore.equals("-i"), out.list().length == 1);
        }
    }

    /**
     * An add-on without a jar in a tree without addon_jars (git keeps no empty directory), also
     * from the AddOn directory; with -i, DSXAddonAssembler and DSXAssembler write it although another
     * add-on file is broken.
     */
    @Test
    public void addOnWithoutJarNeedsNoAddonJarsDirectory() throws Exception {
        // A GUI activity with neither a jar nor a file path.
        DAddOn control = keyed(new DAddOn(), 52, "Control");
        control.setType(Helper.GUI_ACTIVITY);
        control.setClassName("acme.Control");
        File dsx = DsxTestSupport.writeDsx(tmp.newFile("addon.dsx"), control);
        // The output goes to the temporary root, so the tree is addon_DSX there.
        DsxTestSupport.runTool(0, DSXAddonDisassembler.class, "-o" + tmp.getRoot(), dsx.getPath());
        File tree = new File(tmp.getRoot(), "addon_DSX");
        // delete only succeeds on an empty directory, so this also shows that the disassembler
        // left addon_jars empty.
        assertTrue(new File(tree, "addon_jars").delete());
        File out = tmp.newFolder("out");
        // Without -b the suffix is empty, so the output is addon_DSX_.dsx.
        DsxTestSupport.runTool(0, DSXAddonAssembler.class, "-t" + tmp.newFolder("work"), tree.getPath(), out.getPath());
        assertEquals(DsxTestSupport.byKey(control), DsxTestSupport.readDsx(new File(out, "addon_DSX_.dsx")));

        // The file is moved from Activities to AddOn; the later checks show that it is still read
        // from there.
        assertTrue(new File(tree, "AddOn").mkdir()
                && new File(tree, "Activities/Control.xml").renameTo(new File(tree, "AddOn/Control.xml")));
        // An add-on file that the assemblers reject; the log must name it.
        Files.write(new File(tree, "Activities/Broken.xml").toPath(), "<DAddOn key=\"53\" type=\"x\"/>".getBytes("UTF-8"));
        for (Class<?> tool : new Class<?>[] {DSXAddonAssembler.class, DSXAssembler.class}) {
            out = tmp.newFolder();
            // Both tools exit with status 1 because of Broken.xml, yet with -i each writes a .dsx
            // holding Control.
            String log = DsxTestSupport.runTool(1, tool, "-t" + tmp.newFolder(), "-i", "-b1", tree.getPath(), out.getPath());
            assertTrue(log, log.contains("Broken.xml"));
            assertEquals(log, DsxTestSupport.byKey(control), DsxTestSupport.readDsx(new File(out, "addon_DSX_1.dsx")));
        }
    }

    @Test
    public void aMissingInputEndsWithStatus1() throws Exception {
        // The file is never created, so both tools get a missing input.
        File missing = new File(tmp.getRoot(), "missing.dsx");
        DsxTestSupport.runTool(1, DSXAddonDisassembler.class, "-o" + tmp.getRoot(), missing.getPath());
        // The failed disassembly leaves no tree behind.
        assertFalse(new File(tmp.getRoot(), "missing_DSX").exists());
        File out = tmp.newFolder("out");
        // The assembler gets the nonexistent tree and must write nothing into out.
        DsxTestSupport.runTool(1, DSXAddonAssembler.class, new File(tmp.getRoot(), "missing_DSX").getPath(), out.getPath());
        assertEquals(0, out.list().length);
    }
}
