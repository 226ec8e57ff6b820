/*
 * Holds the app-wide settings that arrive as the commonInfo part of JsonSetting, or that are
 * rebuilt from saved preferences. newCommonInfo fills only the server, storage, two notification
 * domains, clt domain and coordinator flag from PrefsManager. Every other field keeps the default
 * declared here. The server, storage, notification and clt getters replace a null or empty value
 * with an ApiConfig value, or for clt with getServer(). Callers therefore read the fallback
 * instead of an empty field.
 */
package com.welmevan.animal.collections.model;

import com.welmevan.animal.collections.api.ApiConfig;
import com.welmevan.animal.collections.preferences.PrefsManager;

public class CommonInfo {

    private int awaitSend = 60;
    private int maxListen = 5;
    private int adCount = 7;
    private int nativeAdCount = 10;
    private long waitingShowInter = 0;
    private int fixedKeywordNum = 4;
    private Long lastUpdate = 1457836462781L;
    private String serverNtf = "";
    private String serverNtfV2 = "";
    private String serverClt = "";
    private String typeAds = "random";
    private String server = "";
    private String storage = "";
    private boolean supportInter = false;
    private boolean supportApplovin = false;
    private boolean supportApplovinInter = false;
    private boolean supportAdaptiveBanner = false;
    private boolean supportIronsrc = false;
    private boolean supportNative = false;
    private boolean activeServer = false;
    private boolean isCoordinator = true;
    private boolean isPlayHandler = true;
    private boolean keepScreenOn = true;
    private String scenarioNotify = "";
    private boolean isLogPlay = false;
    private boolean supportS3Default = false;
    private boolean supportMnt = false;
    private String supportOpenWeb = "";
    private String ifbCountries = "";
    private String delayCountries = "";
    private String urlDefaultInfo = "";
    private String urlStorageFailed = "";
    private String countryCodeURL = "";
    private String checkServer = "";
    private String checkStorage = "";
    private String originStoragePattern = "";
    private String interUnitId = "";
    private String endpointMnt = "";
    private String delayConfig = "";
    private String latestVersion = "";

    /**
     * Missing preference keys fall back to ApiConfig.appName for storage and
     * ApiConfig.backupDomain for notify_domain, and coordinator defaults to true. The v2 and clt
     * domains become empty strings; getServerClt later resolves an empty clt domain to
     * getServer().
     */
    public static CommonInfo newCommonInfo(PrefsManager prefsManager){
        return new CommonInfo()
                .setServer(prefsManager.getServer())
                .setStorage(prefsManager.getString("setting_storage", ApiConfig.appName))
                .setServerNtf(prefsManager.getString("notify_domain", ApiConfig.backupDomain))
                .setServerNtfV2(prefsManager.getStringOrEmpty("setting_domain_ntf_v2"))
                .setServerClt(prefsManager.getStringOrEmpty("setting_domain_clt"))
                .setCoordinator(prefsManager.getBoolean("coordinator", true));
    }

    public int getAdCount() {
        return adCount;
    }

    public int getAwaitSend() {
        return awaitSend;
    }

    public String getCheckServer() {
        return checkServer;
    }

    public String getCheckStorage() {
        return checkStorage;
    }

    public String getCountryCodeURL() {
        return countryCodeURL;
    }

    public String getDelayConfig() {
        return delayConfig;
    }

    public String getDelayCountries() {
        return delayCountries;
    }

    public String getEndpointMnt() {
        // Trimmed on every read, so surrounding spaces in the stored endpoint never reach callers.
        return endpointMnt.trim();
    }

    public int getFixedKeywordNum() {
        return fixedKeywordNum;
    }

    public String getIfbCountries() {
        return ifbCountries;
    }

    public String getInterUnitId() {
        return interUnitId;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public int getMaxListen() {
        return maxListen;
    }

    public int getNativeAdCount() {
        return nativeAdCount;
    }

    public String getOriginStoragePattern() {
        return originStoragePattern;
    }

    public String getScenarioNotify() {
        return scenarioNotify;
    }

    public String getServer() {
        // Example: with server "" or null, this returns ApiConfig.defaultDomain.
        return server != null && !server.isEmpty() ? server : ApiConfig.defaultDomain;
    }

    public String getServerClt() {
        // Falls back through getServer(), so an empty clt domain with an empty server also yields
        // ApiConfig.defaultDomain.
        return serverClt != null && !serverClt.isEmpty() ? serverClt : getServer();
    }

    public String getServerNtf() {
        // Uses the same ApiConfig.backupDomain that newCommonInfo applies when notify_domain is
        // absent.
        return serverNtf != null && !serverNtf.isEmpty() ? serverNtf : ApiConfig.backupDomain;
    }

    public String getServerNtfV2() {
        // Unlike the other domain getters, this has no fallback and may return an empty string or
        // null.
        return serverNtfV2;
    }

    public String getStorage() {
        // A null or empty storage becomes ApiConfig.appName, the same default newCommonInfo passes
        // for setting_storage.
        return storage != null && !storage.isEmpty() ? storage : ApiConfig.appName;
    }

    public String getSupportOpenWeb() {
        return supportOpenWeb;
    }

    public String getTypeAds() {
        return typeAds;
    }

    public String getUrlDefaultInfo() {
        return urlDefaultInfo;
    }

    public String getUrlStorageFailed() {
        return urlStorageFailed;
    }

    public long getWaitingShowInter() {
        return waitingShowInter;
    }

    public boolean isActiveServer() {
        return activeServer;
    }

    public boolean isCoordinator() {
        return isCoordinator;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public boolean isLogPlay() {
        return isLogPlay;
    }

    public boolean isPlayHandler() {
        return isPlayHandler;
    }

    public boolean isSupportAdaptiveBanner() {
        return supportAdaptiveBanner;
    }

    public boolean isSupportApplovin() {
        return supportApplovin;
    }

    public boolean isSupportApplovinInter() {
        return supportApplovinInter;
    }

    public boolean isSupportInter() {
        return supportInter;
    }

    public boolean isSupportIronsrc() {
        return supportIronsrc;
    }

    public boolean isSupportMnt() {
        return supportMnt;
    }

    public boolean isSupportNative() {
        return supportNative;
    }

    public boolean isSupportS3Default() {
        return supportS3Default;
    }

    /**
     * The six setters return this so newCommonInfo can chain them; fields without a setter change
     * only through their declared defaults or JSON parsing.
     */
    public CommonInfo setCoordinator(boolean coordinator) {
        isCoordinator = coordinator;
        return this;
    }

    public CommonInfo setServer(String server) {
        this.server = server;
        return this;
    }

    public CommonInfo setServerClt(String serverClt) {
        this.serverClt = serverClt;
        return this;
    }

    public CommonInfo setServerNtf(String serverNtf) {
        this.serverNtf = serverNtf;
        return this;
    }

    public CommonInfo setServerNtfV2(String serverNtfV2) {
        this.serverNtfV2 = serverNtfV2;
        return this;
    }

    public CommonInfo setStorage(String storage) {
        this.storage = storage;
        return this;
    }
}
