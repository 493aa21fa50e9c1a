// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.buildtime;

import com.datasweep.compatibility.client.ATDefinition;
import com.datasweep.compatibility.client.ATDefinitionFilter;
import com.datasweep.compatibility.client.Filter;
import com.datasweep.compatibility.manager.ServerImpl;

/** Makes the filter that selects all objects of a client class for export. */
public class FilterFactory4ImportAndExport {
    /** An ATDefinitionFilter for ATDefinition, a Filter that every object passes for any other class. */
    public static Filter createFilter(ServerImpl server, Class clientClass) {
        if (clientClass == ATDefinition.class) {
            return new ATDefinitionFilter(server);
        }
        return new Filter(server, clientClass);
    }
}
