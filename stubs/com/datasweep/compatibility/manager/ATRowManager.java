// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.manager;

import com.datasweep.compatibility.client.ATDefinition;
import com.datasweep.plantops.common.dataobjects.DATRow;
import com.datasweep.plantops.common.dataobjects.DKeyed;

/** The manager of the rows of one application table definition. */
public class ATRowManager extends ObjectManager {
    private ATDefinition atDefinition;

    public ATRowManager(ServerImpl server, Class clientClass, ATDefinition atDefinition) {
        super(server, clientClass);
        this.atDefinition = atDefinition;
    }

    protected boolean isManaged(DKeyed data) {
        return super.isManaged(data) && ((DATRow) data).getAtDefinitionKey() == atDefinition.getKey();
    }
}
