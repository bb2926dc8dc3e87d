package com.ss.union.game.sdk.core.applog;

import com.ss.union.game.sdk.common.util.SpUtils;
import com.ss.union.game.sdk.common.util.log.LogUtil;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the analytics service: a device id made once and kept, and the events that the SDK
 * sends, logged.
 */
public class AppLogManager {
    private static final AppLogManager INSTANCE = new AppLogManager();

    public static AppLogManager getInstance() {
        return INSTANCE;
    }

    public String getDid() {
        SpUtils sp = SpUtils.getInstance("app_log");
        String did = sp.getString("device_id");
        if (did.isEmpty()) {
            did = UUID.randomUUID().toString();
            sp.put("device_id", did);
        }
        return did;
    }

    public void onEvent(String event, JSONObject params) {
        LogUtil.log("event " + event + " " + params);
    }
}
