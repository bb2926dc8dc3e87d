package com.ss.union.game.sdk.core.base.config;

/**
 * The game's keys and the SDK server address, set by the SDK start.
 */
public class SdkEnvironment {

    public static class Config {
        public static final String DEFAULT_SERVER_URL = "https://api.game-platform.example";

        private static String payKey;
        /**
         * Starts at the default, so requests made before setServerUrl go to the default host.
         */
        private static String serverUrl = DEFAULT_SERVER_URL;

        public static void setPayKey(String key) {
            payKey = key;
        }

        public static String getPayKey() {
            return payKey;
        }

        /**
         * Scheme, host and optional port with no trailing slash, because the request path, which
         * starts with a slash, is appended to it.
         */
        public static void setServerUrl(String url) {
            serverUrl = url;
        }

        /**
         * Scheme, host and port that every SDK request goes to.
         */
        public static String getServerUrl() {
            return serverUrl;
        }
    }

    public static class AppSignInfo {
        private static String appSign;

        public static void set(String sign) {
            appSign = sign;
        }

        /**
         * Null until set.
         */
        public static String get() {
            return appSign;
        }
    }
}
