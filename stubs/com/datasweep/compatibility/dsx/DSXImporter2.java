// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.dsx;

import com.datasweep.plantops.common.dataobjects.DKeyed;

/** Imports data objects read from a .dsx file into the site of the default server. */
public class DSXImporter2 {
    /**
     * Imports the objects of selected (null entries are skipped); all holds every object of the
     * file, in which the references of the selected objects are looked up. The last four
     * arguments are not used by the stand-in; the callers pass null.
     */
    public static void importObjects(DKeyed[] all, DKeyed[] selected, ImportSecurityCallback security,
            ImportOverWriteCallback overWrite, ImportAccessControlCallback accessControl, ImportStatusCallback status,
            ImportExceptionHandlerCallback exceptionHandler, Object unused1, Object unused2, Object unused3,
            Object unused4) throws Exception {
        // TODO server: import into ServerImpl.getDefaultServer()'s site and save it
        throw new UnsupportedOperationException("not yet in the stand-in");
    }
}
