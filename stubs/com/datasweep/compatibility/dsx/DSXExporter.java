// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.dsx;

import com.datasweep.compatibility.client.Keyed;
import com.datasweep.compatibility.manager.ServerImpl;
import com.datasweep.plantops.common.dataobjects.DKeyed;

import java.io.File;
import java.lang.reflect.Array;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Writes client objects of the site of the default server into a .dsx file, with the meta data of
 * the site file and the given description.
 */
public class DSXExporter {
    /**
     * Writes the objects and the site objects they refer to, directly or through other referenced
     * objects (see addReferences). The referenced ones are marked with exportedAsReference, which
     * DSXUtilities.removeReferencedObjects2 reads.
     */
    public static void exportObjects(List objects, String filePath, String description) throws Exception {
        List data = toDataObjects(objects);
        int count = data.size();
        DKeyed[] site = ServerImpl.getDefaultServer().getSiteObjects();
        for (int i = 0; i < data.size(); i++) {
            addReferences((DKeyed) data.get(i), site, data);
        }
        write(data, count, filePath, description);
    }

    /** Writes the objects (Keyed) only. */
    public static void exportObjectsNoReference(List objects, String filePath, String description) throws Exception {
        List data = toDataObjects(objects);
        write(data, data.size(), filePath, description);
    }

    private static List toDataObjects(List objects) {
        List data = new Vector();
        for (int i = 0; i < objects.size(); i++) {
            data.add(((Keyed) objects.get(i)).getDataObject());
        }
        return data;
    }

    /** Writes the data objects; those from index count on are marked as exported as references. */
    private static void write(List data, int count, String filePath, String description) throws Exception {
        DKeyed[] objects = (DKeyed[]) data.toArray(new DKeyed[data.size()]);
        DSExportMetaData siteMetaData = ServerImpl.getDefaultServer().getSiteMetaData();
        DSExportMetaData metaData = new DSExportMetaData();
        metaData.setDbSchemaMajorVersion(siteMetaData.getDbSchemaMajorVersion());
        metaData.setDbSchemaMinorVersion(siteMetaData.getDbSchemaMinorVersion());
        metaData.setRelease(siteMetaData.getRelease());
        metaData.setBuild(siteMetaData.getBuild());
        metaData.setDbDatabaseURL(siteMetaData.getDbDatabaseURL());
        metaData.setDescription(description);
        metaData.setDateTime(new Date().toString());
        DSExport export = new DSExport();
        export.setMetaData(metaData);
        export.setObjects(objects);
        // The marker is set on the site's own data objects only while they are written.
        for (int i = 0; i < objects.length; i++) {
            objects[i].setExportedAsReference(i < count ? null : Boolean.TRUE);
        }
        try {
            DSXUtilities.writeObjectsToFile(new File(filePath), export);
        } finally {
            for (int i = count; i < objects.length; i++) {
                objects[i].setExportedAsReference(null);
            }
        }
    }

    /**
     * Adds to found the objects of candidates (null entries are skipped) that obj refers to, as
     * ObjectReferenceMappings.getCrossReferenceTable() tells: a field path such as
     * "items.partNumber" is followed through the getters (and arrays) of obj; a referree matches
     * by key, or by name when the reference is by name (the referree's property named by the
     * path's last part, or its name if it has no such property).
     */
    static void addReferences(DKeyed obj, DKeyed[] candidates, List found) throws Exception {
        short type = ObjectReferenceMappings.objectToObjectType(obj);
        Iterator entries = ObjectReferenceMappings.getCrossReferenceTable().entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            short referreeType = ((Short) entry.getKey()).shortValue();
            ObjectReferenceMappings.CrossReference[] refs = (ObjectReferenceMappings.CrossReference[]) entry.getValue();
            for (int i = 0; i < refs.length; i++) {
                String[] fields = refs[i].getReferenceFields();
                if (refs[i].getObjectType() != type || fields == null) {
                    continue;
                }
                for (int j = 0; j < fields.length; j++) {
                    String[] path = fields[j].split("\\.");
                    List values = new Vector();
                    collect(obj, path, 0, values);
                    for (int k = 0; k < candidates.length && !values.isEmpty(); k++) {
                        DKeyed c = candidates[k];
                        if (c == null || ObjectReferenceMappings.objectToObjectType(c) != referreeType) {
                            continue;
                        }
                        Object id = new Long(c.getKey());
                        if (refs[i].isRefersByName()) {
                            id = property(c, path[path.length - 1]);
                            id = id == null ? c.getName() : id;
                        }
                        if (values.contains(String.valueOf(id)) && !found.contains(c)) {
                            found.add(c);
                        }
                    }
                }
            }
        }
    }

    /** Adds to values (as strings) what the path from index i leads to from o. */
    private static void collect(Object o, String[] path, int i, List values) throws Exception {
        if (o == null) {
            return;
        }
        if (o.getClass().isArray()) {
            for (int k = 0; k < Array.getLength(o); k++) {
                collect(Array.get(o, k), path, i, values);
            }
        } else if (i == path.length) {
            values.add(String.valueOf(o));
        } else {
            collect(property(o, path[i]), path, i + 1, values);
        }
    }

    /** The value of the bean property of o, or null if o has no such property. */
    private static Object property(Object o, String name) throws Exception {
        try {
            return o.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1)).invoke(o);
        } catch (NoSuchMethodException x) {
            return null;
        }
    }
}
