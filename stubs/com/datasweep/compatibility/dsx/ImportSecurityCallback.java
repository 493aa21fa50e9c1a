// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.dsx;

import com.datasweep.plantops.common.dataobjects.DKeyed;

/** Asked by DSXImporter2 whether an object may be saved; told when it may not. */
public interface ImportSecurityCallback {
    boolean canSave(DKeyed obj);

    void displayError(DKeyed obj);
}
