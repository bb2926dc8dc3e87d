package com.ss.union.game.sdk.core.base.config.status;

/**
 * The SDK's run status, set by the SDK start from the game's debug setting.
 */
public class GameSdkStatus {
    public static final String DEBUG = "debug";
    public static final String RELEASE = "release";

    /**
     * False until set, so the status reads release before the SDK start.
     */
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * The status that the pay tracker records with each pay.
     */
    public static String get() {
        return debugMode ? DEBUG : RELEASE;
    }
}
