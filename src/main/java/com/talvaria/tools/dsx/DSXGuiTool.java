/*
 * Swing window for converting PD DSX files to directories of generated XML and back, and for
 * inspecting those XML files. The first tab lists the .dsx files of one input directory; D-X
 * disassembles the selected file on a background thread. The second tab shows the generated XML
 * directory tree; X-D assembles the selected directory on the event thread, and a right-click
 * popup offers cross-reference and name/key lookups. All text output ends up in one console area:
 * main redirects System.out, System.err and the log4j logger into ConsoleWriter's buffer, which a
 * daemon thread drains every two seconds. createLogFile opens a log file before each conversion;
 * console text reaches that file when the console grows past 10000 characters or when Save Log
 * writes and closes it.
 */
package com.talvaria.tools.dsx;

import com.datasweep.compatibility.client.ClassUtility;
import com.datasweep.compatibility.dsx.ObjectReferenceMappings;
import com.datasweep.plantops.common.utility.DataTypeMapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.RepaintManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.jdom.Document;

/**
 * One instance handles every control it builds: buttons and popup items go to actionPerformed,
 * which dispatches on the event source, and tab switches go to stateChanged.
 */
public class DSXGuiTool
        extends JFrame
        implements ActionListener, ChangeListener {
    /**
     * Directory scanned, one level deep, for the .dsx files of the first tab.
     */
    private String dsxInDirAbsPath;
    /**
     * Passed to the assembler as its output directory; createLogFile also opens its log files
     * here.
     */
    private String dsxOutDirAbsPath;
    /**
     * Root of the generated XML tree: doDisassemble passes it to the disassembler, and the second
     * tab lists it.
     */
    private String xmlDirAbsPath;

    private JTree dsxInTree;
    private JTree xmlDirTree;
    private JTabbedPane treeTabs;
    private JTextArea console;
    /**
     * Text appended here builds up across double-clicks; only the Clear button empties it.
     */
    private JTextArea fileContentTA;

    private JButton dsxToXMLBt;
    private JButton xmlToDsxBt;
    private JButton clearConsoleBt;
    private JButton refreshTreeBt;
    private JButton classUtilityBt;
    private JButton ormBt;
    private JButton testBt;
    private JButton copyRowsBt;
    private JButton saveLogBt;
    /**
     * Its trimmed text is handed to the assembler as the build number; buildView fills in a
     * default.
     */
    private JTextField buildNumberTf;
    /**
     * Shared input for ClassUtility, ObjRefMap, Test and Set Site-Number; each reads it when its
     * action fires.
     */
    private JTextField inputTf;

    private ConsoleWriter consoleWriter;

    /**
     * Items of this popup start disabled; TreeMouseAdapter enables the subset that fits the
     * right-clicked node.
     */
    private javax.swing.JPopupMenu xmlDirTreePopup;
    private javax.swing.JMenuItem setSiteNumItem;
    private JMenuItem refRuleItem;
    private JMenuItem referrersToTypeItem;
    private JMenuItem referrersToThisObjItem;
    private javax.swing.JMenuItem keyToNameItem;
    private JMenuItem nameToKeyItem;
    /**
     * Its state is the last argument of the assembler call in actionPerformed.
     */
    private javax.swing.JCheckBox ignoreErrorCheckbox;
    private JLabel nameKeyTableLb;
    private JTable nameKeyTable;
    /**
     * Column headers passed again each time loadNameKeyProperties replaces the table data.
     */
    private Object[] nameKeyColumns = {"Unique Name", "DB Key"};

    /**
     * The ConsoleWriter thread starts here, before main redirects System.out and System.err, so
     * until then each two-second pass finds an empty buffer and appends nothing.
     */
    public DSXGuiTool(String dsxInDirAbsPath, String dsxOutDirAbsPath, String xmlDirAbsPath) {
        super("DSX Tools");
        this.dsxInDirAbsPath = dsxInDirAbsPath;
        this.dsxOutDirAbsPath = dsxOutDirAbsPath;
        this.xmlDirAbsPath = xmlDirAbsPath;
        buildView();
        buildXMLDirTreePopup();
        consoleWriter = new ConsoleWriter();
        consoleWriter.start();
    }

    /**
     * Each item reports to actionPerformed; they stay disabled until a right-click on a matching
     * node enables them.
     */
    private void buildXMLDirTreePopup() {
        nameToKeyItem = new JMenuItem("Name-To-Key");
        nameToKeyItem.addActionListener(this);
        nameToKeyItem.setEnabled(false);

        keyToNameItem = new JMenuItem("Key-To-Name");
        keyToNameItem.addActionListener(this);
        keyToNameItem.setEnabled(false);

        setSiteNumItem = new JMenuItem("Set Site-Number");
        setSiteNumItem.addActionListener(this);
        setSiteNumItem.setEnabled(false);

        refRuleItem = new JMenuItem("Reference Rule");
        refRuleItem.addActionListener(this);
        refRuleItem.setEnabled(false);

        referrersToTypeItem = new JMenuItem("Referrers to Type");
        referrersToTypeItem.addActionListener(this);
        referrersToTypeItem.setEnabled(false);

        referrersToThisObjItem = new JMenuItem("Referrers to This Obj");
        referrersToThisObjItem.addActionListener(this);
        referrersToThisObjItem.setEnabled(false);

        xmlDirTreePopup = new JPopupMenu();
        xmlDirTreePopup.add(keyToNameItem);
        xmlDirTreePopup.add(nameToKeyItem);
        xmlDirTreePopup.addSeparator();
        xmlDirTreePopup.add(setSiteNumItem);
        xmlDirTreePopup.add(refRuleItem);
        xmlDirTreePopup.addSeparator();
        xmlDirTreePopup.add(referrersToTypeItem);
        xmlDirTreePopup.add(referrersToThisObjItem);
    }

    private void buildView() {
        getContentPane().setLayout(new BorderLayout(0, 2));
        try {
            // Set before any component is created, so every widget built below uses the system
            // look and feel; a failure only prints a message.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception exc) {
            System.out.println("Error loading L&F: " + exc);
        }

        RepaintManager repaintManager = RepaintManager.currentManager(this);
        // Double buffering is switched on only when it is off, with the back buffer capped at 1280
        // by 1024 pixels.
        if (!repaintManager.isDoubleBufferingEnabled()) {
            repaintManager.setDoubleBufferingEnabled(true);
            repaintManager.setDoubleBufferMaximumSize(new java.awt.Dimension(1280, 1024));
        }

        //DSX Input tree
        // An empty model: JTree() holds a sample model of String nodes, which the File renderer
        // set below cannot render.
        dsxInTree = new JTree(new DefaultTreeModel(null));
        dsxInTree.setRootVisible(true);
        dsxInTree.setShowsRootHandles(true);
        dsxInTree.setScrollsOnExpand(true);
        dsxInTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        dsxInTree.setCellRenderer(new FileTreeCellRenderer());
        File dsxInDir = new File(dsxInDirAbsPath);
        // Only an existing directory gets a model; otherwise the tree keeps the empty model and
        // shows nothing. With asksAllowsChildren true, the file nodes created without children
        // allowed are drawn as leaves.
        if (dsxInDir.isDirectory()) {
            DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(dsxInDir);
            DefaultTreeModel treeModel = new DefaultTreeModel(rootNode, true);
            dsxInTree.setModel(treeModel);
            populateDsxInTree(treeModel);
            dsxInTree.setSelectionRow(0);
        }
        JScrollPane dsxInTreeScroller = new JScrollPane(dsxInTree);

        //XML dir tree
        xmlDirTree = new JTree(new DefaultTreeModel(null));
        xmlDirTree.setRootVisible(true);
        xmlDirTree.setShowsRootHandles(true);
        xmlDirTree.setScrollsOnExpand(true);
        xmlDirTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        xmlDirTree.setCellRenderer(new FileTreeCellRenderer());
        // Only the XML tree gets the mouse adapter, so double-click viewing and the popup exist on
        // the second tab only.
        xmlDirTree.addMouseListener(new TreeMouseAdapter());
        loadXMLTree();
        JScrollPane xmlDirTreeScroller = new JScrollPane(xmlDirTree);

        treeTabs = new JTabbedPane();
        treeTabs.addTab("PD DSX", null, dsxInTreeScroller, dsxInDirAbsPath);
        treeTabs.addTab("Gen XML", null, xmlDirTreeScroller, xmlDirAbsPath);
        treeTabs.setSelectedIndex(0);
        // The listener is added after tab 0 is selected, so stateChanged does not run for that
        // choice; the initial button states are set by hand below to match it.
        treeTabs.addChangeListener(this);

        fileContentTA = new JTextArea();
        fileContentTA.setEditable(false);
        fileContentTA.setLineWrap(false);
        fileContentTA.setMargin(new java.awt.Insets(0, 4, 0, 2));

        console = new JTextArea();
        console.setEditable(false);
        console.setLineWrap(true);
        console.setWrapStyleWord(true);
        console.setMargin(new java.awt.Insets(0, 4, 0, 2));

        refreshTreeBt = new JButton("Refresh");
        refreshTreeBt.addActionListener(this);

        dsxToXMLBt = new JButton("D-X");
        dsxToXMLBt.setToolTipText("DSX-XML");
        dsxToXMLBt.addActionListener(this);

        xmlToDsxBt = new JButton("X-D");
        xmlToDsxBt.setToolTipText("XML-DSX");
        // Off because the first tab is selected at start; stateChanged switches it on when the
        // second tab is chosen.
        xmlToDsxBt.setEnabled(false);
        xmlToDsxBt.addActionListener(this);

        copyRowsBt = new JButton("Copy");
        copyRowsBt.addActionListener(this);

        // Default build number text, which the user may overwrite before pressing X-D.
        buildNumberTf = new JTextField("100467");

        clearConsoleBt = new JButton("Clear");
        clearConsoleBt.setToolTipText("Clear Console");
        clearConsoleBt.addActionListener(this);

        saveLogBt = new JButton("Save Log");
        saveLogBt.setToolTipText("Save and Close Log File");
        saveLogBt.addActionListener(this);

        inputTf = new JTextField();

        classUtilityBt = new JButton("ClassUtility");
        classUtilityBt.setToolTipText("com.datasweep.compatibility.client.ClassUtility.toClass(short)");
        classUtilityBt.addActionListener(this);

        ormBt = new JButton("ObjRefMap");
        ormBt.setToolTipText("com.datasweep.compatibility.dsx.ObjectReferenceMappings.objectTypeToClass(short)");
        ormBt.addActionListener(this);

        testBt = new JButton("Test");
        testBt.addActionListener(this);

        ignoreErrorCheckbox = new javax.swing.JCheckBox("Ignore Error");

        JPanel headPn = new JPanel(new FlowLayout(FlowLayout.LEFT));
        headPn.add(refreshTreeBt);
        headPn.add(dsxToXMLBt);
        headPn.add(xmlToDsxBt);
        headPn.add(new JLabel("Build #:"));
        headPn.add(buildNumberTf);
        headPn.add(clearConsoleBt);
        headPn.add(saveLogBt);
        headPn.add(new JLabel("Input:"));
        headPn.add(inputTf);
        headPn.add(classUtilityBt);
        headPn.add(ormBt);
        headPn.add(testBt);
        headPn.add(copyRowsBt);
        headPn.add(ignoreErrorCheckbox);

        nameKeyTableLb = new JLabel("Unique Name - Key Map");
        // Cells are read-only: rows can be selected and copied with the Copy button but not
        // edited.
        nameKeyTable = new JTable(new DefaultTableModel() {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        // The model has no columns yet; headers appear once loadNameKeyProperties sets data with
        // nameKeyColumns.
        nameKeyTable.createDefaultColumnsFromModel();
        nameKeyTable.getTableHeader().setReorderingAllowed(false);
        nameKeyTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        JPanel labelTablePn = new JPanel(new BorderLayout());
        labelTablePn.add(nameKeyTableLb, BorderLayout.NORTH);
        labelTablePn.add(new JScrollPane(nameKeyTable), BorderLayout.CENTER);

        // The trees sit above the name/key table, divider at 600 pixels; on the right, file
        // content sits above the console at 400 pixels; the two halves split at 240 pixels.
        JSplitPane leftSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        leftSplitPane.setOneTouchExpandable(true);
        leftSplitPane.setDividerLocation(600);
        leftSplitPane.setTopComponent(treeTabs);
        leftSplitPane.setBottomComponent(labelTablePn);

        JSplitPane rightSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        rightSplitPane.setOneTouchExpandable(true);
        rightSplitPane.setDividerLocation(400);
        rightSplitPane.setTopComponent(new JScrollPane(fileContentTA));
        rightSplitPane.setBottomComponent(new JScrollPane(console));

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setDividerLocation(240);
        splitPane.setLeftComponent(leftSplitPane);
        splitPane.setRightComponent(rightSplitPane);

        getContentPane().add(headPn, BorderLayout.NORTH);
        getContentPane().add(splitPane, BorderLayout.CENTER);

        // The ConsoleWriter thread is a daemon, so it alone does not keep the JVM running after
        // the window is disposed.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Builds a fresh model on every call, which is how Refresh rebuilds the second tab. If the
     * path is not a directory, the tree keeps whatever model it had.
     */
    private void loadXMLTree() {
        File xmlDir = new File(xmlDirAbsPath);
        if (xmlDir.isDirectory()) {
            DefaultMutableTreeNode xmlDirRootNode = new DefaultMutableTreeNode(xmlDir);
            DefaultTreeModel xmlDirTreeModel = new DefaultTreeModel(xmlDirRootNode, true);
            xmlDirTree.setModel(xmlDirTreeModel);
            // listFiles gives null when the directory cannot be read; the null and empty checks
            // then leave just the root node.
            File[] subDirs = xmlDir.listFiles();
            if (subDirs != null && subDirs.length > 0) {
                populateXmlDirTree(xmlDirTreeModel, xmlDirRootNode, subDirs);
            }
            xmlDirTree.setSelectionRow(0);
        }
    }

    /**
     * Fills a single level: each .dsx file becomes a node that allows no children, placed under
     * the root in the order getDsxFiles returns them.
     */
    private void populateDsxInTree(DefaultTreeModel model) {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) model.getRoot();
        // The files shown so far are removed first, so Refresh lists each file once.
        rootNode.removeAllChildren();
        // removeAllChildren on the node fires no model events, so reload tells the tree its
        // children changed; insertNodeInto then fires one insert event per file.
        model.reload();
        ArrayList dsxFileList = getDsxFiles((File) rootNode.getUserObject());
        for (int cc = 0; cc < dsxFileList.size(); cc++) {
            Object aDsxFile = dsxFileList.get(cc);
            DefaultMutableTreeNode fileNode = new DefaultMutableTreeNode(aDsxFile, false);
            model.insertNodeInto(fileNode, rootNode, cc);
        }
    }

    /**
     * Depth-first recursion that appends each node at the end, so siblings keep listFiles order.
     * Directories allow children, so an empty directory still shows as a folder. For example,
     * plant_DSX/Application/a.xml becomes root, then plant_DSX, then Application, then a.xml.
     */
    private void populateXmlDirTree(DefaultTreeModel model, DefaultMutableTreeNode parentNode, File[] children) {
        for (int cc = 0; cc < children.length; cc++) {
            File aChild = children[cc];
            DefaultMutableTreeNode aNode = new DefaultMutableTreeNode(aChild, aChild.isDirectory());
            model.insertNodeInto(aNode, parentNode, parentNode.getChildCount());
            if (aChild.isDirectory()) {
                File[] grandChildren = aChild.listFiles();
                populateXmlDirTree(model, aNode, grandChildren);
            }
        }
    }

    /**
     * The suffix match ignores case: "Plant.DSX" and "plant.dsx" pass, "plant.dsx.bak" does not.
     * Subdirectories are not searched.
     */
    private ArrayList getDsxFiles(File directory) {
        ArrayList dsxFiles = new ArrayList();
        File[] files = directory.listFiles();
        for (int ff = 0; ff < files.length; ff++) {
            if (files[ff].getName().toLowerCase().endsWith(".dsx")) {
                dsxFiles.add(files[ff]);
            }
        }
        return dsxFiles;
    }

    /**
     * Exactly one conversion button is usable at a time: tab 0 enables D-X and tab 1 enables X-D.
     */
    public void stateChanged(ChangeEvent evt) {
        int selIndex = treeTabs.getSelectedIndex();
        dsxToXMLBt.setEnabled(selIndex == 0);
        xmlToDsxBt.setEnabled(selIndex == 1);
    }

    /**
     * Runs off the event thread so the window stays responsive. actionPerformed disables D-X
     * before calling this, and the finally block turns it back on whether disassembly succeeds or
     * throws.
     */
    private void doDisassemble(final File dsxFile, final String xmlDirAbsPath) {
        Thread disassemblerThread = new Thread() {
            public void run() {
                try {
                    // The returned record is saved as unique_name_key.properties inside the
                    // generated directory; doKeyToName, doNameToKey and the double-click table
                    // view read that file later.
                    Properties record =
                            DSXDisassembler.disassembleDsxFile(dsxFile.getAbsolutePath(), xmlDirAbsPath, true);
                    // For "plant.dsx" this gives "plant_DSX", the directory the disassembler has
                    // written into.
                    String propAbsPath = xmlDirAbsPath + Helper.FILE_SEP +
                            dsxFile.getName().replaceAll("\\.dsx", "_DSX") +
                            Helper.FILE_SEP +
                            "unique_name_key.properties";
                    log.info("Saving Name-Key Properties " + propAbsPath);
                    FileOutputStream propFOS = new FileOutputStream(propAbsPath);
                    // Properties.store writes the entries with a comment line made from the source
                    // path plus " record.".
                    record.store(propFOS, dsxFile.getAbsolutePath() + " record." );
                    propFOS.close();
                    log.info("\r\n========= DSXDisassembler " + dsxFile.getAbsolutePath() + " DONE ==========\r\n");

                } catch (Exception any) {
                    // Errors go to the logger, which main routes into the captured stream, so they
                    // show in the console on the next ConsoleWriter pass.
                    log.error("doDisassemble " + dsxFile.getAbsolutePath(), any);
                } finally {
                    dsxToXMLBt.setEnabled(true);
                }
            }
        };
        disassemblerThread.start();
    }

    /**
     * Several branches end with consoleWriter.output() so that captured System.out text shows at
     * once instead of on the next two-second pass.
     */
    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        DefaultMutableTreeNode selNode = null;
        if (src.equals(dsxToXMLBt)) {
            // A selection must exist; buildView and Refresh select row 0. The root is skipped
            // because it holds the directory, not a .dsx file.
            selNode = (DefaultMutableTreeNode) dsxInTree.getSelectionPath().getLastPathComponent();
            if (!selNode.isRoot()) {
                try {
                    File dsxFile = (File) selNode.getUserObject();
                    // replaceAll swaps every "dsx" substring, so "plant.dsx" gives the log name
                    // "d_plant.log".
                    createLogFile("d_" + dsxFile.getName().replaceAll("dsx", "log"));
                    dsxToXMLBt.setEnabled(false);
                    doDisassemble(dsxFile, xmlDirAbsPath);
                } catch (Exception any) {
                    console.append("\r\n========= DSXDisassembler error ==========\r\n");
                    any.printStackTrace();
                }
            }
        } else if (src.equals(xmlToDsxBt)) {
            // Assembly runs on the event thread, so the window does not repaint until it returns.
            // The log name comes from the selected node: directory "plant_DSX" gives
            // "a_plant_DSX.log".
            xmlToDsxBt.setEnabled(false);
            selNode = (DefaultMutableTreeNode) xmlDirTree.getSelectionPath().getLastPathComponent();
            if (!selNode.isRoot()) {
                try {
                    createLogFile("a_" + ((File) selNode.getUserObject()).getName() + ".log");
                    String buildNumber = buildNumberTf.getText().trim();
                    DSXAssembler.assembleDsxFile(((File) selNode.getUserObject()).getAbsolutePath(),
                                                 dsxOutDirAbsPath,
                                                 "c:\\temp",
                                                 buildNumber, false, ignoreErrorCheckbox.isSelected());
                } catch (Exception any) {
                    console.append("\r\n========= DSXAssembler error ==========");
                    any.printStackTrace();
                }
            }
            xmlToDsxBt.setEnabled(true);
        } else if (src.equals(clearConsoleBt)) {
            // Empties both text areas but leaves any open log file open; text cleared here never
            // reaches the log.
            console.setText("");
            fileContentTA.setText("");
        } else if (src.equals(saveLogBt)) {
            // Writes the console text to the current log file, closes it and clears the console.
            consoleWriter.saveCloseLogFile();
        } else if (src.equals(refreshTreeBt)) {
            if (treeTabs.getSelectedIndex() == 0) {
                // The old children are removed and the files inserted again; the selection
                // resets to the root, as on the other tab.
                populateDsxInTree((DefaultTreeModel) dsxInTree.getModel());
                dsxInTree.setSelectionRow(0);
            } else {
                // This builds a new model, so the selection resets to the root.
                loadXMLTree();
            }
        } else if (src.equals(classUtilityBt)) {
            String inputStr = inputTf.getText();
            if (inputStr != null && inputStr.trim().length() > 0) {
                console.append("\r\n-----------------------------");
                try {
                    // The number goes from int to short, so values outside the short range wrap,
                    // e.g. 65537 becomes 1. Non-numeric input throws, and the catch prints the
                    // stack trace.
                    int typeInt = Integer.parseInt(inputStr);
                    String className = XRefAnalyzer.classUtilityToClass((short) typeInt);
                    // A null class name means the lookup found no class for that type number.
                    if (className != null) {
                        console.append("\n" + ClassUtility.class.getName() + " returns: " + inputStr + "=" + className);
                    } else {
                        console.append("\n Invalid object type number.");
                    }
                } catch (Exception any) {
                    console.append(exceptionToString(any));
                }
            }
        } else if (src.equals(ormBt)) {
            String inputStr = inputTf.getText();
            if (inputStr != null && inputStr.trim().length() > 0) {
                console.append("\r\n----------------------------");
                console.append("\r\n" + ObjectReferenceMappings.class.getName() + ".objectTypeToClass for " + inputStr);
                try {
                    int typeInt = Integer.parseInt(inputStr);
                    // Numeric text is looked up directly; any exception, including a null result,
                    // is printed as a stack trace.
                    console.append(" returns: " + ObjectReferenceMappings.objectTypeToClass((short) typeInt).toString());
                } catch (Exception any) {
                    console.append(exceptionToString(any));
                }
            } else {
                // With no input, the console is cleared and filled with the full mapping listing
                // from XRefAnalyzer.
                console.setText("");
                console.append("\r\n------------------------");
                StringBuffer content = XRefAnalyzer.printObjRefMapping();
                console.append("\r\n" + content.toString());
            }
        } else if (src.equals(testBt)) {
            String inputStr = inputTf.getText();
            if (inputStr != null && inputStr.trim().length() > 0) {
                console.append("\r\n----------------------------");
                // Shows the input next to the output of Helper.camelStringToName; with no input,
                // it prints the mapping listing instead.
                console.append("\r\n" + inputStr + " => " + Helper.camelStringToName(inputStr));
            } else {
                console.append(XRefAnalyzer.printObjRefMapping().toString());
            }
            consoleWriter.output();
        } else if (src.equals(setSiteNumItem)) {
            String inputStr = inputTf.getText();
            if (inputStr != null && inputStr.trim().length() > 0) {
                // This item is enabled only after a right-click on a *_DSX directory, so the
                // selected node is that directory.
                selNode = (DefaultMutableTreeNode) xmlDirTree.getSelectionPath().getLastPathComponent();
                File selFile = (File) selNode.getUserObject();
                String xmlStructureAbsPath = selFile.getAbsolutePath();
                console.append("\r\n----------------------");
                try {
                    XRefAnalyzer.setSiteNumber(xmlStructureAbsPath, inputStr);
                } catch (Exception any) {
                    console.append(exceptionToString(any));
                }
                consoleWriter.output();
            }
        } else if (src.equals(refRuleItem)) {
            selNode = (DefaultMutableTreeNode) xmlDirTree.getSelectionPath().getLastPathComponent();
            File selFile = (File) selNode.getUserObject();
            // For an XML file, the name of the type directory holding it is used; for a directory,
            // its own name. Both .../plant_DSX/Application/a.xml and .../plant_DSX/Application
            // give "Application".
            String subDirNameAsClassName = selFile.isFile() ? selFile.getParentFile().getName() : selFile.getName();
            console.append("\r\n----------------------");
            XRefAnalyzer.showCrossReferenceRule(subDirNameAsClassName);
            consoleWriter.output();
        } else if (src.equals(referrersToTypeItem)) {
            selNode = (DefaultMutableTreeNode) xmlDirTree.getSelectionPath().getLastPathComponent();
            console.append("\r\n----------------------");
            // This item is enabled only for type directories, so the node holds one here.
            findReferrersToThisType((File) selNode.getUserObject());
            consoleWriter.output();
        } else if (src.equals(referrersToThisObjItem)) {
            selNode = (DefaultMutableTreeNode) xmlDirTree.getSelectionPath().getLastPathComponent();
            File selFile = (File) selNode.getUserObject();
            try {
                // Cross references are looked up for the type directory holding the chosen XML
                // file; a null result prints nothing before the flush.
                ObjectReferenceMappings.CrossReference[] xRefs = XRefAnalyzer.getCrossRefForDirType(selFile.getParentFile());
                if (xRefs != null) {
                    console.append("----------------------");
                    XRefAnalyzer.findReferrersToThisObject(selFile, xRefs);
                }

            } catch (Exception any) {
                console.append(exceptionToString(any));
            }
            consoleWriter.output();
        } else if (src.equals(keyToNameItem)) {
            selNode = (DefaultMutableTreeNode) xmlDirTree.getSelectionPath().getLastPathComponent();
            File selFile = (File) selNode.getUserObject();
            doKeyToName(selFile);
            consoleWriter.output();
        } else if (src.equals(nameToKeyItem)) {
            selNode = (DefaultMutableTreeNode) xmlDirTree.getSelectionPath().getLastPathComponent();
            File selFile = (File) selNode.getUserObject();
            doNameToKey(selFile);
            consoleWriter.output();
        } else if (src.equals(copyRowsBt)) {
            console.setText("");
            // The console is cleared first so it holds only the copied rows. Rows are numbered
            // from 1 in selection order: name N with key K appends "1", a tab, then "N=K".
            int[] selRows = nameKeyTable.getSelectedRows();
            String row;
            for (int rr = 0; rr < selRows.length; rr++) {
                row = "\r\n" + (rr + 1) + "\t" + nameKeyTable.getValueAt(selRows[rr], 0).toString() + "=" +
                        nameKeyTable.getValueAt(selRows[rr], 1).toString();
                console.append(row);
            }
            consoleWriter.output();
        }
    }

    /**
     * The name/key file sits two levels above the XML file: for plant_DSX/Application/a.xml it is
     * plant_DSX/unique_name_key.properties, the file doDisassemble writes. Application files are
     * rewritten in place as UTF-8 from the analyzer's document; UDADefinition files go to
     * UDAAnalyzer. Files in other directories are left as they are. A missing properties file
     * lands in the catch, and its trace goes to the console.
     */
    private void doKeyToName(File selFile) {
        try {
            Properties uniqueNameToDBKey =
                    loadUniqueNameProperty(new File(selFile.getParentFile().getParentFile(), "unique_name_key.properties"));
            if (selFile.getParentFile().getName().equals("Application")) {
                ApplicationAnalyzer appAnalyzer = new ApplicationAnalyzer(uniqueNameToDBKey);
                Document appJDOMDoc = appAnalyzer.keyToName_AppFile(selFile);
                XML_Handler.saveJDOMDoc(selFile.getAbsolutePath(), appJDOMDoc, "UTF-8");
            } else if (selFile.getParentFile().getName().equals("UDADefinition")) {
                UDAAnalyzer udaAnalyzer = new UDAAnalyzer(uniqueNameToDBKey);
                udaAnalyzer.keyToName_UDA_Owner(selFile);
            }
        } catch (Exception any) {
            console.append(exceptionToString(any));
        }
    }

    /**
     * Properties.load reads the stream as ISO 8859-1 key=value text; the caller's catch handles a
     * missing file.
     */
    private static Properties loadUniqueNameProperty(File propFile) throws Exception {
        Properties uniqueNameToDBKey = new Properties();
        FileInputStream propFIS = new FileInputStream(propFile);
        uniqueNameToDBKey.load(propFIS);
        propFIS.close();
        return uniqueNameToDBKey;
    }

    /**
     * Same steps as doKeyToName, calling the name-to-key methods of the same analyzers.
     */
    private void doNameToKey(File selFile) {
        try {
            Properties uniqueNameToDBKey =
                    loadUniqueNameProperty(new File(selFile.getParentFile().getParentFile(), "unique_name_key.properties"));
            if (selFile.getParentFile().getName().equals("Application")) {
                ApplicationAnalyzer appAnalyzer = new ApplicationAnalyzer(uniqueNameToDBKey);
                Document appJDOMDoc = appAnalyzer.nameToKey_AppFile(selFile);
                XML_Handler.saveJDOMDoc(selFile.getAbsolutePath(), appJDOMDoc, "UTF-8");
            } else if (selFile.getParentFile().getName().equals("UDADefinition")) {
                UDAAnalyzer udaAnalyzer = new UDAAnalyzer(uniqueNameToDBKey);
                udaAnalyzer.nameToKey_On_UDA_Owner(selFile);
            }
        } catch (Exception any) {
            console.append(exceptionToString(any));
        }
    }

    /**
     * Lists files of other types that refer to the selected type directory. The directory name is
     * turned into a class name and then into an object type number. XRefAnalyzer supplies, for
     * each referrer type, the field names that may hold the reference; each file in the referrer's
     * sibling directory is tested against them, and matches are printed.
     */
    private void findReferrersToThisType(File referreeDir) {
        try {
            String referreeClassName = XRefAnalyzer.toIClassTypes_Name(referreeDir.getName());
            short objType = DataTypeMapper.getObjectTypeByClassName(referreeClassName);
            console.append("\r\n----------------------");
            console.append("\r\n" + referreeClassName + " IObjectTypes = " + objType + " referenced by: ");

            HashMap xRefMap = XRefAnalyzer.getXRefFields(objType);
            Set xRefKeySet = xRefMap.keySet();
            Iterator iterator = xRefKeySet.iterator();
            while (iterator.hasNext()) {
                Short shortObjType = (Short) iterator.next();
                String[] refFields = (String[]) xRefMap.get(shortObjType);
                // A referrer type with no field names is skipped, and its separator is skipped
                // too.
                if (refFields == null) {
                    continue;
                }
                String referrerClassName = XRefAnalyzer.classUtilityToClass(shortObjType.shortValue());
                // The simple class name names a sibling directory: referrer class a.b.Foo maps to
                // a directory Foo next to the selected one. A type with no such directory prints
                // only the separator.
                String referrerDirName = referrerClassName.substring(referrerClassName.lastIndexOf('.') + 1);
                File referrerDir = new File(referreeDir.getParentFile(), referrerDirName);
                if (referrerDir.isDirectory()) {
                    console.append(
                            "\r\n" + referrerClassName + " referrerDirName " + referrerDirName);
                    File[] referrerFiles = referrerDir.listFiles();
                    for (int ff = 0; ff < referrerFiles.length; ff++) {
                        // A non-null document means the file refers through one of refFields; its
                        // XML is printed between separators.
                        Document doc = XMLHelper.findReferrerDocument(referrerFiles[ff], refFields);
                        if (doc != null) {
                            console.append("\r\n" + XMLHelper.xmlToString(doc) + "\r\n----------");
                        }
                        // Flushes captured text after each file, and Thread.yield gives other
                        // threads a turn during a long scan.
                        consoleWriter.output();
                        Thread.yield();
                    }
                }
                consoleWriter.output();
                console.append("\r\n----------------------");
            }
        } catch (Exception any) {
            console.append(exceptionToString(any));
        }
    }

    /**
     * The label takes the name of the directory holding the file, e.g. plant_DSX. Keys are sorted
     * by Arrays.sort in their natural String order, and each row pairs a name with its key.
     * setDataVector replaces all rows and recreates the two columns.
     */
    private void loadNameKeyProperties(File propFile) {
        try {
            nameKeyTableLb.setText(propFile.getParentFile().getName());
            FileInputStream propFIS = new FileInputStream(propFile);
            Properties prop = new Properties();
            prop.load(propFIS);
            propFIS.close();
            Object[] uniqueNames = prop.keySet().toArray();
            java.util.Arrays.sort(uniqueNames);
            Object[][] rows = new Object[uniqueNames.length][2];
            for (int rr = 0; rr < uniqueNames.length; rr++) {
                rows[rr][0] = uniqueNames[rr];
                rows[rr][1] = prop.get(uniqueNames[rr]);
            }
            ((DefaultTableModel) nameKeyTable.getModel()).setDataVector(rows, nameKeyColumns);
        } catch (Exception any) {
            console.append("\n" + exceptionToString(any));
        }
    }

    /**
     * Static, so it is shared by all calls: names from earlier printObjectCovered calls stay in it
     * and the counts build up.
     */
    private static ArrayList nameList = new ArrayList();

    /**
     * Collects the distinct directory names one level inside each *_DSX directory and prints their
     * count and sorted list to System.out. If A_DSX holds Application and UDADefinition and B_DSX
     * holds Application, it prints "Cover 2 objects." and then both names.
     */
    private static void printObjectCovered(String xmlDirAbsPath) {
        File xmlRootDir = new File(xmlDirAbsPath);
        File[] subDirs = xmlRootDir.listFiles(); // the *_DSX directories
        if (subDirs != null && subDirs.length > 0) {
            for (int dd = 0; dd < subDirs.length; dd++) {
                File dir_DSX = subDirs[dd];
                File[] xmlDirs = dir_DSX.listFiles();
                String name;
                for (int nn = 0; nn < xmlDirs.length; nn++) {
                    File anXMLDir = xmlDirs[nn];
                    // Only subdirectories count; files such as the properties file are skipped.
                    if (anXMLDir.isDirectory()) {
                        name = anXMLDir.getName();
                        if (!nameList.contains(name)) {
                            nameList.add(name);
                        }
                    }
                }
            }
        }
        System.out.println("Cover " + nameList.size() + " objects.");
        Object[] sortedNames = nameList.toArray();
        java.util.Arrays.sort(sortedNames);
        for (int nn = 0; nn < sortedNames.length; nn++) {
            System.out.println(sortedNames[nn].toString());
        }
    }

    /**
     * Renders the full stack trace as text, prefixed with a newline so it starts on a fresh
     * console line.
     */
    public static String exceptionToString(Exception exception) {
        StringWriter buffer = new StringWriter();
        PrintWriter writer = new PrintWriter(buffer);
        exception.printStackTrace(writer);
        return "\n" + buffer.toString();
    }

    /**
     * Log file written by ConsoleWriter and replaced by createLogFile; null means no log is open,
     * and console text dropped by output() is then lost.
     */
    private RandomAccessFile dsxGuiLogFile;

    /**
     * Closes any earlier log before opening the new one, so only one log file is open at a time.
     * An existing file is emptied first.
     */
    private void createLogFile(String name) {
        try {
            if (dsxGuiLogFile != null) {
                dsxGuiLogFile.close();
            }
            // The name is joined to the output directory with "/", e.g. .../out/d_plant.log; "rw"
            // mode creates the file if it is absent.
            dsxGuiLogFile = new RandomAccessFile(dsxOutDirAbsPath + "/" + name, "rw");
            dsxGuiLogFile.setLength(0);
        } catch (Exception any) {
            any.printStackTrace();
        }
    }

    /**
     * Named logger used by doDisassemble; main sets it to INFO and attaches a console appender.
     */
    public static Logger log = Logger.getLogger("DSXTool");

    public static void main(String[] args) {
        // Exactly three arguments are needed: DSX input directory, output directory, XML
        // directory. Any other count prints the usage line instead.
        if (args.length == 3) {
            log.setLevel(Level.INFO);
            DSXGuiTool mainView = new DSXGuiTool(args[0], args[1], args[2]);
            mainView.setSize(1024, 800);
            mainView.setLocation(100, 50);
            mainView.setVisible(true);
            //Redirect console and log4j message
            System.setOut(mainView.consoleWriter.ps);
            SimpleLayout layout = new SimpleLayout();
            // The appender is built after System.setOut, and ConsoleAppender takes System.out when
            // constructed, so log messages go into the ConsoleWriter buffer; System.err is
            // redirected there too.
            ConsoleAppender appender = new ConsoleAppender(layout);
            log.addAppender(appender);
            System.setErr(mainView.consoleWriter.ps);
        } else {
            System.out.println(
                    "java -cp dsxtool.jar;ProductionCentreClient.jar;[addon jars] com.talvaria.tools.dsx.DSXGuiTool <Directory contains PD dsx files> <Dir to store assembled dsx files> <Directory contains xml structure directories>");
        }
    }

    /**
     * Draws every node as the name of the File it holds, using one label that is reconfigured for
     * each cell.
     */
    class FileTreeCellRenderer
            implements TreeCellRenderer {
        private JLabel treeNodeLabel;

        private FileTreeCellRenderer() {
            treeNodeLabel = new JLabel("", JLabel.LEFT);
            treeNodeLabel.setOpaque(true);
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                      boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // Selected rows are white on blue; others take the tree's own colors.
            if (selected) {
                treeNodeLabel.setForeground(Color.white);
                treeNodeLabel.setBackground(Color.blue);
            } else {
                treeNodeLabel.setBackground(tree.getBackground());
                treeNodeLabel.setForeground(tree.getForeground());
            }

            if (value instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                Object userObj = node.getUserObject();
                // Each DefaultMutableTreeNode in these trees holds a File, so only the last path
                // element shows, e.g. just "plant_DSX" for a full path.
                treeNodeLabel.setText(((File) userObj).getName());
            } else {
                // Fallback for values that are not tree nodes: their toString text with no icon.
                treeNodeLabel.setIcon(null);
                treeNodeLabel.setText(value.toString());
            }

            return treeNodeLabel;
        }
    }

    /**
     * Daemon thread that moves text from the captured stream into the console. main points
     * System.out and System.err at ps; output() drains bos into the console area and spills large
     * console contents into the log file. Its two synchronized methods share this object's lock,
     * so a save and a flush never interleave.
     */
    class ConsoleWriter
            extends Thread {
        private PrintStream ps;
        private ByteArrayOutputStream bos;

        public ConsoleWriter() {
            super("ConsoleWriter");
            // As a daemon, this thread does not keep the JVM running once other threads end.
            this.setDaemon(true);
            bos = new ByteArrayOutputStream();
            ps = new PrintStream(bos);
        }

        /**
         * writeBytes keeps only the low byte of each char. The file is then closed and set to
         * null, and the console is cleared whether or not a log was open.
         */
        public synchronized void saveCloseLogFile() {
            try {
                if (dsxGuiLogFile != null) {
                    dsxGuiLogFile.writeBytes(DSXGuiTool.this.console.getText());
                    dsxGuiLogFile.close();
                    dsxGuiLogFile = null;
                }
                console.setText("");
            } catch (Exception any) {
                any.printStackTrace();
            }
        }

        /**
         * Flushes the stream. If the console holds more than 10000 characters, it writes them to
         * the open log, if any, and clears the console. It then appends the captured text and
         * resets the buffer. A console of 10500 characters is written out and emptied before new
         * text arrives.
         */
        public synchronized void output() {
            try {
                ps.flush();
                bos.flush();
                if (DSXGuiTool.this.console.getText().length() > 10000) {
                    if (dsxGuiLogFile != null) {
                        dsxGuiLogFile.writeBytes(DSXGuiTool.this.console.getText());
                    }
                    console.setText("");
                }
                // bos.toString decodes with the platform default charset.
                String content = bos.toString();
                if (content.length() > 0) {
                    console.append("\r\n" + content);
                    bos.reset();
                }
            } catch (Exception any) {
                any.printStackTrace();
            }
        }

        /**
         * Calls output every 2000 ms; only an exception such as an interrupt ends the loop, and
         * then the stream is closed.
         */
        public void run() {
            try {
                while (true) {
                    sleep(2000);
                    output();
                }
            } catch (Exception any) {
                any.printStackTrace();
            }
            ps.close();
        }
    }

    class TreeMouseAdapter
            extends MouseAdapter {
        private TreeMouseAdapter() {
        }

        public void mouseClicked(MouseEvent mEvt) {
            // A double-click reads the current selection, which the first click of the pair set.
            if (mEvt.getClickCount() == 2) {
                DefaultMutableTreeNode selNode =
                        (DefaultMutableTreeNode) DSXGuiTool.this.xmlDirTree.getSelectionPath().getLastPathComponent();
                // Only leaves are shown: .xml files are appended to the content area with their
                // path, and .properties files fill the name/key table.
                if (selNode.isLeaf()) {
                    String selFileName = ((File) selNode.getUserObject()).getName();
                    if (selFileName.endsWith(".xml")) {
                        try {
                            fileContentTA.append("\r\n-----------------------------------------\r\n");
                            fileContentTA.append(((File) selNode.getUserObject()).getAbsolutePath());
                            fileContentTA.append(
                                    "\n\n" + XMLHelper.xmlToString(((File) selNode.getUserObject()).getAbsolutePath()));
                        } catch (Exception any) {
                            console.append("\n" + exceptionToString(any));
                        }
                    } else if (selFileName.endsWith(".properties")) {
                        loadNameKeyProperties((File) selNode.getUserObject());
                    }
                    // The closing separator is appended for any leaf, including files of neither
                    // kind.
                    fileContentTA.append("-----------------------------------------");
                }
            } else if (javax.swing.SwingUtilities.isRightMouseButton(mEvt)) {
                // The node under the pointer is selected first so that the action handlers, which
                // read the selection, act on it; clicks on empty space show no popup.
                TreePath path = DSXGuiTool.this.xmlDirTree.getPathForLocation(mEvt.getX(), mEvt.getY());
                if (path != null) {
                    DSXGuiTool.this.xmlDirTree.setSelectionPath(path);
                    DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                    File selFile = (File) selNode.getUserObject();
                    // A non-root *_DSX directory enables only Set Site-Number.
                    if (!selNode.isRoot() && (selFile.getName().endsWith("_DSX"))) {
                        setSiteNumItem.setEnabled(true);
                        refRuleItem.setEnabled(false);
                        referrersToThisObjItem.setEnabled(false);
                        referrersToTypeItem.setEnabled(false);
                        keyToNameItem.setEnabled(false);
                        nameToKeyItem.setEnabled(false);
                    } else if (!selNode.isRoot() && (selFile.isDirectory()) && (selFile.getParentFile().getName().endsWith("_DSX")) && (!selFile.getName().equals(
                            "addon_jars")) && (!selFile.getName().equals("wi_attachments")) && (!selFile.getName().equals("image_attachments"))) {
                        setSiteNumItem.setEnabled(false);
                        refRuleItem.setEnabled(true);
                        referrersToThisObjItem.setEnabled(false);
                        referrersToTypeItem.setEnabled(true);
                        keyToNameItem.setEnabled(false);
                        nameToKeyItem.setEnabled(false);
                    } else if (
                            (selNode.isLeaf()) && (selFile.getName().endsWith(".xml")) && (!selFile.getName().equals(
                                    "dsx_meta_info.xml"))) {
                        setSiteNumItem.setEnabled(false);
                        refRuleItem.setEnabled(true);
                        referrersToThisObjItem.setEnabled(true);
                        referrersToTypeItem.setEnabled(false);
                        keyToNameItem.setEnabled((selFile.getParentFile().getName().equals("Application")) ||
                                                         (selFile.getParentFile().getName().equals(
                                                                 "UDADefinition")));
                        nameToKeyItem.setEnabled((selFile.getParentFile().getName().equals("Application")) ||
                                                            (selFile.getParentFile().getName().equals(
                                                                    "UDADefinition")));
                    }
                    DSXGuiTool.this.xmlDirTreePopup.show(DSXGuiTool.this.xmlDirTree, mEvt.getX(), mEvt.getY());
                }
            }
        }
    }
}
