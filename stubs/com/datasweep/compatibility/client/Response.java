// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

import java.util.Vector;

/** The result of a call together with the errors it met. */
public class Response {
    private Vector errors = new Vector();
    private Object result;

    public void addError(Error error) {
        errors.add(error);
    }

    public Error[] getErrors() {
        return (Error[]) errors.toArray(new Error[errors.size()]);
    }

    /** The message of the first error, or "OK" when there is none. */
    public String getFirstErrorMessage() {
        return errors.isEmpty() ? "OK" : ((Error) errors.get(0)).getMessage();
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
