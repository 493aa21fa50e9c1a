// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.dsx;

import com.datasweep.plantops.common.dataobjects.DKeyed;

/** Told by DSXImporter2 before and after each object is imported; does nothing unless overridden. */
public class ImportStatusCallback {
    public void beforeImporting(DKeyed obj) {
    }

    public void afterImporting(DKeyed obj) {
    }
}
