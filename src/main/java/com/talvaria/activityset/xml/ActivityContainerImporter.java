package com.talvaria.activityset.xml;

import com.talvaria.activity.IActivity;
import com.talvaria.tools.dsx.Helper;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads back what ActivityContainerExporter writes. The activity class is loaded through the
 * class loader that Helper.addJarToClassPath extends, so classes of add-on jars are found.
 */
public class ActivityContainerImporter {

    public static Logger log = Logger.getLogger("DSXTool");

    /** The activity of an activity blob, or null when it cannot be read. */
    public static IActivity fromByteArrayToActivity(byte[] data) {
        return openActivity(new ByteArrayInputStream(data));
    }

    /** The mapping of a mapping blob (String to String, in key order), or null when it cannot be read. */
    public static Map fromByteArrayToMap(byte[] data) {
        try {
            Element root = new SAXBuilder().build(new ByteArrayInputStream(data)).getRootElement();
            Map map = new TreeMap();
            List mappings = root.getChildren("mapping");
            for (int i = 0; i < mappings.size(); i++) {
                Element mapping = (Element) mappings.get(i);
                map.put(mapping.getChildText("name"), mapping.getChildText("data"));
            }
            return map;
        } catch (Exception e) {
            log.error("ERROR: cannot read mapping blob", e);
            return null;
        }
    }

    /** The activity of an activity-container-export-set document, or null when it cannot be read. */
    public static IActivity openActivity(InputStream in) {
        try {
            Element root = new SAXBuilder().build(in).getRootElement();
            Class activityClass = Class.forName(root.getChildText("class-name"), true, Helper.class.getClassLoader());
            Object activity = activityClass.getDeclaredConstructor().newInstance();
            PropertyDescriptor[] props = Introspector.getBeanInfo(activityClass).getPropertyDescriptors();
            List properties = root.getChildren("property");
            for (int i = 0; i < properties.size(); i++) {
                Element property = (Element) properties.get(i);
                for (int p = 0; p < props.length; p++) {
                    PropertyEditor editor = ActivityContainerExporter.editorOf(props[p]);
                    if (editor != null && props[p].getName().equals(property.getAttributeValue("name"))) {
                        editor.setAsText(property.getText());
                        props[p].getWriteMethod().invoke(activity, editor.getValue());
                    }
                }
            }
            return (IActivity) activity;
        } catch (Exception e) {
            log.error("ERROR: cannot read activity", e);
            return null;
        }
    }
}
