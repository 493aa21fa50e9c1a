// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

import com.datasweep.compatibility.manager.ServerImpl;
import com.datasweep.plantops.common.dataobjects.DATDefinition;
import com.datasweep.plantops.common.dataobjects.DKeyed;

/** Selects application table definitions. */
public class ATDefinitionFilter extends Filter {
    private boolean notDependent;

    public ATDefinitionFilter(ServerImpl server) {
        super(server, ATDefinition.class);
    }

    /** Leaves out the dependent definitions. */
    public void forTypeNotEqualToDependent() {
        notDependent = true;
    }

    public boolean accept(DKeyed data) {
        return !notDependent || ((DATDefinition) data).getType() != ATDefinition.TYPE_DEPENDENT;
    }
}
