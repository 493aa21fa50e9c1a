// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

/**
 * Where the server is reached. The stand-in server keeps its site in a file, so it only keeps the
 * URLs.
 */
public class ServerInfo {
    private String iiopURL;
    private String httpURL;

    public ServerInfo(String iiopURL, String httpURL) {
        this.iiopURL = iiopURL;
        this.httpURL = httpURL;
    }

    public String getIiopURL() {
        return iiopURL;
    }

    public String getHttpURL() {
        return httpURL;
    }
}
