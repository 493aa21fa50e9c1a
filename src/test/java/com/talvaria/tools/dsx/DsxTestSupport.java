package com.talvaria.tools.dsx;

import static org.junit.Assert.assertEquals;

import com.datasweep.compatibility.dsx.DSExport;
import com.datasweep.compatibility.dsx.DSExportMetaData;
import com.datasweep.compatibility.dsx.DSXUtilities;
import com.datasweep.plantops.common.dataobjects.DKeyed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import org.jdom.output.XMLOutputter;

/** Shared steps of the tests: writing a .dsx, reading it back and starting a tool. */
public class DsxTestSupport {

    /** Writes a .dsx holding the given objects. */
    public static File writeDsx(File file, DKeyed... objects) throws Exception {
        // Every file written here carries the same metadata, so two exports differ only in their
        // objects.
        DSExportMetaData meta = new DSExportMetaData();
        meta.setRelease("8.1");
        meta.setBuild("1");
        DSExport export = new DSExport();
        export.setMetaData(meta);
        export.setObjects(objects);
        DSXUtilities.writeObjectsToFile(file, export);
        return file;
    }

    /** The XML of each object of a .dsx, by class name and key. */
    public static TreeMap<String, String> readDsx(File file) throws Exception {
        return byKey(DSXUtilities.readObjectsFromFile(file).getObjects());
    }

    /**
     * Keys such as "DPart-11": the simple class name keeps a DUser and a DUserGroup of one key
     * apart, while two objects of one class and key leave only the last.
     */
    public static TreeMap<String, String> byKey(DKeyed... objects) throws Exception {
        TreeMap<String, String> xml = new TreeMap<String, String>();
        for (DKeyed o : objects) {
            xml.put(o.getClass().getSimpleName() + "-" + o.getKey(),
                    new XMLOutputter().outputString(XML_Handler.marshalObject(o)));
        }
        return xml;
    }

    public static String read(File file) throws Exception {
        // UTF-8 explicitly, not the platform default.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A library blob as DLibraryWrapper reads it: gzip of the byte count and the UTF-8 text. */
    public static byte[] libraryBlob(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes));
        byte[] utf8 = text.getBytes("UTF-8");
        // The count is of UTF-8 bytes, not characters, written as four big-endian bytes.
        out.writeInt(utf8.length);
        out.write(utf8);
        // Closing finishes the gzip stream; before it the trailer is missing from bytes.
        out.close();
        return bytes.toByteArray();
    }

    /**
     * Returns the same object with its own type, so its setters can follow.
     */
    public static <T extends DKeyed> T keyed(T o, long key, String name) {
        o.setKey(key);
        o.setName(name);
        return o;
    }

    /**
     * Runs a tool's main class in a child JVM started as run.sh starts it, checks its exit status
     * and returns what it printed.
     */
    public static String runTool(int expectedStatus, Class<?> main, String... args) throws Exception {
        return runTool(expectedStatus, null, new String[0], main, args);
    }

    /**
     * The same, in the working directory dir (null: this one), with further options for the JVM
     * (the server stand-in's system properties).
     */
    public static String runTool(int expectedStatus, File dir, String[] jvmOptions, Class<?> main, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Xshare:off",
                "--add-opens", "java.base/java.net=ALL-UNNAMED",
                "-Djava.system.class.loader=com.talvaria.tools.ToolClassLoader"));
        // JVM options must come before the class name; anything after it goes to the tool as
        // arguments.
        cmd.addAll(Arrays.asList(jvmOptions));
        cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(Arrays.asList(args));
        // A null directory means this process's working directory. Errors are merged into the
        // output, so the returned text holds both streams.
        Process process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        // The tool sees the end of its input at once instead of waiting on it.
        process.getOutputStream().close();
        // Reading everything before waitFor keeps the child from blocking on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is the message, so a wrong status shows what the tool printed.
        assertEquals(output, expectedStatus, process.waitFor());
        return output;
    }
}
