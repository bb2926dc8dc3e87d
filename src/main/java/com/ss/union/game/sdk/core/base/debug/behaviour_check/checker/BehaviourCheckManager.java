/*
 * Chooses the behaviour checker on each call: the recording checker while GameSdkStatus reports
 * debug mode, otherwise one that ignores every call.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.checker;

import com.ss.union.game.sdk.core.base.config.status.GameSdkStatus;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.checker.api.BehaviourChecker;

public class BehaviourCheckManager {

    public static BehaviourChecker getChecker() {
        if (GameSdkStatus.isDebugMode()) {
            return DefaultBehaviourChecker.getInstance();
        } else {
            return NoopBehaviourChecker.getInstance();
        }
    }

}
