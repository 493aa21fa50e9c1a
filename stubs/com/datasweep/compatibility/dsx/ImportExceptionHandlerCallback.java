// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.dsx;

import com.datasweep.plantops.common.dataobjects.DKeyed;

/** Told by DSXImporter2 when importing an object fails; returns whether the import goes on. */
public interface ImportExceptionHandlerCallback {
    boolean handleException(DKeyed target, Exception x);
}
