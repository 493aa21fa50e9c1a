// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.dsx;

import com.datasweep.compatibility.client.Keyed;
import com.datasweep.compatibility.manager.ServerImpl;
import com.datasweep.plantops.common.dataobjects.DKeyed;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Writes client objects of the site of the default server into a .dsx file, with the meta data of
 * the site file and the given description.
 */
public class DSXExporter {
    /** Writes the objects and the objects they refer to. */
    public static void exportObjects(List objects, String filePath, String description) throws Exception {
        // TODO server: collect the referenced objects, then write as exportObjectsNoReference does
        throw new UnsupportedOperationException("not yet in the stand-in");
    }

    /** Writes the objects (Keyed) only. */
    public static void exportObjectsNoReference(List objects, String filePath, String description) throws Exception {
        DKeyed[] data = new DKeyed[objects.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = ((Keyed) objects.get(i)).getDataObject();
        }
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
        export.setObjects(data);
        DSXUtilities.writeObjectsToFile(new File(filePath), export);
    }
}
