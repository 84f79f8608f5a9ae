package com.zalsavan.libaddison.network;

/**
 * One server entry: the API host and the web, static and dynamic hosts that URLs are built on.
 * The 7-argument form names only the API host, which then serves the other hosts too.
 */
public class ServerDataModel {

    private final int id;
    private String apiServer;
    private final String enumName;
    private final boolean secure;
    private final String appId;
    private final String webServer;
    private final String contentServer;
    private final String staticServer;
    private final String dynamicServer;
    private final String databaseName;

    public ServerDataModel(int id, String apiServer, String enumName, boolean secure, String appId, String webServer,
                           String contentServer, String staticServer, String dynamicServer, String databaseName) {
        this.id = id;
        this.apiServer = apiServer;
        this.enumName = enumName;
        this.secure = secure;
        this.appId = appId;
        this.webServer = webServer;
        this.contentServer = contentServer;
        this.staticServer = staticServer;
        this.dynamicServer = dynamicServer;
        this.databaseName = databaseName;
    }

    public ServerDataModel(int id, String apiServer, String enumName, boolean secure, String appId,
                           String contentServer, String databaseName) {
        this(id, apiServer, enumName, secure, appId, null, contentServer, null, null, databaseName);
    }

    public int getId() {
        return id;
    }

    public String getEnumName() {
        return enumName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getProtocol() {
        return secure ? "https" : "http";
    }

    public String getApiServer() {
        return apiServer;
    }

    public String getWebServer() {
        return webServer != null ? webServer : apiServer;
    }

    public String getStaticServer() {
        return staticServer != null ? staticServer : apiServer;
    }

    public String getDynamicServer() {
        return dynamicServer != null ? dynamicServer : apiServer;
    }

    /** Points the entry at another host (and port), as the "dynamic" server setting does. */
    public void updateServer(String hostPort) {
        apiServer = hostPort;
    }
}
