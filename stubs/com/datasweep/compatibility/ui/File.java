// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.ui;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class File {

    /** Copies a file, replacing the target. */
    public static void copy(String from, String to) throws java.io.IOException {
        Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
    }
}
