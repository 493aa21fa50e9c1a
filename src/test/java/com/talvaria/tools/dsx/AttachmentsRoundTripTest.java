/*
 * Disassembles three work instructions and four images in process with
 * DSXDisassembler.disassembleDsxFile, then checks that the blobs land as files under
 * wi_attachments and image_attachments while the XML keeps no blob data. Two work instructions
 * hold content under a Windows and a Unix path; the third is a link without content. It then
 * assembles the tree with DSXAssembler.assembleDsxFile and compares the objects by key with the
 * originals.
 */
package com.talvaria.tools.dsx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.datasweep.plantops.common.dataobjects.DGeneric;
import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.datasweep.plantops.common.dataobjects.DWorkInstruction;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DSXDisassembler and DSXAssembler: work instruction and image attachments go to files and come back
 * into the objects.
 */
public class AttachmentsRoundTripTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes ints so values above 127 can be written as literals; the cast keeps the low eight
     * bits, so 0x89 becomes -119.
     */
    private static byte[] bytes(int... b) {
        byte[] out = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            out[i] = (byte) b[i];
        }
        return out;
    }

    /**
     * A link work instruction holds a URL path and a null blob.
     */
    private static DWorkInstruction wi(long key, String name, String filePath, boolean link, byte[] blob) {
        DWorkInstruction wi = DsxTestSupport.keyed(new DWorkInstruction(), key, name);
        wi.setFilePath(filePath);
        wi.setLink(link);
        wi.setBlobData(blob);
        return wi;
    }

    private static DGeneric image(long key, String name, byte[] blob) {
        DGeneric image = DsxTestSupport.keyed(new DGeneric(), key, name);
        image.setBlobData(blob);
        return image;
    }

    /**
     * Callable once per test, since the xml folder name is fixed and TemporaryFolder refuses to
     * create it twice.
     */
    private File disassemble(String name, DKeyed... objects) throws Exception {
        File dsx = DsxTestSupport.writeDsx(tmp.newFile(name + ".dsx"), objects);
        File xmlDir = tmp.newFolder("xml");
        DSXDisassembler.disassembleDsxFile(dsx.getAbsolutePath(), xmlDir.getAbsolutePath(), false);
        return new File(xmlDir, name + "_DSX");
    }

    /**
     * Every file directly in the folder is checked.
     */
    private static void assertNoBlobData(File dir) throws Exception {
        for (File f : dir.listFiles()) {
            assertFalse(f.getName(), DsxTestSupport.read(f).contains("blob-data"));
        }
    }

    @Test
    public void attachmentsGoToFilesAndComeBack() throws Exception {
        DKeyed[] objects = {
            wi(61, "Spec", "C:\\docs\\spec.pdf", false, "%PDF-1.4 spec".getBytes("UTF-8")),
            wi(62, "Readme", "/srv/docs/readme.txt", false, "read me\r\n".getBytes("UTF-8")),
            wi(63, "Portal", "http://intranet/wi/portal.html", true, null),
            image(71, "logo", bytes('G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0)),
            image(72, "banner", bytes(0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0)),
            image(73, "photo", bytes(0xff, 0xd8, 0xff, 0xe0, 0, 0x10, 'J', 'F', 'I', 'F')),
            image(74, "raw", bytes('B', 'M', 6, 0, 0, 0))};
        File tree = disassemble("site", objects);

        // file name from the path (either separator), images named by their first bytes (an image of
        // unknown type keeps its name); no file for the link
        assertAttachments(new File(tree, "wi_attachments"), new String[] {"readme.txt", "spec.pdf"}, objects[1], objects[0]);
        // The expected names show which extension each image gets from its content; raw keeps its
        // bare name.
        assertAttachments(new File(tree, "image_attachments"), new String[] {"banner.png", "logo.gif", "photo.jpg", "raw"},
                objects[4], objects[3], objects[5], objects[6]);
        assertNoBlobData(new File(tree, "WorkInstruction"));
        assertNoBlobData(new File(tree, "DsImage"));
        // The XML keeps the full original path, backslashes included, even though the attachment
        // file is named spec.pdf.
        assertTrue(DsxTestSupport.read(new File(tree, "WorkInstruction/Spec.xml")).contains("C:\\docs\\spec.pdf"));

        // Returns the path of the assembled .dsx, which is read back below.
        String assembled = DSXAssembler.assembleDsxFile(tree.getAbsolutePath(), tmp.newFolder("out").getAbsolutePath(),
                tmp.newFolder("work").getAbsolutePath(), "42", false, false);
        assertEquals(DsxTestSupport.byKey(objects), DsxTestSupport.readDsx(new File(assembled)));
    }

    /** The directory holds the named files (sorted), with the blobs of the objects. */
    private static void assertAttachments(File dir, String[] names, DKeyed... owners) throws Exception {
        String[] list = dir.list();
        // File.list gives no fixed order, so the names are sorted before comparing.
        Arrays.sort(list);
        assertEquals(Arrays.asList(names), Arrays.asList(list));
        for (int i = 0; i < names.length; i++) {
            // The two types each have their own getBlobData, so the owner is cast by type.
            byte[] blob = owners[i] instanceof DGeneric ? ((DGeneric) owners[i]).getBlobData()
                    : ((DWorkInstruction) owners[i]).getBlobData();
            assertArrayEquals(names[i], blob, Files.readAllBytes(new File(dir, names[i]).toPath()));
        }
    }
}
