/*
 * Reads typed Remote Config values and answers false, 0 or an empty string when the config
 * instance can't be created.
 */
package com.solsalio.lychee.util;

public class RemoteConfigValues {

    public static Boolean getBoolean(String key) {
        com.google.firebase.remoteconfig.FirebaseRemoteConfig config = RemoteConfigManager.getConfig();
        if(config != null){
            return config.getBoolean(key);
        }else {
            return false;
        }

    }

    public static Integer getInt(String key) {
        com.google.firebase.remoteconfig.FirebaseRemoteConfig config = RemoteConfigManager.getConfig();
        if(config != null){
            // Narrowing the long to int keeps only its low 32 bits, so 4294967297 becomes 1.
            return (int) config.getLong(key);
        }else {
            return 0;
        }
    }

    public static String getString(String key) {
        com.google.firebase.remoteconfig.FirebaseRemoteConfig config = RemoteConfigManager.getConfig();
        if(config != null){
            return config.getString(key);
        }else {
            return "";
        }
    }
}
