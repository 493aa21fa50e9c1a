// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

/** A failure reported by the server. */
public class DatasweepException extends Exception {
    public DatasweepException(String message) {
        super(message);
    }

    public DatasweepException(String message, Throwable cause) {
        super(message, cause);
    }
}
