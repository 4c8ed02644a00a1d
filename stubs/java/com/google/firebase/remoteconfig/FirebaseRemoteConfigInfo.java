// Stand-in for Firebase Remote Config (not served by any registry): a small local replacement with no server.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigInfo {

    private final FirebaseRemoteConfigSettings configSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    /** The settings last passed to FirebaseRemoteConfig.setConfigSettings (defaults if never set). */
    public FirebaseRemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
