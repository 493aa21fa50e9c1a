// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.manager;

import com.datasweep.compatibility.client.ATDefinition;
import com.datasweep.compatibility.client.DataDictionaryClass;
import com.datasweep.compatibility.client.DatasweepException;
import com.datasweep.compatibility.client.Keyed;
import com.datasweep.compatibility.client.ServerInfo;
import com.datasweep.compatibility.client.UDADefinition;
import com.datasweep.compatibility.client.User;
import com.datasweep.compatibility.dsx.DSExport;
import com.datasweep.compatibility.dsx.DSExportMetaData;
import com.datasweep.compatibility.dsx.DSXUtilities;
import com.datasweep.plantops.common.dataobjects.DKeyed;
import com.datasweep.plantops.common.dataobjects.DUser;

import java.io.File;
import java.util.TimeZone;

/**
 * A session with the server. The stand-in server keeps the objects of its site in one .dsx file,
 * named by the system property SITE_FILE_PROPERTY; it logs any user in and grants the privileges
 * that the system property PRIVILEGES_PROPERTY lists (see User.hasPrivilege).
 */
public class ServerImpl {
    public static final String SITE_FILE_PROPERTY = "server.site.file";
    public static final String PRIVILEGES_PROPERTY = "server.privileges";

    private static ServerImpl defaultServer;

    private User user;
    private DSExport site;
    private SiteCache siteCache = new SiteCache();
    private ProxyFactory proxyFactory = new ProxyFactory(this);
    private TrxInfoManager trxInfoManager = new TrxInfoManager();

    public ServerImpl(ServerInfo serverInfo) {
    }

    public static ServerImpl getDefaultServer() {
        return defaultServer;
    }

    public static void setDefaultServer(ServerImpl server) {
        defaultServer = server;
    }

    /**
     * Logs the user in, with the user of the site that has this name if there is one. The site
     * file is read here, so a missing site fails the login.
     */
    public User login(String userName, String password) throws DatasweepException {
        User result = (User) getObjectManager(User.class).getObject(userName);
        if (result == null) {
            DUser data = new DUser();
            data.setName(userName);
            result = new User();
            result.init(this, data);
        }
        user = result;
        return result;
    }

    public void logout() {
        user = null;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public SiteCache getSiteCache() {
        return siteCache;
    }

    /** The manager of the objects of a client class. */
    public ObjectManager getObjectManager(Class clientClass) {
        if (clientClass == DataDictionaryClass.class) {
            return new DataDictionaryClassManager(this);
        }
        if (clientClass == UDADefinition.class) {
            return getUDAManager();
        }
        return new ObjectManager(this, clientClass);
    }

    /** The manager of the rows (clientClass) of an application table definition (owner). */
    public ObjectManager getObjectManager(Class clientClass, Keyed owner) {
        return new ATRowManager(this, clientClass, (ATDefinition) owner);
    }

    public UDAManager getUDAManager() {
        return new UDAManager(this);
    }

    public ProxyFactory getProxyFactory() {
        return proxyFactory;
    }

    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    public TrxInfoManager getTrxInfo() {
        return trxInfoManager;
    }

    /** The data objects of the site, read from the site file the first time. */
    public DKeyed[] getSiteObjects() throws DatasweepException {
        return getSite().getObjects();
    }

    /** The meta data of the site file. */
    public DSExportMetaData getSiteMetaData() throws DatasweepException {
        return getSite().getMetaData();
    }

    /** Replaces the data objects of the site (saveSiteObjects writes them). */
    public void setSiteObjects(DKeyed[] objects) throws DatasweepException {
        getSite().setObjects(objects);
    }

    /** Writes the data objects of the site back to the site file. */
    public void saveSiteObjects() throws DatasweepException {
        String path = getSiteFilePath();
        try {
            DSXUtilities.writeObjectsToFile(new File(path), getSite());
        } catch (Exception x) {
            throw new DatasweepException("Cannot write the site file " + path, x);
        }
    }

    private DSExport getSite() throws DatasweepException {
        if (site == null) {
            String path = getSiteFilePath();
            try {
                site = DSXUtilities.readObjectsFromFile(new File(path));
            } catch (Exception x) {
                throw new DatasweepException("Cannot read the site file " + path, x);
            }
            // A site without objects is read as null.
            if (site.getObjects() == null) {
                site.setObjects(new DKeyed[0]);
            }
        }
        return site;
    }

    private String getSiteFilePath() throws DatasweepException {
        String path = System.getProperty(SITE_FILE_PROPERTY);
        if (path == null) {
            throw new DatasweepException("No site: the system property " + SITE_FILE_PROPERTY + " is not set");
        }
        return path;
    }
}
