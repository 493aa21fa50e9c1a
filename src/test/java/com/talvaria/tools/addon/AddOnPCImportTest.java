package com.talvaria.tools.addon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.datasweep.compatibility.dsx.DSXUtilities;
import com.datasweep.compatibility.manager.ServerImpl;
import com.datasweep.plantops.common.dataobjects.DAddOn;
import com.talvaria.tools.application.PCExportTest;
import com.talvaria.tools.dsx.DsxTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** addon.PCImport against the stand-in server, whose site is a .dsx file holding one add-on. */
public class AddOnPCImportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File site;
    private File jar;
    private PCImport app = new PCImport();

    @Before
    public void connect() throws Exception {
        DAddOn addOn = DsxTestSupport.keyed(new DAddOn(), 71, "Tools");
        addOn.setFilePath("old.jar");
        addOn.setBlobData(new byte[] {1, 2});
        addOn.setClassName("a.Old");
        addOn.setDescription("old");
        site = DsxTestSupport.writeDsx(tmp.newFile("site.data"), addOn);
        jar = tmp.newFile("tools.jar");
        Files.write(jar.toPath(), new byte[] {'P', 'K', 3, 4});
        System.setProperty(ServerImpl.SITE_FILE_PROPERTY, site.getPath());
        app.connect("jnp://localhost:1099", "NULL");
    }

    @After
    public void disconnect() {
        app.disconnect();
        System.clearProperty(ServerImpl.SITE_FILE_PROPERTY);
    }

    @Test
    public void jarAndDescriptionReachTheAddOn() throws Exception {
        Hashtable properties = new Hashtable();
        properties.put("description", "new");
        app.doImport("Tools", jar.getPath(), "upload", properties);
        DAddOn addOn = (DAddOn) DSXUtilities.readObjectsFromFile(site).getObjects()[0];
        assertArrayEquals(Files.readAllBytes(jar.toPath()), addOn.getBlobData());
        assertEquals("tools.jar", addOn.getFilePath());
        assertEquals("new", addOn.getDescription());
        assertEquals("a.Old", addOn.getClassName());
        assertEquals("upload", addOn.getComment());
        assertEquals(TimeZone.getDefault().getID(), addOn.getTimestamp().getTimezone());
        assertTrue(addOn.getTimestamp().getTime() > 0);
    }

    /** Also steps over a stray argument (the HTTP URL of the other tools) instead of hanging. */
    @Test(timeout = 60000)
    public void unknownNameOrNothingToSetChangesNothing() throws Exception {
        byte[] before = Files.readAllBytes(site.toPath());
        String out = PCExportTest.run(1, site, "", PCImport.class, "jnp://localhost:1099", "NULL", "-n", "Nope", "-j", jar.getPath());
        assertTrue(out, out.contains("Nope not found"));
        Hashtable properties = new Hashtable();
        properties.put("colour", "red");
        app.doImport("Tools", null, "nothing", properties);
        assertArrayEquals(before, Files.readAllBytes(site.toPath()));
    }
}
