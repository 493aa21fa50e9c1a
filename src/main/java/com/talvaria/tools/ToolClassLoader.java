package com.talvaria.tools;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The system class loader of the tools (-Djava.system.class.loader): a URLClassLoader over the
 * class path, so that Helper.addJarToClassPath can add add-on jars to the loader of the tools.
 */
public class ToolClassLoader extends URLClassLoader {

    public ToolClassLoader(ClassLoader parent) throws MalformedURLException {
        // The parent of the default application loader, so that the classes on the class path
        // are loaded here and not by the default loader.
        super(classPath(), parent.getParent());
    }

    private static URL[] classPath() throws MalformedURLException {
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[entries.length];
        for (int i = 0; i < entries.length; i++) {
            urls[i] = new File(entries[i]).toURI().toURL();
        }
        return urls;
    }
}
