package com.talvaria.tools.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.datasweep.compatibility.client.ATDefinition;
import com.datasweep.compatibility.client.BillOfMaterials;
import com.datasweep.compatibility.client.ManagerSupport;
import com.datasweep.compatibility.client.Part;
import com.datasweep.compatibility.client.Response;
import com.datasweep.compatibility.dsx.DSExport;
import com.datasweep.compatibility.dsx.DSXUtilities;
import com.datasweep.compatibility.manager.ServerImpl;
import com.datasweep.plantops.common.dataobjects.DATDefinition;
import com.datasweep.plantops.common.dataobjects.DATRow;
import com.datasweep.plantops.common.dataobjects.DBom;
import com.datasweep.plantops.common.dataobjects.DBomItem;
import com.datasweep.plantops.common.dataobjects.DDataDictionaryClass;
import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.datasweep.plantops.common.dataobjects.DPart;
import com.datasweep.plantops.common.dataobjects.DUDADefinition;
import com.talvaria.tools.dsx.DsxTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PCExport against the stand-in server, whose site is a .dsx file. */
public class PCExportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File site;
    private PCExport app = new PCExport();

    public static DPart part(long key, String number, String revision) {
        DPart part = DsxTestSupport.keyed(new DPart(), key, number);
        part.setPartNumber(number);
        part.setPartRevision(revision);
        return part;
    }

    /** A BOM "name.A" whose one item names the part number.A. */
    public static DBom bom(long key, String name, String partNumber) {
        DBom bom = DsxTestSupport.keyed(new DBom(), key, name);
        bom.setBomName(name);
        bom.setRevision("A");
        DBomItem item = new DBomItem();
        item.setPartNumber(partNumber);
        item.setPartRevision("A");
        bom.setItems(new DBomItem[] {item});
        return bom;
    }

    public static String keys(File dsx) throws Exception {
        return DsxTestSupport.readDsx(dsx).keySet().toString();
    }

    public static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Runs a tool's main class in a child JVM as run.sh does, with the stand-in's site file and
     * privileges; checks the exit status and returns what it printed.
     */
    public static String run(int status, File site, String privileges, Class<?> main, String... args) throws Exception {
        return runIn(null, status, site, privileges, main, args);
    }

    /** The same, in the working directory dir. */
    public static String runIn(File dir, int status, File site, String privileges, Class<?> main, String... args) throws Exception {
        return DsxTestSupport.runTool(status, dir, new String[] {"-D" + ServerImpl.SITE_FILE_PROPERTY + "=" + site,
                "-D" + ServerImpl.PRIVILEGES_PROPERTY + "=" + privileges}, main, args);
    }

    @Before
    public void connect() throws Exception {
        DATDefinition def = DsxTestSupport.keyed(new DATDefinition(), 41, "Def");
        def.setDataManagementType(ATDefinition.TYPE_EXPORTABLE);
        DATRow row1 = DsxTestSupport.keyed(new DATRow(), 42, "Row1");
        row1.setAtDefinitionKey(41);
        DATRow row2 = DsxTestSupport.keyed(new DATRow(), 43, "Row2");
        row2.setAtDefinitionKey(41);
        DDataDictionaryClass ddc = DsxTestSupport.keyed(new DDataDictionaryClass(), 61, PCExport.DATADICTIONARYCLASS_PACKAGE_PREFIX + "Shipment");
        ddc.setNameSpace("ns");
        site = DsxTestSupport.writeDsx(tmp.newFile("site.dsx"), part(11, "P100", "A"), part(12, "P200", "A"),
                bom(21, "Frame", "P100"), def, row1, row2, DsxTestSupport.keyed(new DUDADefinition(), 51, "Part"), ddc);
        System.setProperty(ServerImpl.SITE_FILE_PROPERTY, site.getPath());
        System.setProperty(ServerImpl.PRIVILEGES_PROPERTY, "ProcessModeler");
        assertTrue(app.connect("jnp://localhost:1099", "NULL"));
    }

    @After
    public void disconnect() {
        app.disconnect();
        System.clearProperty(ServerImpl.SITE_FILE_PROPERTY);
        System.clearProperty(ServerImpl.PRIVILEGES_PROPERTY);
    }

    @Test
    public void exportsNamedPartAndListFile() throws Exception {
        File out = new File(tmp.getRoot(), "out.dsx");
        String printed = run(0, site, "ProcessDesigner", PCExport.class, "jnp://localhost:1099",
                "-c", Part.class.getName(), "-n", "P100.A", "-o", out.getPath(), "-description", "one part");
        assertEquals(printed, "[DPart-11]", keys(out));
        assertEquals("one part", DSXUtilities.readObjectsFromFile(out).getMetaData().getDescription());
        // without -o the file is named after the class, in the working directory
        File dir = tmp.newFolder();
        printed = runIn(dir, 0, site, "ProcessDesigner", PCExport.class, "jnp://localhost:1099", "-c", Part.class.getName(), "-n", "P100.A");
        assertEquals(printed, "[DPart-11]", keys(new File(dir, "Part")));

        Response res = app.readFileByLines(write(tmp.newFile("list.txt"),
                "Part, P100.A\n\nATRow, Def,Row1\nUDADefinition, Part\nDataDictionaryClass, Shipment[ns]\n").getPath());
        assertEquals("OK", res.getFirstErrorMessage());
        app.doExport((Map) res.getResult(), out.getPath(), "", false);
        assertEquals("[DATRow-42, DDataDictionaryClass-61, DPart-11, DUDADefinition-51]", keys(out));
    }

    @Test
    public void badListLineOrMissingPrivilegeExportsNothing() throws Exception {
        File out = new File(tmp.getRoot(), "out.dsx");
        File list = write(tmp.newFile("list.txt"), "Part, P100.A\nP200\n");
        String printed = run(1, site, "ProcessDesigner", PCExport.class, "jnp://localhost:1099", "-f", list.getPath(), "-o", out.getPath());
        assertTrue(printed, printed.contains("Error exists in line 2 : 'P200'"));
        assertFalse(out.exists());

        printed = run(1, site, "Operator", PCExport.class, "jnp://localhost:1099", "-c", Part.class.getName(), "-o", out.getPath());
        assertTrue(printed, printed.contains("You do not have ProcessDesigner or ProcessModeler privileges"));
        assertFalse(out.exists());
    }

    @Test
    public void referencedPartsComeWithTheBomUnlessNoRef() throws Exception {
        File out = new File(tmp.getRoot(), "out.dsx");
        String[] bom = {ManagerSupport.addTab("Frame.A")};
        app.doExport(bom, BillOfMaterials.class, out.getPath(), "", false);
        DSExport export = DSXUtilities.readObjectsFromFile(out);
        assertEquals("[DBom-21, DPart-11]", keys(out));
        assertNull(export.getObjects()[0].getExportedAsReference());
        assertEquals(Boolean.TRUE, export.getObjects()[1].getExportedAsReference());
        DSXUtilities.removeReferencedObjects2(export.getObjects());
        assertTrue(export.getObjects()[0] instanceof DBom);
        assertNull(export.getObjects()[1]);

        app.doExport(bom, BillOfMaterials.class, out.getPath(), "", true);
        assertEquals("[DBom-21]", keys(out));
    }
}
