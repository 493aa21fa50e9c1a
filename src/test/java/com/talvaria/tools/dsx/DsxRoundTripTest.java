/*
 * Round-trips a small export through the disassembler and the assembler: parts, bills of
 * materials, a locale, an AT definition with two rows, and a user. objects() builds fresh
 * instances on each call, so the expected map and the written file never share objects. Each test
 * writes a .dsx in its own temporary folder and disassembles it into a <base>_DSX tree, then
 * assembles the tree and compares the result. One test checks file layout and naming, one that a
 * duplicated key stops assembly, and one that the example tree survives assembly and disassembly
 * unchanged.
 */
package com.talvaria.tools.dsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.datasweep.plantops.common.dataobjects.DATDefinition;
import com.datasweep.plantops.common.dataobjects.DATRow;
import com.datasweep.plantops.common.dataobjects.DBom;
import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.datasweep.plantops.common.dataobjects.DLocale;
import com.datasweep.plantops.common.dataobjects.DPart;
import com.datasweep.plantops.common.dataobjects.DUser;
import com.datasweep.plantops.common.dataobjects.DUserGroupUser;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** DSXDisassembler and DSXAssembler: a plain .dsx to an XML tree and back. */
public class DsxRoundTripTest {

    /**
     * A fresh folder per test, so the fixed names site.dsx, xml, out and work never clash between
     * tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DKeyed[] objects() {
        DPart part = DsxTestSupport.keyed(new DPart(), 11, "P100");
        part.setPartNumber("P100");
        // The slash in this revision shows up as _forward_ in the file name: P100 and A/1 give
        // Part/P100_A_forward_1.xml.
        part.setPartRevision("A/1");
        DBom bomA = DsxTestSupport.keyed(new DBom(), 21, "Frame");
        bomA.setBomName("Frame");
        bomA.setRevision("A");
        // Same name as bomA but a different key and revision, so the files are Frame_A.xml and
        // Frame_B.xml. The second test reuses this pair to force a key clash.
        DBom bomB = DsxTestSupport.keyed(new DBom(), 22, "Frame");
        bomB.setBomName("Frame");
        bomB.setRevision("B");
        DATDefinition def = DsxTestSupport.keyed(new DATDefinition(), 41, "Orders");
        def.setColumnNames(new String[] {"id", "qty"});
        DATRow row1 = DsxTestSupport.keyed(new DATRow(), 42, "Row1");
        // Rows refer to the definition by key 41, and the tree files them under the definition's
        // name, ATRow/Orders/.
        row1.setAtDefinitionKey(41);
        row1.setValues(new String[] {"1", "5"});
        DATRow row2 = DsxTestSupport.keyed(new DATRow(), 43, "Row2");
        row2.setAtDefinitionKey(41);
        row2.setValues(new String[] {"2", "7"});
        // a user in a group that is not in the file
        DUserGroupUser member = new DUserGroupUser();
        member.setUserKey(51);
        member.setGroupKey(301);
        DUser alice = DsxTestSupport.keyed(new DUser(), 51, "alice");
        alice.setUserGroupUsers(new DUserGroupUser[] {member});
        // The locale name en(US) becomes Locale/en_US_.xml, with each parenthesis turned into an
        // underscore.
        return new DKeyed[] {part, bomA, bomB, DsxTestSupport.keyed(new DLocale(), 31, "en(US)"), def, row1, row2, alice};
    }

    @Test
    public void disassemblesAndAssemblesBack() throws Exception {
        File dsx = DsxTestSupport.writeDsx(tmp.newFile("site.dsx"), objects());
        File xmlDir = tmp.newFolder("xml");
        DSXDisassembler.disassembleDsxFile(dsx.getAbsolutePath(), xmlDir.getAbsolutePath(), true);

        // The tree folder is the .dsx base name plus _DSX.
        File tree = new File(xmlDir, "site_DSX");
        for (String path : new String[] {"Part/P100_A_forward_1.xml", "BillOfMaterials/Frame_A.xml",
                "BillOfMaterials/Frame_B.xml", "Locale/en_US_.xml", "ATDefinition/Orders.xml",
                "ATRow/Orders/Row1.xml", "ATRow/Orders/Row2.xml", "dsx_meta_info.xml", "manifest.mf"}) {
            assertTrue(path, new File(tree, path).isFile());
        }
        // The manifest lists files by absolute path, so it is checked against the path in this
        // run's temporary folder.
        assertTrue(DsxTestSupport.read(new File(tree, "manifest.mf"))
                .contains(new File(tree, "ATRow/Orders/Row1.xml").getAbsolutePath()));

        File out = tmp.newFolder("out");
        String work = tmp.newFolder("work").getAbsolutePath();
        // The fourth argument ends up in the output name: folder site_DSX and 42 give
        // site_DSX_42.dsx in out.
        String assembled = DSXAssembler.assembleDsxFile(tree.getAbsolutePath(), out.getAbsolutePath(), work, "42", false, false);
        assertEquals(new File(out, "site_DSX_42.dsx").getAbsolutePath(), assembled);
        // Compares the marshalled XML of every object by class and key, so nothing may be lost.
        // That includes alice's membership in group 301, which has no object in the file.
        assertEquals(DsxTestSupport.byKey(objects()), DsxTestSupport.readDsx(new File(assembled)));

        // a second assembly keeps the first output as <dir>_<millis>.dsx
        DSXAssembler.assembleDsxFile(tree.getAbsolutePath(), out.getAbsolutePath(), work, "42", false, false);
        // Exactly two files: the renamed first output and the new site_DSX_42.dsx. File.list has
        // no fixed order, so each name is matched against both forms; \d{13} is the millisecond
        // count.
        String[] names = out.list();
        assertEquals(2, names.length);
        assertTrue(String.join(",", names), names[0].matches("site_DSX_(42|\\d{13})\\.dsx")
                && names[1].matches("site_DSX_(42|\\d{13})\\.dsx"));
    }

    @Test
    public void twoObjectsOfOneTypeWithOneKeyGiveNoDsx() throws Exception {
        File dsx = DsxTestSupport.writeDsx(tmp.newFile("dup.dsx"), objects());
        File xmlDir = tmp.newFolder("xml");
        DSXDisassembler.disassembleDsxFile(dsx.getAbsolutePath(), xmlDir.getAbsolutePath(), false);
        File tree = new File(xmlDir, "dup_DSX");
        // Frame_B.xml gets the key of Frame_A.xml
        File bomB = new File(tree, "BillOfMaterials/Frame_B.xml");
        // Rewriting key 22 to 21 leaves two BillOfMaterials files with one key.
        Files.write(bomB.toPath(), DsxTestSupport.read(bomB).replace("key=\"22\"", "key=\"21\"").getBytes("UTF-8"));

        File out = tmp.newFolder("out");
        // The assembler runs in a child JVM, which must exit with status 1 and write nothing to
        // out.
        DsxTestSupport.runTool(1, DSXAssembler.class, "-t" + tmp.newFolder("work"), tree.getAbsolutePath(), out.getAbsolutePath());
        assertEquals(0, out.list().length);
    }

    @Test
    public void theExampleTreeGoesToADsxAndBack() throws Exception {
        // Resolved against the working directory of the test run, so the run must start from the
        // folder that holds example/.
        File example = new File("example/site_DSX").getAbsoluteFile();
        File out = tmp.newFolder("out");
        String assembled = DSXAssembler.assembleDsxFile(example.getPath(), out.getAbsolutePath(),
                tmp.newFolder("work").getAbsolutePath(), "1", false, false);
        File xmlDir = tmp.newFolder("xml");
        // Assembling with 1 gives site_DSX_1.dsx, whose disassembly lands in site_DSX_1_DSX.
        DSXDisassembler.disassembleDsxFile(assembled, xmlDir.getAbsolutePath(), false);
        assertEquals(files(example, new TreeMap<String, String>(), ""),
                files(new File(xmlDir, "site_DSX_1_DSX"), new TreeMap<String, String>(), ""));
    }

    /**
     * Collects every file below dir into found, keyed by its path from the start folder with /
     * separators. The TreeMap lets two trees compare equal whatever order listFiles returns.
     */
    private static TreeMap<String, String> files(File dir, TreeMap<String, String> found, String prefix) throws Exception {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                files(f, found, prefix + f.getName() + "/");
            } else {
                found.put(prefix + f.getName(), DsxTestSupport.read(f));
            }
        }
        return found;
    }
}
