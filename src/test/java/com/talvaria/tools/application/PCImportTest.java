package com.talvaria.tools.application;

import static com.talvaria.tools.application.PCExportTest.bom;
import static com.talvaria.tools.dsx.DsxTestSupport.keyed;
import static com.talvaria.tools.application.PCExportTest.keys;
import static com.talvaria.tools.application.PCExportTest.part;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.datasweep.compatibility.client.Response;
import com.datasweep.compatibility.dsx.DSXUtilities;
import com.datasweep.compatibility.manager.ServerImpl;
import com.datasweep.plantops.common.dataobjects.DATDefinition;
import com.datasweep.plantops.common.dataobjects.DATRow;
import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.datasweep.plantops.common.dataobjects.DPart;
import com.talvaria.tools.dsx.DsxTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PCImport into the stand-in server, whose site is a .dsx file. */
public class PCImportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File site;
    private File dsx;
    private PCImport app = new PCImport();
    private PrintStream stdout = System.out;
    private ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void connect() throws Exception {
        DPart old = part(11, "P100", "A");
        old.setDescription("old");
        site = DsxTestSupport.writeDsx(tmp.newFile("site.dsx"), old);
        // The import file: P100 again, a BOM and the part P300 it names (exported as its
        // reference), a table definition with two rows.
        DPart p100 = part(11, "P100", "A");
        p100.setDescription("new");
        DPart p300 = part(13, "P300", "A");
        p300.setExportedAsReference(Boolean.TRUE);
        DATRow row1 = keyed(new DATRow(), 42, "Row1");
        row1.setAtDefinitionKey(41);
        DATRow row2 = keyed(new DATRow(), 43, "Row2");
        row2.setAtDefinitionKey(41);
        dsx = DsxTestSupport.writeDsx(tmp.newFile("in.dsx"), p100, p300, bom(21, "Frame", "P300"),
                keyed(new DATDefinition(), 41, "Def"), row1, row2);
        System.setProperty(ServerImpl.SITE_FILE_PROPERTY, site.getPath());
        System.setProperty(ServerImpl.PRIVILEGES_PROPERTY, "ProcessDesigner");
        assertTrue(app.connect("jnp://localhost:1099", "NULL"));
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void disconnect() {
        System.setOut(stdout);
        app.disconnect();
        System.clearProperty(ServerImpl.SITE_FILE_PROPERTY);
        System.clearProperty(ServerImpl.PRIVILEGES_PROPERTY);
    }

    private DKeyed siteObject(long key) throws Exception {
        for (DKeyed o : DSXUtilities.readObjectsFromFile(site).getObjects()) {
            if (o.getKey() == key) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void fullImportAddsAndOverwrites() throws Exception {
        app.doImport(dsx.getPath(), true, false);
        assertEquals("[DATDefinition-41, DATRow-42, DATRow-43, DBom-21, DPart-11, DPart-13]", keys(site));
        assertEquals("new", siteObject(11).getDescription());
        assertNull(siteObject(13).getExportedAsReference());
        assertTrue(printed.toString(), printed.toString().contains("Importing Part 'P300.A' ..."));
    }

    @Test
    public void overwriteNoKeepsAndNoRefDrops() throws Exception {
        app.m_overwrite = 2;
        app.doImport(dsx.getPath(), false, true);
        assertEquals("[DATDefinition-41, DATRow-42, DATRow-43, DBom-21, DPart-11]", keys(site));
        assertEquals("old", siteObject(11).getDescription());
        assertEquals("", printed.toString());
    }

    /** With -noref a named object that was exported only as a reference is left out too. */
    @Test
    public void listFileImportsTheNamedOnes() throws Exception {
        Response res = app.readFileByLines(PCExportTest.write(tmp.newFile("list.txt"),
                "ATRow, Def,Row1\nPart, P999.A\nBillOfMaterials, Frame.A\nPart, P300.A\n").getPath());
        assertEquals("OK", res.getFirstErrorMessage());
        app.doImport(dsx.getPath(), (Map) res.getResult(), false, true);
        assertTrue(printed.toString(), printed.toString().contains(
                "Error: some instances of class com.datasweep.compatibility.client.Part not exist."));
        assertEquals("[DATDefinition-41, DATRow-42, DBom-21, DPart-11]", keys(site));
        assertEquals("old", siteObject(11).getDescription());
        // without -noref the part that the BOM names comes too
        app.doImport(dsx.getPath(), (Map) res.getResult(), false, false);
        assertEquals("[DATDefinition-41, DATRow-42, DBom-21, DPart-11, DPart-13]", keys(site));
    }

    @Test
    public void unknownTypeLineStops() throws Exception {
        byte[] before = Files.readAllBytes(site.toPath());
        File list = PCExportTest.write(tmp.newFile("list.txt"), "Part, P100.A\nWidget, W1\n");
        String out = PCExportTest.run(1, site, "ProcessDesigner", PCImport.class, "jnp://localhost:1099",
                "-i", dsx.getPath(), "-f", list.getPath());
        assertTrue(out, out.contains("Error exists in line 2 : 'Widget, W1'"));
        assertArrayEquals(before, Files.readAllBytes(site.toPath()));
    }
}
