// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.dsx;

import com.datasweep.compatibility.manager.ServerImpl;
import com.datasweep.plantops.common.dataobjects.DATRow;
import com.datasweep.plantops.common.dataobjects.DKeyed;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/** Imports data objects read from a .dsx file into the site of the default server. */
public class DSXImporter2 {
    /**
     * Imports the objects of selected (null entries are skipped) and the objects of all that they
     * refer to (see DSXExporter.addReferences); all holds every object of the file, null where
     * one was taken out. An object replaces the site object that is the same (sameObject) when
     * the overwrite callback says OVERWRITE, else it is added; it keeps the key it has in the
     * file. The site file is saved at the end. The stand-in's site has no read-only objects, so
     * accessControl is never asked; the last four arguments are not used, the callers pass null.
     */
    public static void importObjects(DKeyed[] all, DKeyed[] selected, ImportSecurityCallback security,
            ImportOverWriteCallback overWrite, ImportAccessControlCallback accessControl, ImportStatusCallback status,
            ImportExceptionHandlerCallback exceptionHandler, Object unused1, Object unused2, Object unused3,
            Object unused4) throws Exception {
        ServerImpl server = ServerImpl.getDefaultServer();
        List objects = new Vector();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i] != null && !objects.contains(selected[i])) {
                objects.add(selected[i]);
            }
        }
        for (int i = 0; i < objects.size(); i++) {
            DSXExporter.addReferences((DKeyed) objects.get(i), all, objects);
        }
        List site = new Vector(Arrays.asList(server.getSiteObjects()));
        for (int i = 0; i < objects.size(); i++) {
            DKeyed obj = (DKeyed) objects.get(i);
            try {
                if (!security.canSave(obj)) {
                    security.displayError(obj);
                    continue;
                }
                int index = indexOf(site, obj);
                if (index >= 0 && overWrite.overWrite(obj) != ImportOverWriteCallback.OVERWRITE) {
                    continue;
                }
                status.beforeImporting(obj);
                obj.setExportedAsReference(null);
                if (index >= 0) {
                    site.set(index, obj);
                } else {
                    site.add(obj);
                }
                status.afterImporting(obj);
            } catch (Exception x) {
                if (!exceptionHandler.handleException(obj, x)) {
                    break;
                }
            }
        }
        server.setSiteObjects((DKeyed[]) site.toArray(new DKeyed[site.size()]));
        server.saveSiteObjects();
    }

    /** The index of the site object that obj is the same as, or -1. */
    private static int indexOf(List site, DKeyed obj) {
        for (int i = 0; i < site.size(); i++) {
            if (sameObject((DKeyed) site.get(i), obj)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Objects of the same type are the same if they have the same key, or the same display name
     * (rows of an application table: in the same definition).
     */
    private static boolean sameObject(DKeyed a, DKeyed b) {
        if (ObjectReferenceMappings.objectToObjectType(a) != ObjectReferenceMappings.objectToObjectType(b)) {
            return false;
        }
        if (a.getKey() == b.getKey()) {
            return true;
        }
        if (a instanceof DATRow && ((DATRow) a).getAtDefinitionKey() != ((DATRow) b).getAtDefinitionKey()) {
            return false;
        }
        return String.valueOf(ImportUtility.getDisplayName(a)).equals(ImportUtility.getDisplayName(b));
    }
}
