/*
 * Checks forms, event sheets and libraries, whose content sits in binary blobs. They must reach
 * the tree as readable XML without blob data, and assembling that tree must give back byte-equal
 * blobs. objects() builds eight objects with keys 51 to 58 in array order. Four are edge cases
 * with no file in FILES: a form and a sheet without blob data, a form blob holding a plain
 * component, and a library without blob data. The one test disassembles, inspects the four
 * readable files, assembles and compares blobs by key, then disassembles again to show the tree
 * text is stable.
 */
package com.talvaria.tools.dsx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.datasweep.compatibility.dsx.DSXUtilities;
import com.datasweep.compatibility.ui.CComponent;
import com.datasweep.compatibility.ui.Form;
import com.datasweep.plantops.common.dataobjects.DForm;
import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.datasweep.plantops.common.dataobjects.DLibrary;
import com.talvaria.eventmanager.sheet.EventSheet;
import com.talvaria.eventmanager.sheet.EventSheetEntry;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DSXDisassembler and DSXAssembler: forms, event sheets and libraries become readable XML and come
 * back as the same blobs.
 */
public class FormsRoundTripTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Paths of the readable files. The folder follows the kind: DForm type 1 under DeAnzaForm,
     * type 3 under EventSheetHolder, DLibrary under LibraryHolder.
     */
    private static final String[] FILES = {"DeAnzaForm/Main.xml", "EventSheetHolder/Events.xml",
            "LibraryHolder/Tools.xml", "LibraryHolder/Plain.xml"};

    /**
     * Returns the component it was given, so a caller may cast a Form back. Every component gets
     * the same 80 by 20 size.
     */
    private static CComponent component(CComponent c, String type, String name, String text, int x) {
        c.setType(type);
        c.setName(name);
        c.setText(text);
        c.setX(x);
        c.setWidth(80);
        c.setHeight(20);
        return c;
    }

    private static EventSheetEntry entry(String source, String event, String script) {
        EventSheetEntry e = new EventSheetEntry();
        e.setSource(source);
        e.setEvent(event);
        e.setScript(script);
        return e;
    }

    private static DKeyed[] objects() throws Exception {
        Form form = (Form) component(new Form(), "form", "Main", "Main screen", 0);
        // The & in the label text must reach the XML escaped as &amp;.
        form.setComponents(new CComponent[] {component(new CComponent(), "button", "okButton", "OK", 10),
                component(new CComponent(), "label", "titleLabel", "Orders & lots", 100)});
        DForm dform = DsxTestSupport.keyed(new DForm(), 51, "Main");
        dform.setType(1);
        dform.setBlobData(form.toByteArray());

        EventSheet sheet = new EventSheet();
        sheet.setName("Events");
        sheet.setDescription("main screen events");
        // The scripts mix \r\n, a lone \n, tabs and <, so the test can see which characters the
        // writer escapes. The carriage return comes out as &#xD; and the < as &lt;.
        sheet.setEntries(new EventSheetEntry[] {entry("okButton", "click", "saveOrder();\r\n    refresh();"),
                entry("Main", "load", "\tif (a < b)\r\n\t\tshowTitle();\n")});
        DForm events = DsxTestSupport.keyed(new DForm(), 52, "Events");
        events.setType(3);
        events.setBlobData(sheet.toByteArray());

        DLibrary tools = DsxTestSupport.keyed(new DLibrary(), 53, "Tools");
        // The text before ~~!~~ is the routine and the text after it the notes. So this library
        // yields a three-line subroutine, and the notes hold "adds two numbers" with its line end.
        tools.setBlobData(DsxTestSupport.libraryBlob("function total(a, b) {\n  return a + b;\n}~~!~~adds two numbers\n"));
        DLibrary plain = DsxTestSupport.keyed(new DLibrary(), 54, "Plain");
        plain.setBlobData(DsxTestSupport.libraryBlob("function one() { return 1; }"));
        // without blob data, and a form whose blob holds a component that is not a Form
        DForm noForm = DsxTestSupport.keyed(new DForm(), 55, "NoForm");
        noForm.setType(1);
        DForm noSheet = DsxTestSupport.keyed(new DForm(), 56, "NoSheet");
        noSheet.setType(3);
        DForm button = DsxTestSupport.keyed(new DForm(), 57, "Button");
        button.setType(1);
        // A form blob made from a plain CComponent instead of a Form.
        button.setBlobData(component(new CComponent(), "button", "okButton", "OK", 10).toByteArray());
        return new DKeyed[] {dform, events, tools, plain, noForm, noSheet, button, DsxTestSupport.keyed(new DLibrary(), 58, "NoLib")};
    }

    /** A file's text with the line ends that the XML writer adds as "\n". */
    private static String xml(File file) throws Exception {
        return DsxTestSupport.read(file).replace("\r\n", "\n");
    }

    private static byte[] blob(DKeyed o) {
        // Anything that is not a DForm is cast to DLibrary, which holds for every object that
        // objects() returns.
        return o instanceof DForm ? ((DForm) o).getBlobData() : ((DLibrary) o).getBlobData();
    }

    @Test
    public void wrappersShowContentAndGiveBackTheBlobs() throws Exception {
        DKeyed[] objects = objects();
        File dsx = DsxTestSupport.writeDsx(tmp.newFile("site.dsx"), objects);
        File xmlDir = tmp.newFolder("xml");
        DSXDisassembler.disassembleDsxFile(dsx.getAbsolutePath(), xmlDir.getAbsolutePath(), false);
        File tree = new File(xmlDir, "site_DSX");

        String form = xml(new File(tree, FILES[0]));
        String sheet = xml(new File(tree, FILES[1]));
        String tools = xml(new File(tree, FILES[2]));
        String plain = xml(new File(tree, FILES[3]));
        for (String text : new String[] {"<DFormWrapper>", "<type>button</type>",
                "<name>titleLabel</name>", "<text>Orders &amp; lots</text>"}) {
            assertTrue(text, form.contains(text));
        }
        // Each carriage return appears as the entity &#xD; followed by a real line end, which the
        // xml() normalisation leaves alone.
        for (String text : new String[] {"<DEventSheetWrapper>", "<source>okButton</source>",
                "<event>load</event>", "saveOrder();&#xD;\n    refresh();", "<script>\tif (a &lt; b)&#xD;\n\t\tshowTitle();\n</script>"}) {
            assertTrue(text, sheet.contains(text));
        }
        assertTrue(tools, tools.contains("<subroutine-content>function total(a, b) {\n  return a + b;\n}</subroutine-content>"));
        assertTrue(tools, tools.contains("<notes>adds two numbers\n</notes>"));
        // no separator: the whole text is the routine, the notes are empty
        assertTrue(plain, plain.contains("<subroutine-content>function one() { return 1; }</subroutine-content>"));
        assertTrue(plain, plain.contains("<notes />"));
        // None of the four readable files may keep the raw blob.
        for (String xml : new String[] {form, sheet, tools, plain}) {
            assertFalse(xml, xml.contains("blob-data"));
        }

        File out = tmp.newFolder("out");
        String assembled = DSXAssembler.assembleDsxFile(tree.getAbsolutePath(), out.getAbsolutePath(),
                tmp.newFolder("work").getAbsolutePath(), "42", false, false);
        // All eight objects come back, including those without blob data.
        DKeyed[] back = DSXUtilities.readObjectsFromFile(new File(assembled)).getObjects();
        assertEquals(objects.length, back.length);
        for (DKeyed o : back) {
            // Keys 51 to 58 were given in array order, so key minus 51 is the original index. For
            // NoForm, NoSheet and NoLib both blobs are null, which assertArrayEquals accepts.
            int i = (int) o.getKey() - 51;
            assertEquals(objects[i].getName(), o.getName());
            // the assembler writes the separator back, so a library without one comes back with it
            byte[] expected = i == 3 ? DsxTestSupport.libraryBlob("function one() { return 1; }~~!~~") : blob(objects[i]);
            assertArrayEquals(o.getName(), expected, blob(o));
        }

        File xmlDir2 = tmp.newFolder("xml2");
        // A second disassembly must reproduce each readable file exactly, compared raw without
        // line-end normalisation.
        DSXDisassembler.disassembleDsxFile(assembled, xmlDir2.getAbsolutePath(), false);
        for (String f : FILES) {
            assertEquals(f, DsxTestSupport.read(new File(tree, f)),
                    DsxTestSupport.read(new File(xmlDir2, "site_DSX_42_DSX/" + f)));
        }
    }
}
