/*
 * Starts the SDK from the game's settings JSON. It stores the context, app id, pay key, app sign
 * and server URL, sets debug mode and the two pay switches, then refreshes the behaviour rules. A
 * missing key gives optString's "" or optBoolean's false, and server_url falls back to
 * DEFAULT_SERVER_URL. The flag is set only after all of that, and the checker hears of the start
 * after the flag, so its listeners see the SDK as started.
 */
package com.ss.union.game.sdk.v.core;

import android.content.Context;

import com.ss.union.game.sdk.common.util.ContextUtils;
import com.ss.union.game.sdk.core.base.config.AppInfo;
import com.ss.union.game.sdk.core.base.config.SdkEnvironment;
import com.ss.union.game.sdk.core.base.config.status.GameSdkStatus;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.checker.BehaviourCheckManager;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.regular.BehaviourRegularLoader;
import com.ss.union.game.sdk.core.base.feature.FeatureSwitch;
import com.ss.union.game.sdk.core.base.init.config.data.module.pay.UnnamedPayTipsConfig;

import org.json.JSONObject;

/**
 * The SDK start. The game's settings come as one JSON object: app_id, pay_key, app_sign, debug,
 * galaxy_pay (coin pay), unnamed_pay_tips (real-name tips before pay) and server_url (the SDK
 * server address).
 */
public class VGameCore {
    /**
     * Volatile, so a read on another thread sees the value init wrote. Nothing in this class sets
     * it back to false, and calling init again sets it to true again.
     */
    private static volatile boolean initSuccess;

    public static void init(Context context, JSONObject settings) {
        ContextUtils.init(context);
        AppInfo.setAppId(settings.optString("app_id"));
        SdkEnvironment.Config.setPayKey(settings.optString("pay_key"));
        SdkEnvironment.AppSignInfo.set(settings.optString("app_sign"));
        SdkEnvironment.Config.setServerUrl(settings.optString("server_url", SdkEnvironment.Config.DEFAULT_SERVER_URL));
        GameSdkStatus.setDebugMode(settings.optBoolean("debug"));
        FeatureSwitch.setGalaxyPayEnabled(settings.optBoolean("galaxy_pay"));
        UnnamedPayTipsConfig.setEnabled(settings.optBoolean("unnamed_pay_tips"));
        BehaviourRegularLoader.refresh();
        initSuccess = true;
        BehaviourCheckManager.getChecker().notifyStart();
    }

    public static boolean isSdkInitSuccess() {
        return initSuccess;
    }
}
