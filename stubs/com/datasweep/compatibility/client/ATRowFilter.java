// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

import com.datasweep.compatibility.manager.ServerImpl;
import com.datasweep.plantops.common.dataobjects.DKeyed;

/**
 * Selects rows of the application table definition it names; it is used with the object manager
 * of that definition's rows.
 */
public class ATRowFilter extends Filter {
    private String atRowName;

    public ATRowFilter(ServerImpl server, String atDefinitionName) {
        super(server, ATRow.class);
    }

    public void forATRowNameEqualTo(String atRowName) {
        this.atRowName = atRowName;
    }

    public boolean accept(DKeyed data) {
        return atRowName == null || atRowName.equals(data.getName());
    }
}
