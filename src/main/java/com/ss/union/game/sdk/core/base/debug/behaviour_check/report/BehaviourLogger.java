package com.ss.union.game.sdk.core.base.debug.behaviour_check.report;

import com.ss.union.game.sdk.common.util.log.LogUtil;

public class BehaviourLogger {

    /**
     * Logs an error that no rule matched, so that a rule can be written for it.
     */
    public static void logUnmatchedError(String type, String module, String code, String detail) {
        // Logged at debug level under LogUtil's tag; a null argument prints as null.
        LogUtil.log("behaviour check unmatched error: type = " + type + " module = " + module
                + " code = " + code + " detail = " + detail);
    }
}
