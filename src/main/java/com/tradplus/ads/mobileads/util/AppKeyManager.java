/*
 * Records, for the life of the process, which app keys have been configured for each ad type.
 * getInstance creates the single shared instance on first call, and addAppKey creates a type's set
 * the first time that type is used.
 */
package com.tradplus.ads.mobileads.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide record of the app keys whose SDK has been configured, per ad type.
 */
public class AppKeyManager {

    public enum AdType {
        SHARE
    }

    private static AppKeyManager instance;

    private final Map<AdType, Set<String>> appKeys = new HashMap<AdType, Set<String>>();

    public static AppKeyManager getInstance() {
        if (instance == null) {
            instance = new AppKeyManager();
        }
        return instance;
    }

    /**
     * containsKey is checked first because get returns null for a type that was never added.
     */
    public boolean isInited(String appKey, AdType adType) {
        return appKeys.containsKey(adType) && appKeys.get(adType).contains(appKey);
    }

    public void addAppKey(String appKey, AdType adType) {
        if (!appKeys.containsKey(adType)) {
            appKeys.put(adType, new HashSet<String>());
        }
        appKeys.get(adType).add(appKey);
    }
}
