package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config: the state of the last fetch.
 */
public interface FirebaseRemoteConfigInfo {
    /**
     * The SDK's interface also has getFetchTimeMillis and getConfigSettings.
     */
    int getLastFetchStatus();
}
