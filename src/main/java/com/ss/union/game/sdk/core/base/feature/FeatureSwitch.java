package com.ss.union.game.sdk.core.base.feature;

public class FeatureSwitch {
    /**
     * False until set, so coin pay is off by default.
     */
    private static boolean galaxyPayEnabled;

    public static void setGalaxyPayEnabled(boolean enabled) {
        galaxyPayEnabled = enabled;
    }

    /**
     * Coin ("galaxy") pay is offered before the native pay.
     */
    public static boolean isGalaxyPayEnabled() {
        return galaxyPayEnabled;
    }
}
