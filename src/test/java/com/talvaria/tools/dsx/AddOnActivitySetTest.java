/*
 * Compiles a user-defined activity at test time into a jar and exports a configured instance of it
 * as an activity blob. It puts that blob in an activity-set step next to add-on records. Each test
 * writes a .dsx through DsxTestSupport, disassembles it and checks the XML tree and the extracted
 * jars. It then assembles the tree back and compares the result by key with freshly built objects.
 * The second test shows that the blob only expands into XML, and the tree only assembles, when the
 * activity jar reaches the tools as an add-on or through -a. buildJars must run first, because
 * objects() and activitySet() read the fields it fills.
 */
package com.talvaria.tools.dsx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.datasweep.plantops.common.dataobjects.DActivitySet;
import com.datasweep.plantops.common.dataobjects.DActivitySetStep;
import com.datasweep.plantops.common.dataobjects.DActivitySetStepBlobData;
import com.datasweep.plantops.common.dataobjects.DAddOn;
import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.talvaria.activity.IActivity;
import com.talvaria.activityset.xml.ActivityContainerExporter;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DSXDisassembler and DSXAssembler with add-ons (types 1 and 2 are activities, 3 libraries), a
 * user-defined activity that an add-on jar or the -a option brings, and an activity set whose step
 * uses it. Activity classes load only through the tools' class loader, so the tools run in child
 * JVMs.
 */
public class AddOnActivitySetTest {

    /**
     * A fresh root per test; the .dsx inputs are written directly into it, which is where
     * disassemble looks for them by name.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Source compiled in buildJars. Its two bean properties are what the exporter writes as
     * property elements, which assertActivitySetShown expects with the values S1 and 5.
     */
    private static final String ACTIVITY = "package acme;\n"
            + "public class Weigh implements com.talvaria.activity.IActivity {\n"
            + "    private String scale;\n"
            + "    private int tolerance;\n"
            + "    public String getScale() { return scale; }\n"
            + "    public void setScale(String scale) { this.scale = scale; }\n"
            + "    public int getTolerance() { return tolerance; }\n"
            + "    public void setTolerance(int tolerance) { this.tolerance = tolerance; }\n"
            + "}\n";

    /**
     * Compiled activity jar; it is compared byte for byte with the extracted addon_jars/weigh.jar
     * and is also passed as the -a option.
     */
    private File weighJar;
    /**
     * Library jar bytes, used both as the Util add-on's blob and as the expected content of
     * addon_jars/util.jar.
     */
    private byte[] utilJar;
    /**
     * Exported form of a Weigh instance with scale S1 and tolerance 5, stored as the step's
     * activity blob.
     */
    private byte[] activityBlob;

    /** Compiles the activity into weigh.jar, writes a library jar and the activity's blob. */
    @Before
    public void buildJars() throws Exception {
        File src = tmp.newFolder("src");
        File java = new File(src, "acme/Weigh.java");
        java.getParentFile().mkdirs();
        Files.write(java.toPath(), ACTIVITY.getBytes("UTF-8"));
        // The compiler uses the test's own class path so the IActivity interface resolves; it
        // returns 0 on success, so a failed compile stops the setup before any jar is written.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", System.getProperty("java.class.path"), "-d", src.getPath(), java.getPath()));
        weighJar = new File(tmp.newFolder("jars"), "weigh.jar");
        // Only the compiled class goes into weigh.jar, so the class is reachable solely through
        // this jar.
        writeJar(weighJar, "acme/Weigh.class", Files.readAllBytes(new File(src, "acme/Weigh.class").toPath()));
        // Only the jar's bytes matter: they are compared after the round trip and never read as
        // properties.
        File util = writeJar(tmp.newFile("util.jar"), "util.properties", "a=1\n".getBytes("UTF-8"));
        utilJar = Files.readAllBytes(util.toPath());

        // The parent is the test's loader, so acme.Weigh implements the same IActivity type that
        // the cast below uses.
        URLClassLoader loader = new URLClassLoader(new URL[] {weighJar.toURI().toURL()}, getClass().getClassLoader());
        Object weigh = loader.loadClass("acme.Weigh").getDeclaredConstructor().newInstance();
        // Reflection is needed because Weigh does not exist when the test itself is compiled.
        weigh.getClass().getMethod("setScale", String.class).invoke(weigh, "S1");
        weigh.getClass().getMethod("setTolerance", int.class).invoke(weigh, 5);
        // The export happens before the loader is closed, while the instance's class can still be
        // loaded.
        activityBlob = ActivityContainerExporter.toByteArray((IActivity) weigh);
        loader.close();
    }

