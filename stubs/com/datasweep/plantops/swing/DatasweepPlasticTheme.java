// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.swing;

import com.jgoodies.plaf.plastic.theme.SkyBluer;

/** The Plastic colour theme of the tools. */
public class DatasweepPlasticTheme extends SkyBluer {
}
