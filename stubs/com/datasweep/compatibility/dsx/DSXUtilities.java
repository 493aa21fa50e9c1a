// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.dsx;

import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.talvaria.tools.dsx.XML_Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;

/**
 * Reads and writes .dsx files: a zip with one entry "<name>.dsx.xml" holding a DSExport.
 */
public class DSXUtilities {

    /**
     * Reads the DSExport from the entry of the zip whose name ends with .dsx.xml.
     */
    public static DSExport readObjectsFromFile(File file) throws Exception {
        ZipFile zip = new ZipFile(file);
        try {
            Enumeration entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.getName().endsWith(".dsx.xml")) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    org.w3c.dom.Document doc = factory.newDocumentBuilder().parse(zip.getInputStream(entry));
                    return (DSExport) XML_Handler.doUnmarshal(DSExport.class, doc);
                }
            }
        } finally {
            zip.close();
        }
        throw new Exception("No .dsx.xml entry in " + file.getAbsolutePath());
    }

    /**
     * Writes the DSExport to a zip with the single UTF-8 entry "<file name>.xml", or
     * "<file name>.dsx.xml" when the file name does not end with .dsx.
     */
    public static void writeObjectsToFile(File file, DSExport dsExport) throws Exception {
        Document doc = XML_Handler.marshalObject(dsExport);
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
        try {
            zos.putNextEntry(new ZipEntry(file.getName() + (file.getName().endsWith(".dsx") ? ".xml" : ".dsx.xml")));
            OutputStreamWriter writer = new OutputStreamWriter(zos, "UTF-8");
            new XMLOutputter().output(doc, writer);
            writer.flush();
            zos.closeEntry();
        } finally {
            zos.close();
        }
    }

    /**
     * Drops (sets to null) the objects that were exported only because others refer to them: those
     * that DSXExporter.exportObjects marked with exportedAsReference.
     */
    public static void removeReferencedObjects2(DKeyed[] objects) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != null && Boolean.TRUE.equals(objects[i].getExportedAsReference())) {
                objects[i] = null;
            }
        }
    }
}
