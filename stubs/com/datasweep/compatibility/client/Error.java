// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

import com.datasweep.compatibility.manager.ServerImpl;

/**
 * An error of a Response: a message code with its arguments. The stand-in server has no message
 * table, so the message is the code followed by the arguments.
 */
public class Error {
    private String code;
    private String[] arguments;

    public Error(String code, String[] arguments, ServerImpl server) {
        this.code = code;
        this.arguments = arguments;
    }

    public String[] getArguments() {
        return arguments;
    }

    public String getMessage() {
        StringBuffer message = new StringBuffer(code);
        for (int i = 0; arguments != null && i < arguments.length; i++) {
            message.append(i == 0 ? ": " : " ").append(arguments[i]);
        }
        return message.toString();
    }
}
