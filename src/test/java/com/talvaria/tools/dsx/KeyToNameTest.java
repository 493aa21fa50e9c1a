/*
 * Checks how the disassembler turns key references into readable names and how the assembler turns
 * them back into keys. One export holds one object of each kind; @BeforeClass writes it once and
 * disassembles it once into a tree that all tests share through static fields. References appear
 * there as <Type>-<name>, such as Location-Plant for key 101, while 0 and -1 stay numbers. The
 * assertion tests read single values from the tree with XPath. One test assembles the untouched
 * tree and compares every object. Another edits a reference in fresh copies of the tree: an
 * unknown name sets DSXAssembler.hasError and blocks output unless errors are ignored.
 */
package com.talvaria.tools.dsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.datasweep.plantops.common.constants.IObjectTypes;
import com.datasweep.plantops.common.dataobjects.*;

import java.io.File;
import java.nio.file.Files;

import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DSXDisassembler and DSXAssembler: database keys become unique names in the XML tree and keys again
 * in the .dsx.
 */
public class KeyToNameTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File dsx;
    private static File tree;

    /** One object of each kind; every key is unique in the whole export. */
    private static DKeyed[] objects() {
        DLocation plant = DsxTestSupport.keyed(new DLocation(), 101, "Plant");
        DLocation line = DsxTestSupport.keyed(new DLocation(), 102, "Line1");
        // Line1's parent key 101 is expected back as Location-Plant. Plant has no parent and keeps
        // 0.
        line.setParentLocationKey(101);
        DUserGroupUser member = new DUserGroupUser();
        member.setUserKey(201);
        member.setGroupKey(301);
        DUser alice = DsxTestSupport.keyed(new DUser(), 201, "alice");
        alice.setUserGroupUsers(new DUserGroupUser[] {member});
        DUserGroup admins = DsxTestSupport.keyed(new DUserGroup(), 301, "Admins");
        // The same membership is set on both sides, but the tree keeps it only on the user.
        // Assembly must rebuild the group's list for the final comparison to pass.
        admins.setUserGroupUsers(new DUserGroupUser[] {member});

        DApplicationItem object = new DApplicationItem();
        object.setOwnerType((short) 94);
        object.setObjectType(IObjectTypes.PART);
        // An item pointing at part 801 by object type and key. The tree shows it as Part-P100_A,
        // the part's number and revision.
        object.setObjectKey(801);
        DConfigurationProperty config = new DConfigurationProperty();
        config.setValue("101");
        DConfigurationProperty empty = new DConfigurationProperty();
        empty.setValue("");
        DApplicationItem group = new DApplicationItem();
        group.setOwnerType(IObjectTypes.APPLICATION);
        // Owner key 401 is the application, shown as Application-App1.
        group.setOwnerKey(401);
        group.setDApplicationItems(new DApplicationItem[] {object});
        // an empty value first: it stays empty and the value after it is still converted
        group.setDConfigurationProperties(new DConfigurationProperty[] {empty, config});
        DApplication app = DsxTestSupport.keyed(new DApplication(), 401, "App1");
        app.setDApplicationItems(new DApplicationItem[] {group});

        DLabelVariable variable = new DLabelVariable();
        variable.setLocaleKey(502);
        // Both keys point at objects in the export: locale 502, and the definition that holds this
        // variable.
        variable.setLabelDataDefinitionKey(501);
        DLabelDataDefinition labels = DsxTestSupport.keyed(new DLabelDataDefinition(), 501, "Labels");
        labels.setDLabelVariables(new DLabelVariable[] {variable});

        DUDADefinitionItem udaItem = new DUDADefinitionItem();
        udaItem.setName("Inspector");
        udaItem.setType((short) 8);
        udaItem.setObjectType(IObjectTypes.USER);
        // A key held as text. Object type USER makes 201 resolve to User-alice, although the group
        // Viewers has the same key.
        udaItem.setDefaultValue("201");
        DUDADefinition uda = DsxTestSupport.keyed(new DUDADefinition(), 601, "Part");
        uda.setItems(new DUDADefinitionItem[] {udaItem});
        DUDAInstanceItem udaValue = new DUDAInstanceItem();
        udaValue.setName("Inspector");
        udaValue.setType((short) 8);
        udaValue.setObjectType(IObjectTypes.USER);
        udaValue.setValue("201");
        DUDAInstance udas = new DUDAInstance();
        // Owner key and type tie these attributes to part 801, which holds them.
        udas.setOwnerKey(801);
        udas.setOwnerType(IObjectTypes.PART);
        udas.setDataItems(new DUDAInstanceItem[] {udaValue});
        DPart part = DsxTestSupport.keyed(new DPart(), 801, "P100");
        part.setPartNumber("P100");
        part.setPartRevision("A");
        part.setUserDefinedAttributes(udas);

        DParameter param = new DParameter();
        param.setDataType((short) 8);
        param.setObjectType(IObjectTypes.LOCATION);
        // Key 102 as text, resolved through object type LOCATION to Location-Line1.
        param.setValue("102");
        // an object parameter of key 0 (no object) stays 0 both ways
        DParameter none = new DParameter();
        none.setDataType((short) 8);
        none.setObjectType(IObjectTypes.LOCATION);
        none.setValue("0");
        DOperation op = DsxTestSupport.keyed(new DOperation(), 701, "Op10");
        op.setParameters(new DParameter[] {param, none});
        DRouteStep step = new DRouteStep();
        // Referenced by key 701, and shown as Operation-Op10 in Route/R1.xml.
        step.setOperationKey(Long.valueOf(701));
        DRoute route = DsxTestSupport.keyed(new DRoute(), 711, "R1");
        route.setSteps(new DRouteStep[] {step});

        DDataDictionaryElement e1 = DsxTestSupport.keyed(new DDataDictionaryElement(), 902, "E1");
        // An element nested in its class. e2 below holds the same class key but stands alone, and
        // both show DataDictionaryClass-DDC1.
        e1.setDataDictionaryClassKey(901);
        DDataDictionaryClass ddc = DsxTestSupport.keyed(new DDataDictionaryClass(), 901, "DDC1");
        ddc.setDataDictionaryElements(new DDataDictionaryElement[] {e1});
        DDataDictionaryElement e2 = DsxTestSupport.keyed(new DDataDictionaryElement(), 903, "E2");
        e2.setDataDictionaryClassKey(901);

        DVPVersionConfigurationItem vpItem = new DVPVersionConfigurationItem();
        // Points at VP1, another object of VP2's own type.
        vpItem.setVPVersionConfigurationKey(1001);
        DVPVersionConfiguration vp2 = DsxTestSupport.keyed(new DVPVersionConfiguration(), 1002, "VP2");
        vp2.setVPVersionConfigurationItems(new DVPVersionConfigurationItem[] {vpItem});
        DFSMConfigurationItem fsmItem = new DFSMConfigurationItem();
        // Key 1201 is the state model FSM1 further down.
        fsmItem.setFSMKey(1201);
        DFSMConfiguration fsmConfig = DsxTestSupport.keyed(new DFSMConfiguration(), 1101, "FC1");
        fsmConfig.setFSMConfigurationItems(new DFSMConfigurationItem[] {fsmItem});

        DSemanticProperty sp = DsxTestSupport.keyed(new DSemanticProperty(), 1301, "SP1");
        sp.setDataType((short) 8);
        sp.setObjectType(IObjectTypes.LOCATION);
        DOverrideValue override = new DOverrideValue();
        override.setSemanticPropertyKey(1301);
        override.setDataType((short) 8);
        override.setObjectType(IObjectTypes.LOCATION);
        // A location key as text, shown as Location-Plant like the configuration property value.
        override.setOverrideDataValue("101");
        DFlexibleStateModel fsm = DsxTestSupport.keyed(new DFlexibleStateModel(), 1201, "FSM1");
        // Key arrays are converted element by element, here to SemanticProperty-SP1.
        fsm.setSemanticPropertyKeys(new long[] {1301});
        fsm.setOverrideValues(new DOverrideValue[] {override});
        DSemanticPropertySet sps = DsxTestSupport.keyed(new DSemanticPropertySet(), 1401, "SPS1");
        sps.setSemanticPropertyKeys(new long[] {1301});

        DBomItem bomItem = new DBomItem();
        // Bill of materials items refer to parts by number and revision, not key, so part-number
        // stays P100 in the tree.
        bomItem.setPartNumber("P100");
        bomItem.setPartRevision("A");
        DBom bom = DsxTestSupport.keyed(new DBom(), 1501, "B1");
        bom.setBomName("B1");
        bom.setRevision("1");
        bom.setItems(new DBomItem[] {bomItem});
        DReportDataDefinition rdd = DsxTestSupport.keyed(new DReportDataDefinition(), 1601, "RDD1");
        rdd.setReportDataDefinitionName("RDD1");
        DReportDesign design = DsxTestSupport.keyed(new DReportDesign(), 1602, "RD1");
        // A name, not a key, yet it still appears with its type, as ReportDataDefinition-RDD1.
        design.setReportDataDefinitionName("RDD1");
        DAccessPrivilege privilege = DsxTestSupport.keyed(new DAccessPrivilege(), 1701, "AP1");
        // 201 becomes User-alice, and -1 stays -1.
        privilege.setUserAccountKeys(new long[] {201, -1});

        // a user group with the key of a user: two types may share a key
        DUserGroup viewers = DsxTestSupport.keyed(new DUserGroup(), 201, "Viewers");
        // Two objects carry key 201 (alice and Viewers), so the final comparison shows that keys
        // are resolved per type.
        return new DKeyed[] {plant, line, alice, admins, viewers, app, labels, DsxTestSupport.keyed(new DLocale(), 502, "en_US"),
                uda, part, op, route, ddc, e2, DsxTestSupport.keyed(new DVPVersionConfiguration(), 1001, "VP1"), vp2,
                fsmConfig, sp, fsm, sps, bom, rdd, design, privilege};
    }

    /**
     * Disassembles the shared .dsx into a new folder of this name and returns its site_DSX tree.
     * Each caller needs a distinct name.
     */
    private static File disassemble(String name) throws Exception {
        File xmlDir = tmp.newFolder(name);
        DSXDisassembler.disassembleDsxFile(dsx.getAbsolutePath(), xmlDir.getAbsolutePath(), false);
        return new File(xmlDir, "site_DSX");
    }

    @BeforeClass
    public static void disassemble() throws Exception {
        dsx = DsxTestSupport.writeDsx(tmp.newFile("site.dsx"), objects());
        tree = disassemble("xml");
    }

    /** Each row: file of the tree, XPath, the value expected there. */
    private static void assertTree(String[]... rows) throws Exception {
        for (String[] row : rows) {
            // Loads the file anew for each row. evaluate returns the string value of the first
            // match, so count() gives 0 as text and a repeated element gives its first value.
            String value = XPathFactory.newInstance().newXPath().evaluate(row[1],
                    XML_Handler.loadW3CDoc(new File(tree, row[0]).getAbsolutePath()));
            assertEquals(row[0] + " " + row[1], row[2], value);
        }
    }

    @Test
    public void locationsAndUsers() throws Exception {
        // Admins.xml has no user-group-users, because the membership is written only into alice's
        // file.
        assertTree(new String[] {"Location/Line1.xml", "/*/@parent-location-key", "Location-Plant"},
                new String[] {"Location/Plant.xml", "/*/@parent-location-key", "0"},
                new String[] {"User/alice.xml", "/*/user-group-users/@group-key", "UserGroup-Admins"},
                new String[] {"UserGroup/Admins.xml", "count(/*/user-group-users)", "0"});
    }

    @Test
    public void applicationLabelsUdasAndParameters() throws Exception {
        // The nested item's object key becomes Part-P100_A. Only the second configuration property
        // is converted, because the first is empty.
        assertTree(new String[] {"Application/App1.xml", "/*/DApplicationItems/@owner-key", "Application-App1"},
                new String[] {"Application/App1.xml", "//DApplicationItems/DApplicationItems/@object-key", "Part-P100_A"},
                new String[] {"Application/App1.xml", "//DConfigurationProperties[2]/value", "Location-Plant"},
                new String[] {"LabelDataDefinition/Labels.xml", "/*/DLabelVariables/@locale-key", "Locale-en_US"},
                new String[] {"LabelDataDefinition/Labels.xml", "/*/DLabelVariables/@label-data-definition-key",
                        "LabelDataDefinition-Labels"},
                new String[] {"UDADefinition/Part.xml", "/*/items/default-value", "User-alice"},
                new String[] {"Part/P100_A.xml", "/*/user-defined-attributes/data-items/value", "User-alice"},
                new String[] {"Operation/Op10.xml", "/*/parameters/value", "Location-Line1"});
    }

    @Test
    public void dictionaryConfigurationsAndStateModels() throws Exception {
        assertTree(new String[] {"DataDictionaryClass/DDC1.xml", "/*/data-dictionary-elements/@data-dictionary-class-key",
                        "DataDictionaryClass-DDC1"},
                new String[] {"VPVersionConfiguration/VP2.xml", "/*/VPVersionConfigurationItems/@VPVersionConfigurationKey",
                        "VPVersionConfiguration-VP1"},
                new String[] {"FSMConfiguration/FC1.xml", "/*/FSMConfigurationItems/@FSMKey", "FlexibleStateModel-FSM1"},
                new String[] {"FlexibleStateModel/FSM1.xml", "/*/semantic-property-keys", "SemanticProperty-SP1"},
                new String[] {"FlexibleStateModel/FSM1.xml", "/*/override-values/@semantic-property-key",
                        "SemanticProperty-SP1"},
                new String[] {"FlexibleStateModel/FSM1.xml", "/*/override-values/override-data-value", "Location-Plant"},
                new String[] {"SemanticPropertySet/SPS1.xml", "/*/semantic-property-keys", "SemanticProperty-SP1"});
    }

    @Test
    public void crossReferences() throws Exception {
        // The first account key becomes a name and the second stays -1; the BOM item keeps its
        // part number P100.
        assertTree(new String[] {"AccessPrivilege/AP1.xml", "/*/user-account-keys[1]", "User-alice"},
                new String[] {"AccessPrivilege/AP1.xml", "/*/user-account-keys[2]", "-1"},
                new String[] {"ReportDesign/RD1.xml", "/*/report-data-definition-name", "ReportDataDefinition-RDD1"},
                new String[] {"Route/R1.xml", "/*/steps/operation-key", "Operation-Op10"},
                new String[] {"DataDictionaryElement/E2.xml", "/*/@data-dictionary-class-key", "DataDictionaryClass-DDC1"},
                new String[] {"BillOfMaterials/B1_1.xml", "/*/items/part-number", "P100"});
    }

    @Test
    public void assemblyGivesBackEveryKeyAndTheGroupsUsers() throws Exception {
        // Assembles the unedited shared tree.
        String assembled = DSXAssembler.assembleDsxFile(tree.getAbsolutePath(), tmp.newFolder("out").getAbsolutePath(),
                tmp.newFolder("work").getAbsolutePath(), "1", false, false);
        // hasError is static, so it is read right after the call it reports on.
        assertFalse(DSXAssembler.hasError);
        assertEquals(DsxTestSupport.byKey(objects()), DsxTestSupport.readDsx(new File(assembled)));
    }

    @Test
    public void aNameThatRefersToNothingStopsTheAssemblyUnlessErrorsAreIgnored() throws Exception {
        // Each row gives a file, text that must be in it, and a replacement naming no object. The
        // BOM row names a part number that no part has.
        String[][] edits = {{"Location/Line1.xml", "Location-Plant", "Location-Nowhere"},
                {"BillOfMaterials/B1_1.xml", "<part-number>P100<", "<part-number>P999<"},
                {"Route/R1.xml", "Operation-Op10", "Operation-Nowhere"},
                {"FlexibleStateModel/FSM1.xml", "<override-data-value>Location-Plant", "<override-data-value>Location-X"}};
        for (int i = 0; i < edits.length; i++) {
            // A fresh tree for each edit, so edits never pile up and the shared tree stays
            // untouched for the other tests.
            File bad = new File(disassemble("bad" + i), edits[i][0]);
            String xml = DsxTestSupport.read(bad);
            // Makes sure the replace below really changes the file.
            assertTrue(xml, xml.contains(edits[i][1]));
            Files.write(bad.toPath(), xml.replace(edits[i][1], edits[i][2]).getBytes("UTF-8"));
            // The file sits in a type folder, so two levels up is the tree root.
            String badTree = bad.getParentFile().getParent();
            for (boolean ignoreError : new boolean[] {false, true}) {
                // New output and work folders each time, so no earlier .dsx lies in out.
                String out = tmp.newFolder().getAbsolutePath();
                String assembled = DSXAssembler.assembleDsxFile(badTree, out, tmp.newFolder().getAbsolutePath(), "1",
                        false, ignoreError);
                // The error is reported either way; ignoreError decides only whether the .dsx is
                // written at the returned path.
                assertTrue(edits[i][0], DSXAssembler.hasError);
                assertEquals(edits[i][0] + " ignoreError=" + ignoreError, ignoreError, new File(assembled).isFile());
            }
        }
    }
}
