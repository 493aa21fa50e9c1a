/*
 * Updates an existing add-on on the server from the command line. main parses the arguments into a
 * name, a jar path, a comment and a table of other -key value pairs, and logs in through connect
 * when it meets a jnp: URL. Then, unless login failed, it calls doImport and disconnect, and exits
 * with SUCCESS or FAIL. doImport fetches the add-on by name, may replace its jar bytes and its
 * className, description or category, and saves it only when one of these was set. connect must
 * run before doImport and disconnect, since both use m_server.
 */
package com.talvaria.tools.addon;

import com.datasweep.compatibility.client.ServerInfo;
import com.datasweep.compatibility.manager.ServerImpl;
import com.datasweep.plantops.common.dataobjects.DAddOn;
import com.datasweep.plantops.common.dataobjects.DTimestamp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class PCImport {
    static final int SUCCESS = 0;
    static final int FAIL    = 1;

    /**
     * Server session shared by connect, doImport and disconnect; it stays null until connect runs.
     */
    FactoryOwner m_server = null;

    PCImport() {
    }

    boolean connect(String iiopURL, String httpURL) {
        try {
            m_server = new FactoryOwner(new ServerInfo(iiopURL, httpURL));
            // The account comes from the system properties addon.username and addon.password
            // (admin/admin by default); the result of connect depends only on isLoggedIn afterwards.
            m_server.login(System.getProperty("addon.username", "admin"), System.getProperty("addon.password", "admin"));
            return m_server.isLoggedIn();
        } catch(java.lang.Throwable x) {
            // Any failure, including an Error, is printed and reported as false instead of being
            // propagated.
            x.printStackTrace();
            return false;
        }
    }

    void disconnect() {
        try {
            // Errors from logout are printed and swallowed, so main still reaches System.exit with
            // the code from the import.
            m_server.logout();
        } catch(java.lang.Throwable x) {
            x.printStackTrace();
        }
    }

    /***
     * Reads a file to byte[]
     ***/
    byte[] fileToByteArray(File f) throws Exception {
        // This cast is lossless only for files under Integer.MAX_VALUE bytes, which doImport
        // checks before calling.
        long length = f.length();
        byte[] bytes = new byte[(int)length];

        InputStream is = new FileInputStream(f);

        int offset         = 0;
        int numRead        = 0;
        // read may return fewer bytes than asked, so the loop fills from offset until the array is
        // full or the stream ends; a 10-byte file read as 6 then 4 bytes moves offset 0, 6, 10.
        while(offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0)
            offset += numRead;
        // Reaching the end of the stream early, as when the file shrank after its length was
        // taken, leaves offset short and raises this error.
        if(offset < bytes.length)
            throw new IOException("Cannot read '" + f.getName() + "' completely");
        is.close();
        return bytes;
    }

    void doImport(String name, String jarFile, String comment, Hashtable properties) throws Exception {
        // The add-on must already exist: this code never creates one, and an unknown name ends in
        // the exception at the bottom.
        DAddOn data = m_server.getProxyFactory().getObjectRetrieval2Proxy().getAddOnByName(name, null);
        if(data != null) {
            if(jarFile != null) {
                File f = new File(jarFile);
                // A missing file, or one too large for a single byte array, is rejected before the
                // add-on is changed.
                if(!f.exists() || f.length() >= Integer.MAX_VALUE)
                    throw new IllegalArgumentException(f.getAbsolutePath() + " is invalid");
                data.setBlobData(fileToByteArray(f));
                data.setFilePath(f.getName());
                // Every change sets the flag to 2, and only that value triggers the save below;
                // with no -j and none of the three known properties, nothing is saved.
                data.setModificationFlag((short) 2);
            }
            // Keys other than className, description and category are ignored, so a misspelled
            // option has no effect.
            Enumeration e = properties.keys();
            while(e.hasMoreElements()) {
                String property = (String)e.nextElement();
                String value    = (String)properties.get(property);
                if("className".equals(property)) {
                    data.setClassName(value);
                    data.setModificationFlag((short) 2);
                } else if("description".equals(property)) {
                    data.setDescription(value);
                    data.setModificationFlag((short) 2);
                } else if("category".equals(property)) {
                    data.setCategory(value);
                    data.setModificationFlag((short) 2);
                }
            }
            if(data.getModificationFlag() == 2) {
                DTimestamp timestamp = new DTimestamp();
                // The save timestamp carries the server's time zone ID, and the -comment text,
                // which may be null, is stored with the save.
                timestamp.setTimezone(m_server.getTimeZone().getID());
                m_server.getProxyFactory().getObjectStorage2Proxy().saveAddOn(data, timestamp, comment, m_server.getTrxInfo().getCurrentTrxInfo());
            }
        } else 
            throw new IllegalArgumentException(name + " not found");
    }

    public static void main(String[]args) {
        PCImport app = new PCImport();
        Hashtable map = new Hashtable();
        int rc = SUCCESS;
        if(args != null && args.length > 0) {
            int i = 0;
            String name = null;
            String jarFile = null;
            String comment = null;
            while(i < args.length) {
                // Each flag takes the next argument as its value: -n Pump -j a.jar -category Tools
                // gives name Pump, jarFile a.jar and a map holding category=Tools.
                if(args[i].equals("-n")) {
                    name = args[i+1];
                    i += 2;
                } else if(args[i].equals("-j")) {
                    jarFile = args[i+1];
                    i += 2;
                } else if(args[i].equals("-comment")) {
                    comment = args[i+1];
                    i += 2;
                } else if(args[i].startsWith("-")) {
                    map.put(args[i].substring(1), args[i+1]);
                    i += 2;
                } else if(args[i].startsWith("jnp:")) {
                    // The HTTP URL is passed as the literal string NULL; a failed login sets FAIL
                    // and skips the import.
                    if(!app.connect(args[i], "NULL")) {
                        rc = FAIL;
                    }
                    i++;
                } else {
                    i++;
                }
            }
            if(rc == SUCCESS) {
                try {
                    app.doImport(name, jarFile, comment, map);
                } catch(java.lang.Throwable x) {
                    x.printStackTrace();
                    rc = FAIL;
                }
                // Logout runs whether or not the import threw, since that exception is caught just
                // above.
                app.disconnect();
            }
        } else {
            System.err.println("Usage: <iiopURL> [-n name] [-j jarfile] [-comment comment]  [-category category] [-className className] [-description description]");
        }
        System.exit(rc);
    }
    
    // This class is used for logging in and importing data
    
    class FactoryOwner extends ServerImpl {
        FactoryOwner(ServerInfo serverInfo) throws Exception {
            super(serverInfo);
        }
    }
    
}
