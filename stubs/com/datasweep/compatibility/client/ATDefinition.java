// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

import com.datasweep.plantops.common.dataobjects.DATDefinition;

/** An application table definition. */
public class ATDefinition extends Keyed {
    /** The type of a definition whose rows depend on the rows of another definition. */
    public static final short TYPE_DEPENDENT = 2;
    /** The data management type of a definition whose rows may be exported. */
    public static final short TYPE_EXPORTABLE = 1;

    public boolean isExportable() {
        return ((DATDefinition) getDataObject()).getDataManagementType() == TYPE_EXPORTABLE;
    }
}
