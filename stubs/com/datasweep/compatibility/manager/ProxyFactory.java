// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.manager;

/** Gives the proxies through which data objects are read from and stored on the server. */
public class ProxyFactory {
    private ObjectRetrieval2Proxy retrievalProxy;
    private ObjectStorage2Proxy storageProxy;

    public ProxyFactory(ServerImpl server) {
        retrievalProxy = new ObjectRetrieval2Proxy(server);
        storageProxy = new ObjectStorage2Proxy(server);
    }

    public ObjectRetrieval2Proxy getObjectRetrieval2Proxy() {
        return retrievalProxy;
    }

    public ObjectStorage2Proxy getObjectStorage2Proxy() {
        return storageProxy;
    }
}
