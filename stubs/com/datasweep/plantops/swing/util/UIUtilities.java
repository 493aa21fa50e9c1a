// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.swing.util;

import javax.swing.UIManager;

import com.datasweep.plantops.swing.DatasweepPlasticTheme;
import com.jgoodies.plaf.plastic.PlasticLookAndFeel;
import com.jgoodies.plaf.plastic.PlasticXPLookAndFeel;

public class UIUtilities {

    /** Installs the Plastic XP look and feel with the tools' theme; keeps the default one when that fails. */
    public static void setDatasweepPlasticTheme() {
        try {
            PlasticLookAndFeel.setMyCurrentTheme(new DatasweepPlasticTheme());
            UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
        } catch (Throwable ex) {
            // Keep the default look and feel
        }
    }
}
