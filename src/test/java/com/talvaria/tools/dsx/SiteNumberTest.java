/*
 * Checks the site-number option of XRefAnalyzer and of DSXAssembler, and XRefAnalyzer's listing of
 * the types that refer to parts. Before each test, a part, an AT definition and a row are
 * disassembled straight into the temporary folder's root, giving a fresh site_DSX tree. The tools
 * then run in a child JVM through DsxTestSupport.runTool, which asserts their exit status.
 */
package com.talvaria.tools.dsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.datasweep.compatibility.dsx.DSXUtilities;
import com.datasweep.plantops.common.dataobjects.DATDefinition;
import com.datasweep.plantops.common.dataobjects.DATRow;
import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.datasweep.plantops.common.dataobjects.DPart;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** XRefAnalyzer and DSXAssembler -s: cross-reference rules and the site number of every object file. */
public class SiteNumberTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File tree;

    @Before
    public void disassemble() throws Exception {
        // No name is set, yet the file is still named from number and revision, Part/P1_A.xml.
        DPart part = new DPart();
        part.setKey(1);
        part.setPartNumber("P1");
        part.setPartRevision("A");
        DATDefinition def = DsxTestSupport.keyed(new DATDefinition(), 2, "Orders");
        DATRow row = DsxTestSupport.keyed(new DATRow(), 3, "Row1");
        row.setAtDefinitionKey(2);
        File dsx = DsxTestSupport.writeDsx(tmp.newFile("site.dsx"), new DKeyed[] {part, def, row});
        DSXDisassembler.disassembleDsxFile(dsx.getAbsolutePath(), tmp.getRoot().getAbsolutePath(), false);
        tree = new File(tmp.getRoot(), "site_DSX");
    }

    /**
     * The text of the three object files, for comparing before and after a tool run.
     */
    private Map<String, String> objectFiles() throws Exception {
        Map<String, String> files = new TreeMap<String, String>();
        for (String path : new String[] {"Part/P1_A.xml", "ATDefinition/Orders.xml", "ATRow/Orders/Row1.xml"}) {
            files.put(path, DsxTestSupport.read(new File(tree, path)));
        }
        return files;
    }

    @Test
    public void setsTheSiteNumberOfEveryObjectFileAndNothingElse() throws Exception {
        Map<String, String> before = objectFiles();
        DsxTestSupport.runTool(0, XRefAnalyzer.class, "-s", tree.getAbsolutePath(), "123");
        Map<String, String> after = objectFiles();
        for (String path : before.keySet()) {
            assertTrue(path, before.get(path).contains("site-number=\"0\""));
            // Only site-number may change, from 0 to 123; everything else in each file must match.
            assertEquals(path, before.get(path).replace("site-number=\"0\"", "site-number=\"123\""), after.get(path));
        }
    }

    @Test
    public void assemblerSetsTheSiteNumber() throws Exception {
        File out = tmp.newFolder("out");
        // -b1 gives the output name site_DSX_1.dsx, and -t names the work folder.
        DsxTestSupport.runTool(0, DSXAssembler.class, "-s123", "-b1", "-t" + tmp.newFolder("work"),
                tree.getAbsolutePath(), out.getAbsolutePath());
        DKeyed[] objects = DSXUtilities.readObjectsFromFile(new File(out, "site_DSX_1.dsx")).getObjects();
        assertEquals(3, objects.length);
        for (DKeyed o : objects) {
            assertEquals(123, o.getSiteNumber());
        }
    }

    @Test
    public void aSiteNumberThatIsNoIntegerChangesNothing() throws Exception {
        Map<String, String> before = objectFiles();
        // Both tools must reject 12x with status 1 and leave every object file as it was.
        DsxTestSupport.runTool(1, XRefAnalyzer.class, "-s", tree.getAbsolutePath(), "12x");
        DsxTestSupport.runTool(1, DSXAssembler.class, "-s12x", tree.getAbsolutePath(), tmp.newFolder("out").getAbsolutePath());
        assertEquals(before, objectFiles());
    }

    @Test
    public void printsTheTypesThatReferToParts() throws Exception {
        // Needs no tree. The output lists each referring type along with the field holding the
        // reference, such as items.partNumber.
        String output = DsxTestSupport.runTool(0, XRefAnalyzer.class, "-x", "Part");
        assertTrue(output, output.contains("client.BillOfMaterials using")
                && output.contains("client.ProcessBillOfMaterials using") && output.contains("items.partNumber"));
    }
}
