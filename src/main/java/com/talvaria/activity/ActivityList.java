package com.talvaria.activity;

import com.datasweep.compatibility.buildtime.FilterFactory4ImportAndExport;
import com.datasweep.compatibility.client.AddOn;
import com.datasweep.compatibility.manager.ServerImpl;
import com.talvaria.tools.dsx.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Puts the jars of user-defined activities on the class path, so that activity classes named in
 * activity sets can be loaded.
 */
public class ActivityList {

    public static Logger log = Logger.getLogger("DSXTool");

    /** Default directory where the add-on jars of the server are written. */
    public static final String PDJAR = new File(System.getProperty("java.io.tmpdir"), "pdjar").getPath();

    private static String jarLocation = PDJAR;

    public static void setJarLocation(String location) {
        jarLocation = location;
    }

    /** Adds a jar holding user-defined activities to the class path (the -a option). */
    public static void addActivityControl(String jarPath) {
        try {
            Helper.addJarToClassPath(new File(jarPath));
        } catch (Exception e) {
            log.error("ERROR: cannot add activity jar " + jarPath + " to the class path", e);
        }
    }

    /**
     * Writes the jars of the server's add-ons under the jar location and adds them to the class
     * path. Libraries are loaded too, since activity classes may use them.
     */
    public static void loadClientActivities(ServerImpl server) throws Exception {
        List addOns = server.getObjectManager(AddOn.class).getObjects(
                FilterFactory4ImportAndExport.createFilter(server, AddOn.class));
        File dir = new File(jarLocation);
        dir.mkdirs();
        for (int i = 0; i < addOns.size(); i++) {
            AddOn addOn = (AddOn) addOns.get(i);
            byte[] jarContent = addOn.getBlobData();
            if (jarContent == null || addOn.getFilePath() == null) {
                continue;
            }
            File jarFile = new File(dir, new File(addOn.getFilePath()).getName());
            FileOutputStream fos = new FileOutputStream(jarFile);
            fos.write(jarContent);
            fos.close();
            Helper.addJarToClassPath(jarFile);
        }
    }
}
