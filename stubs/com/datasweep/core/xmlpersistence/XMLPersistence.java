// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.core.xmlpersistence;

import com.talvaria.tools.dsx.XML_Handler;

import java.io.OutputStream;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Writes a data object as XML, in the same form (Castor introspection, UTF-8, pretty printed)
 * as XML_Handler.writeObjectToXMLFile. The stream is left open.
 */
public class XMLPersistence {

    public static void writeObject(Object obj, OutputStream out) throws Exception {
        Format format = Format.getPrettyFormat().setTextMode(Format.TextMode.TRIM_FULL_WHITE);
        new XMLOutputter(format).output(XML_Handler.marshalObject(obj), out);
        out.flush();
    }
}
