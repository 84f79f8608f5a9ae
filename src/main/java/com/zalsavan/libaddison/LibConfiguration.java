/*
 * Mutable holder for device type, UUID, platform, auth code, debug config, app version code,
 * device size, the server data model, two user storages and the ILibAddison callbacks, later
 * handed to AddisonLib.setUp. Every setter returns this, so one chained expression can fill it.
 * Nothing is checked or defaulted, so any value never set reads back as null.
 */
package com.zalsavan.libaddison;

import com.zalsavan.libaddison.network.ServerDataModel;
import com.zalsavan.libaddison.storage.UserFavoriteStorage;
import com.zalsavan.libaddison.storage.UserSettingStorage;

public class LibConfiguration {

    private String deviceType;
    private String uuId;
    private String platform;
    private String authCode;
    private String debugConfig;
    private String appVersionCode;
    private String deviceSize;
    /**
     * Set through setServerDataModel but read back through getServer; the two names differ.
     */
    private ServerDataModel serverDataModel;

    /**
     * The two storage fields are declared further down; AddisonLib.getFavoriteStorage and
     * getSettingStorage read them through these accessors.
     */
    public UserFavoriteStorage getFavoriteStorage() {
        return favoriteStorage;
    }

    public LibConfiguration setFavoriteStorage(UserFavoriteStorage favoriteStorage) {
        this.favoriteStorage = favoriteStorage;
        return this;
    }

    public UserSettingStorage getSettingStorage() {
        return settingStorage;
    }

    public LibConfiguration setSettingStorage(UserSettingStorage settingStorage) {
        this.settingStorage = settingStorage;
        return this;
    }

    /**
     * These fields are only reachable through the accessors above and the setters below.
     */
    private UserFavoriteStorage favoriteStorage;
    private UserSettingStorage settingStorage;
    private ILibAddison library;

    public LibConfiguration setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public LibConfiguration setUuId(String uuId) {
        this.uuId = uuId;
        return this;
    }

    public LibConfiguration setDeviceSize(String deviceSize) {
        this.deviceSize = deviceSize;
        return this;
    }

    public LibConfiguration setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    public LibConfiguration setAuthCode(String authCode) {
        this.authCode = authCode;
        return this;
    }

    public LibConfiguration setDebugConfig(String debugConfig) {
        this.debugConfig = debugConfig;
        return this;
    }

    public LibConfiguration setServerDataModel(ServerDataModel serverDataModel) {
        this.serverDataModel = serverDataModel;
        return this;
    }

    public LibConfiguration setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
        return this;
    }

    /**
     * Stored as library and returned by getILibAddison, which AddisonLib.getLibInterface calls.
     */
    public LibConfiguration setLibraryInterface(ILibAddison library){
        this.library = library;
        return this;
    }

    public ILibAddison getILibAddison(){
        return library;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Returns the value given to setUuId.
     */
    public String getUUID() {
        return uuId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public ServerDataModel getServer() {
        return serverDataModel;
    }

    public String getDebugConfig() {
        return debugConfig;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getDeviceSize() {
        return deviceSize;
    }

}
