// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.ui.xml;

import java.util.HashSet;
import java.util.Set;

/** Keeps the map of component class names that add-ons bring. */
public class ComponentImporter {
    private static final Set ADD_ON_CLASS_NAMES = new HashSet();

    public void insertAddOnClassNamesToMap(Object[] classNames) {
        for (int i = 0; i < classNames.length; i++) {
            ADD_ON_CLASS_NAMES.add(classNames[i]);
        }
    }

    public void reloadMap(Object[] classNames) {
        ADD_ON_CLASS_NAMES.clear();
        insertAddOnClassNamesToMap(classNames);
    }
}
