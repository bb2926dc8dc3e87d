package com.ss.union.game.sdk.core.base.init.config.data.module.pay;

public class UnnamedPayTipsConfig {
    /**
     * False until set, so no real-name prompt is shown by default.
     */
    private static boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * A player who has not verified a real name is asked to before paying.
     */
    public static boolean isEnabled() {
        return enabled;
    }
}
