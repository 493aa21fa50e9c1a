// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.core.eventlog;

/** The event log of the client: the stand-in writes to System.err. */
public class EventLog {
    public static void logException(Throwable x, String source, String message) {
        System.err.println(source + ": " + message);
        x.printStackTrace();
    }
}
