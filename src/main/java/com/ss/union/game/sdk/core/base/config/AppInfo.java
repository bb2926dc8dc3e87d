package com.ss.union.game.sdk.core.base.config;

/**
 * The game's app id, set by the SDK start.
 */
public class AppInfo {
    private static String appId;

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        // Null until the SDK start sets it; pay requests send it as app_id.
        return appId;
    }
}
