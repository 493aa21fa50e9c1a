// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.dsx;

import com.datasweep.plantops.common.dataobjects.DKeyed;

/** Asked by DSXImporter2 whether an object that is read-only on the site is to be reported. */
public interface ImportAccessControlCallback {
    boolean verboseReadOnly(DKeyed obj);
}
