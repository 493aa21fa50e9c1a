/*
 * Starts DSXGuiTool through main with input, output and xml folders, finds its showing window and
 * collects all its components depth-first. It drives the window on the Swing event thread: it
 * selects the .dsx and presses D-X, refreshes, switches to the second tab, selects the generated
 * tree and presses X-D. The test is skipped without a display. The finally block puts back
 * System.out and System.err and removes only the appenders added to the DSXTool logger during the
 * run. It also closes the window and deletes the work folder under the relative c:\temp directory.
 */
package com.talvaria.tools.dsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.datasweep.plantops.common.dataobjects.DLocation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The window of DSXGuiTool, D-X and X-D pressed as a user does; needs a display (xvfb-run). */
public class DSXGuiToolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static DKeyed[] objects() {
        DLocation plant = DsxTestSupport.keyed(new DLocation(), 101, "Plant");
        DLocation line = DsxTestSupport.keyed(new DLocation(), 102, "Line1");
        // Line1 names Plant (key 101) as its parent, which gives a reference to check in the names
        // file.
        line.setParentLocationKey(101);
        return new DKeyed[] {plant, line};
    }

    /**
     * Depth-first, each parent before its children; fills the given list and returns it.
     */
    private static List<Component> all(Container parent, List<Component> found) {
        for (Component c : parent.getComponents()) {
            found.add(c);
            if (c instanceof Container) {
                all((Container) c, found);
            }
        }
        return found;
    }

    /** Selects the node of the tree whose file is the given one. */
    private static void select(JTree tree, File file) throws Exception {
        // Runs on the event thread and waits for it to finish; if several nodes hold the file, the
        // last one found stays selected.
        SwingUtilities.invokeAndWait(() -> {
            for (Object n : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration())) {
                if (file.equals(((DefaultMutableTreeNode) n).getUserObject())) {
                    tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) n).getPath()));
                }
            }
        });
    }

    @Test
    public void disassemblesAndAssemblesFromTheWindow() throws Exception {
        // Without a display the test is skipped instead of failing.
        assumeTrue(System.getenv("DISPLAY") != null && !GraphicsEnvironment.isHeadless());
        File in = tmp.newFolder("dsx");
        File dsx = DsxTestSupport.writeDsx(new File(in, "guitest.dsx"), objects());
        File out = tmp.newFolder("out");
        File xml = tmp.newFolder("xml");

        PrintStream stdout = System.out;
        PrintStream stderr = System.err;
        Logger log = Logger.getLogger("DSXTool");
        // A snapshot of the appenders before the tool starts, so the cleanup can remove only those
        // it added.
        List<Object> appenders = Collections.list(log.getAllAppenders());
        // X-D works in the relative directory "c:\temp" of the current directory
        File work = new File(new File("c:\\temp"), "guitest_DSX");
        Frame window = null;
        try {
            DSXGuiTool.main(new String[] {in.getAbsolutePath(), out.getAbsolutePath(), xml.getAbsolutePath()});
            // The window is looked up among all frames, as a showing frame of type DSXGuiTool.
            for (Frame f : Frame.getFrames()) {
                if (f instanceof DSXGuiTool && f.isShowing()) {
                    window = f;
                }
            }
            assertTrue(window.isShowing());
            List<Component> parts = all(window, new ArrayList<Component>());
            // Trees in component order: the first lists the .dsx files and the second the
            // generated xml trees.
            JTree[] trees = parts.stream().filter(c -> c instanceof JTree).toArray(JTree[]::new);

            // D-X: the selected .dsx becomes xml/guitest_DSX with its unique_name_key.properties
            select(trees[0], dsx);
            AbstractButton dx = button(parts, "D-X");
            click(dx);
            File tree = new File(xml, "guitest_DSX");
            File names = new File(tree, "unique_name_key.properties");
            // Polls every 100 ms, up to 600 times (about 60 s), until D-X is enabled again and the
            // names file exists.
            for (int i = 0; i < 600 && !(dx.isEnabled() && names.isFile()); i++) {
                Thread.sleep(100);
            }
            assertTrue(new File(tree, "Location/Line1.xml").isFile());
            // The names file maps the reference Location-Plant to key 101.
            assertTrue(DsxTestSupport.read(names).contains("Location-Plant=101"));

            // Refresh on "PD DSX" lists the one .dsx once
            click(button(parts, "Refresh"));
            // The root has exactly one child, so the refresh did not list the .dsx twice.
            assertEquals(1, trees[0].getModel().getChildCount(trees[0].getModel().getRoot()));

            // X-D: the tab "Gen XML", Refresh, the tree selected, X-D gives out/guitest_DSX_100467.dsx
            JTabbedPane tabs = (JTabbedPane) trees[1].getParent().getParent().getParent();
            SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
            click(button(parts, "Refresh"));
            select(trees[1], tree);
            click(button(parts, "X-D"));
            // The result is checked as soon as the click returns, without the polling used for
            // D-X.
            File assembled = new File(out, "guitest_DSX_100467.dsx");
            assertTrue(assembled.isFile());
            assertEquals(DsxTestSupport.byKey(objects()), DsxTestSupport.readDsx(assembled));
        } finally {
            System.setOut(stdout);
            System.setErr(stderr);
            // Removes only the appenders missing from the snapshot, so the logger's earlier setup
            // stays.
            for (Object a : Collections.list(log.getAllAppenders())) {
                if (!appenders.contains(a)) {
                    log.removeAppender((Appender) a);
                }
            }
            if (window != null) {
                window.dispose();
            }
            // Deletes the tree that X-D left in the relative work directory.
            delete(work);
            work.getParentFile().delete(); // only when empty
        }
    }

    /**
     * Returns the first button with the exact label, or null if there is none, in which case click
     * fails.
     */
    private static AbstractButton button(List<Component> parts, String text) {
        for (Component c : parts) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
        }
        return null;
    }

    /**
     * Waits until the event thread has run the click and its listeners.
     */
    private static void click(AbstractButton button) throws Exception {
        SwingUtilities.invokeAndWait(() -> button.doClick());
    }

    /**
     * Recursive delete; listFiles gives null for a plain file or a missing path, so the recursion
     * stops there.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
