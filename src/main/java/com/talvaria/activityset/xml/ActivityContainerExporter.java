package com.talvaria.activityset.xml;

import com.talvaria.activity.IActivity;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Writes an activity as an XML document (root activity-container-export-set) that holds its class
 * name and its bean properties:
 * <pre>
 * &lt;activity-container-export-set&gt;&lt;class-name&gt;com.acme.WeighActivity&lt;/class-name&gt;
 * &lt;property name="scale"&gt;S1&lt;/property&gt;&lt;/activity-container-export-set&gt;
 * </pre>
 * Properties are those with a getter, a setter and a property editor (strings, primitives and
 * their wrappers, enums), in name order; null values are left out. This document, in UTF-8 and
 * without indentation, is also the byte form of an activity blob. A mapping blob is a
 * mappingItems document with one mapping (name, data) per key, in key order.
 */
public class ActivityContainerExporter {

    public static Logger log = Logger.getLogger("DSXTool");

    public static final String ROOT = "activity-container-export-set";

    /** Writes the XML of the activity; false when that fails. */
    public static boolean save(OutputStream out, IActivity activity) {
        try {
            write(toDocument(activity), out);
            return true;
        } catch (Exception e) {
            log.error("ERROR: cannot export activity " + activity.getClass().getName(), e);
            return false;
        }
    }

    public static byte[] toByteArray(IActivity activity) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        write(toDocument(activity), bos);
        return bos.toByteArray();
    }

    public static byte[] toByteArray(Map map) throws Exception {
        Element root = new Element("mappingItems");
        Iterator iter = new TreeMap(map).entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Element mapping = new Element("mapping");
            mapping.addContent(new Element("name").setText(entry.getKey().toString()));
            mapping.addContent(new Element("data").setText(entry.getValue().toString()));
            root.addContent(mapping);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        write(new Document(root), bos);
        return bos.toByteArray();
    }

    private static Document toDocument(IActivity activity) throws Exception {
        Element root = new Element(ROOT);
        root.addContent(new Element("class-name").setText(activity.getClass().getName()));
        PropertyDescriptor[] props = Introspector.getBeanInfo(activity.getClass()).getPropertyDescriptors();
        for (int i = 0; i < props.length; i++) {
            PropertyEditor editor = editorOf(props[i]);
            if (editor == null) {
                continue;
            }
            Object value = props[i].getReadMethod().invoke(activity);
            if (value != null) {
                editor.setValue(value);
                Element property = new Element("property").setAttribute("name", props[i].getName());
                root.addContent(property.setText(editor.getAsText()));
            }
        }
        return new Document(root);
    }

    /** The editor of a property that can be written and read back, or null. */
    static PropertyEditor editorOf(PropertyDescriptor prop) {
        if (prop.getReadMethod() == null || prop.getWriteMethod() == null) {
            return null;
        }
        return PropertyEditorManager.findEditor(prop.getPropertyType());
    }

    private static void write(Document doc, OutputStream out) throws Exception {
        Format format = Format.getRawFormat();
        format.setLineSeparator("\n");
        new XMLOutputter(format).output(doc, out);
        out.flush();
    }
}
