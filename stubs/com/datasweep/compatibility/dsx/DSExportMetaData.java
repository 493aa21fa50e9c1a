// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.dsx;

/**
 * The meta data of a .dsx file. All values are kept as text, so that a schema version such as
 * "08" keeps its leading zero; the versions are read from attributes or elements alike.
 */
public class DSExportMetaData {
    private String dbSchemaMinorVersion;
    private String dbSchemaMajorVersion;
    private String release;
    private String description;
    private String dateTime;
    private String dbDatabaseURL;
    private String build;

    public String getDbSchemaMinorVersion() {
        return dbSchemaMinorVersion;
    }

    public void setDbSchemaMinorVersion(String dbSchemaMinorVersion) {
        this.dbSchemaMinorVersion = dbSchemaMinorVersion;
    }

    public String getDbSchemaMajorVersion() {
        return dbSchemaMajorVersion;
    }

    public void setDbSchemaMajorVersion(String dbSchemaMajorVersion) {
        this.dbSchemaMajorVersion = dbSchemaMajorVersion;
    }

    public String getRelease() {
        return release;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDbDatabaseURL() {
        return dbDatabaseURL;
    }

    public void setDbDatabaseURL(String dbDatabaseURL) {
        this.dbDatabaseURL = dbDatabaseURL;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }
}
