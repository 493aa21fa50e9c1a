// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

/**
 * Where the server is reached. The stand-in server keeps its site in a file (see ServerImpl), so
 * the URLs are not used.
 */
public class ServerInfo {

    public ServerInfo(String iiopURL, String httpURL) {
    }
}
