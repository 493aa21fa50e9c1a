// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.dsx;

import com.datasweep.plantops.common.dataobjects.DKeyed;

/** Asked by DSXImporter2 what to do with an object that the site already has. */
public interface ImportOverWriteCallback {
    /** Overwrite the object of the site. */
    short OVERWRITE = 1;

    /** OVERWRITE, or another value to keep the object of the site. */
    short overWrite(DKeyed obj);
}