    /**
     * Writes a jar with a single entry and returns the same File so the call can be chained, as
     * the util.jar line does.
     */
    private static File writeJar(File jar, String entry, byte[] content) throws Exception {
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new JarEntry(entry));
        out.write(content);
        out.close();
        return jar;
    }

    /**
     * Builds a keyed add-on of the given type; jar and blob may both be null, as for the Control
     * add-on.
     */
    private static DAddOn addOn(long key, String name, int type, String jar, byte[] blob) {
        DAddOn addOn = DsxTestSupport.keyed(new DAddOn(), key, name);
        addOn.setType(type);
        addOn.setFilePath(jar);
        addOn.setBlobData(blob);
        return addOn;
    }

    /**
     * Named blob wrapper, used for the activity blob and for both mapping blobs of the step.
     */
    private static DActivitySetStepBlobData blob(String name, byte[] data) {
        DActivitySetStepBlobData blob = new DActivitySetStepBlobData();
        blob.setName(name);
        blob.setBlobData(data);
        return blob;
    }

    /**
     * Builds the set Weighing (key 61) with one step, Step1 (key 62). The TreeMaps keep qty before
     * unit, in the order the expected XML lists them. Each call builds new objects, so the result
     * can serve both as input and as the expected value.
     */
    private DActivitySet activitySet() throws Exception {
        TreeMap<String, String> in = new TreeMap<String, String>();
        in.put("qty", "order.qty");
        in.put("unit", "kg");
        TreeMap<String, String> out = new TreeMap<String, String>();
        out.put("weight", "lot.weight");
        DActivitySetStep step = DsxTestSupport.keyed(new DActivitySetStep(), 62, "Step1");
        step.setActivityBlob(blob("Weigh", activityBlob));
        step.setInputMappingBlob(blob("in", ActivityContainerExporter.toByteArray(in)));
        step.setOutputMappingBlob(blob("out", ActivityContainerExporter.toByteArray(out)));
        DActivitySet set = DsxTestSupport.keyed(new DActivitySet(), 61, "Weighing");
        set.setSteps(new DActivitySetStep[] {step});
        return set;
    }

    /**
     * Add-ons with keys 51 to 53 plus the set with key 61. Weigh carries its jar both as file path
     * and blob, Util is a library, and Control is a GUI activity with no jar. Called twice per
     * test: once to write the .dsx and once for the expected map.
     */
    private DKeyed[] objects() throws Exception {
        DAddOn weigh = addOn(51, "Weigh", Helper.NON_GUI_ACTIVITY, "weigh.jar", Files.readAllBytes(weighJar.toPath()));
        weigh.setClassName("acme.Weigh");
        DAddOn control = addOn(53, "Control", Helper.GUI_ACTIVITY, null, null);
        control.setClassName("acme.Control");
        return new DKeyed[] {weigh, addOn(52, "Util", Helper.LIBRARY, "util.jar", utilJar), control, activitySet()};
    }

    /** Disassembles the .dsx into xml/ and returns the tree and what the tool printed. */
    private String[] disassemble(String name, String... options) throws Exception {
        // A new folder per call, so two disassemblies of the same .dsx in one test do not collide.
        File xml = tmp.newFolder();
        // The options come first, then -o with the folder joined on, then the input last; for
        // example disassemble("set", "-a/x/weigh.jar") gives {"-a/x/weigh.jar", "-o<folder>",
        // "<root>/set.dsx"}.
        String[] args = new String[options.length + 2];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "-o" + xml;
        args[options.length + 1] = new File(tmp.getRoot(), name + ".dsx").getAbsolutePath();
        // Status 0 is required even when the tool logs an error, as in the run without the jar.
        String log = DsxTestSupport.runTool(0, DSXDisassembler.class, args);
        // The tool names the tree after the input with _DSX appended.
        return new String[] {new File(xml, name + "_DSX").getAbsolutePath(), log};
    }

    private static void assertActivitySetShown(File tree) throws Exception {
        // Whitespace between tags is removed so the contains checks do not depend on indentation.
        String xml = DsxTestSupport.read(new File(tree, "ActivitySet/Weighing.xml")).replaceAll(">\\s+<", "><");
        assertTrue(xml, xml.contains("<activity-container-export-set><class-name>acme.Weigh</class-name>"
                + "<property name=\"scale\">S1</property><property name=\"tolerance\">5</property>"));
        assertTrue(xml, xml.contains("<name>in</name><mappingItems><mapping><name>qty</name><data>order.qty</data>"
                + "</mapping><mapping><name>unit</name><data>kg</data></mapping></mappingItems>"));
        assertTrue(xml, xml.contains("<name>out</name><mappingItems><mapping><name>weight</name>"
                + "<data>lot.weight</data></mapping></mappingItems>"));
        // Once the activity and mappings are expanded, no packed blob may remain.
        assertFalse(xml, xml.contains("blob-data"));
    }

    @Test
    public void addOnsAndActivitySetGoToXmlAndBack() throws Exception {
        DsxTestSupport.writeDsx(new File(tmp.getRoot(), "site.dsx"), objects());
        String[] disassembled = disassemble("site");
        // Any line with the tool's error prefix fails the test and is shown as the message.
        assertFalse(disassembled[1], disassembled[1].contains("ERROR - "));
        File tree = new File(disassembled[0]);

        // The add-on's blob lands byte for byte in addon_jars under the name from its file path.
        assertArrayEquals(Files.readAllBytes(weighJar.toPath()), Files.readAllBytes(new File(tree, "addon_jars/weigh.jar").toPath()));
        assertArrayEquals(utilJar, Files.readAllBytes(new File(tree, "addon_jars/util.jar").toPath()));
        String weigh = DsxTestSupport.read(new File(tree, "Activities/Weigh.xml"));
        String util = DsxTestSupport.read(new File(tree, "Libraries/Util.xml"));
        // Activity add-ons go under Activities and libraries under Libraries; the jar content
        // lives only in addon_jars, so the XML carries no blob.
        assertTrue(weigh, weigh.contains("<class-name>acme.Weigh</class-name>") && !weigh.contains("blob-data"));
        assertTrue(util, util.contains("<file-path>util.jar</file-path>") && !util.contains("blob-data"));
        // Control has no jar but still gets its own XML file.
        assertTrue(new File(tree, "Activities/Control.xml").isFile());
        assertActivitySetShown(tree);

        File out = tmp.newFolder("out");
        // -t names the work folder; the -b value becomes the suffix of the output, so -b1 on tree
        // site_DSX gives site_DSX_1.dsx.
        DsxTestSupport.runTool(0, DSXAssembler.class, "-t" + tmp.newFolder("work"), "-b1", tree.getPath(), out.getPath());
        // Both sides are mapped by key, so the comparison does not depend on object order.
        assertEquals(DsxTestSupport.byKey(objects()), DsxTestSupport.readDsx(new File(out, "site_DSX_1.dsx")));
    }

    @Test
    public void activityJarGivenWithOptionA() throws Exception {
        // This .dsx holds only the activity set and no Weigh add-on, so the activity class can
        // reach the tools only through -a.
        DsxTestSupport.writeDsx(new File(tmp.getRoot(), "set.dsx"), activitySet());
        // The option value is joined to -a without a space.
        String jarOption = "-a" + weighJar.getAbsolutePath();

        // without the jar the activity class is missing: an error, and the blob stays packed
        String[] plain = disassemble("set");
        assertTrue(plain[1], plain[1].contains("ERROR - ") && plain[1].contains("acme.Weigh"));
        // The disassembler still exits with status 0 here; the step's blob is kept as it was.
        assertTrue(DsxTestSupport.read(new File(plain[0], "ActivitySet/Weighing.xml")).contains("blob-data"));

        // With -a, the same .dsx now expands fully.
        File tree = new File(disassemble("set", jarOption)[0]);
        assertActivitySetShown(tree);
        File out = tmp.newFolder("out");
        // One work folder is shared by both assembly runs.
        String work = "-t" + tmp.newFolder("work");
        // assembled without the jar, the step's activity class is missing: status 1 and no .dsx
        String log = DsxTestSupport.runTool(1, DSXAssembler.class, work, "-b1", tree.getPath(), out.getPath());
        assertTrue(log, log.contains("ERROR - ") && out.list().length == 0);

        // With -a the assembly succeeds into the same out folder, which the failed run left empty.
        DsxTestSupport.runTool(0, DSXAssembler.class, jarOption, work, "-b1", tree.getPath(), out.getPath());
        assertEquals(DsxTestSupport.byKey(activitySet()), DsxTestSupport.readDsx(new File(out, "set_DSX_1.dsx")));

        // an add-on whose jar has the name of the -a jar still gets its jar into the tree
        DsxTestSupport.writeDsx(new File(tmp.getRoot(), "site.dsx"), objects());
        // site.dsx holds the Weigh add-on whose file path is weigh.jar, the same file name as the
        // -a jar.
        File site = new File(disassemble("site", jarOption)[0]);
        assertTrue(new File(site, "addon_jars/weigh.jar").isFile());
        // Succeeds without -a, with the tree holding its own weigh.jar in addon_jars.
        DsxTestSupport.runTool(0, DSXAssembler.class, work, "-b1", site.getPath(), out.getPath());
    }
}
