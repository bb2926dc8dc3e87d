/*
 * Holds detection rules as two JSON trees, one read from the VBDError.json asset and one
 * downloaded from the server and cached through SpUtils. refresh reloads both trees and then,
 * unless the stored last-request time falls on the current day, sends a request; when the response
 * has a data object, that object replaces the cached text and the cached tree is reloaded.
 * findRule reads the two static fields, so until refresh has run both are null and every lookup
 * returns null.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.regular;

import android.text.TextUtils;

import com.ss.union.game.sdk.common.net.NetClient;
import com.ss.union.game.sdk.common.net.http.base.request.JsonRequest;
import com.ss.union.game.sdk.common.net.http.base.request.RequestCallback;
import com.ss.union.game.sdk.common.net.http.base.response.HttpResponse;
import com.ss.union.game.sdk.common.util.AppUtils;
import com.ss.union.game.sdk.common.util.ContextUtils;
import com.ss.union.game.sdk.common.util.FileUtils;
import com.ss.union.game.sdk.common.util.SpUtils;
import com.ss.union.game.sdk.common.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BehaviourRegularLoader {

    private static final String SP_NAME = "SP_NAME_BEHAVIOUR_CHECK";
    private static final String SP_KEY_REGULAR = "SP_KEY_BEHAVIOUR_CHECK_REGULAR";
    /**
     * Time of the last request attempt; it is written before the request is sent, so a failed
     * request still blocks further requests that day.
     */
    private static final String SP_KEY_LAST_FETCH = "SP_KEY_LAST_FETCH_TIME";
    private static final String REGULAR_URL = "https://api.game-platform.example/client/tools/behavior/v/detectionRegular";

    /**
     * Null when the asset cannot be read or is not valid JSON.
     */
    private static JSONObject assetRegular;
    /**
     * Null before refresh, when no cached text is stored, or when that text fails to parse;
     * otherwise replaced by saveRegular after a download.
     */
    private static JSONObject cachedRegular;

    /**
     * The asset and the cache are read synchronously, but the request is asynchronous, so
     * cachedRegular may change after this method returns.
     */
    public static void refresh() {
        assetRegular = loadAssetRegular();
        cachedRegular = loadCachedRegular();
        fetchRegularIfStale();
    }

    /**
     * Rules are nested check type, then module, then code; a miss at any level in the cached copy
     * falls through to the asset, and null means neither has the rule.
     */
    public static JSONObject findRule(String type, String module, String code) {
        // 优先使用缓存的下发规则，其次使用内置规则
        if (cachedRegular != null) {
            JSONObject typeRegular = cachedRegular.optJSONObject(type);
            if (typeRegular != null) {
                JSONObject moduleRegular = typeRegular.optJSONObject(module);
                if (moduleRegular != null) {
                    JSONObject rule = moduleRegular.optJSONObject(code);
                    if (rule != null) {
                        return rule;
                    }
                }
            }
        }

        // The asset is also searched when the cached tree has the type and module but not the
        // code: if the cache holds only type A, module M, code 1, a lookup of A/M/2 returns the
        // asset's rule for it, if any.
        if (assetRegular != null) {
            JSONObject typeRegular = assetRegular.optJSONObject(type);
            if (typeRegular != null) {
                JSONObject moduleRegular = typeRegular.optJSONObject(module);
                if (moduleRegular != null) {
                    JSONObject rule = moduleRegular.optJSONObject(code);
                    if (rule != null) {
                        return rule;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Write errors are swallowed; the reload then parses whatever text is stored, so a failed
     * write leaves the previous cached rules in use.
     */
    private static void saveRegular(String regular) {
        try {
            SpUtils.getInstance(SP_NAME).put(SP_KEY_REGULAR, regular);
        } catch (Throwable ignore) {
        }
        cachedRegular = loadCachedRegular();
    }

    private static JSONObject loadCachedRegular() {
        String regular = SpUtils.getInstance(SP_NAME).getString(SP_KEY_REGULAR);
        // Missing or empty stored text means no cached rules.
        if (TextUtils.isEmpty(regular)) {
            return null;
        }
        try {
            return new JSONObject(regular);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static JSONObject loadAssetRegular() {
        try {
            // Any exception, including a missing asset file, is caught below and leaves the asset
            // tree null.
            String str = FileUtils.readAsset(ContextUtils.getContext(), "VBDError.json");
            return new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void fetchRegularIfStale() {
        long last = SpUtils.getInstance(SP_NAME).getLong(SP_KEY_LAST_FETCH);
        long current = System.currentTimeMillis();
        // TimeUtils.isSameDay decides staleness, so the limit is one request per calendar day, not
        // per 24 hours.
        if (TimeUtils.isSameDay(last, current)) {
            return;
        }
        // Storing the time before the request makes later refresh calls that day skip the network,
        // even while this request is still pending.
        SpUtils.getInstance(SP_NAME).put(SP_KEY_LAST_FETCH, current);
        // The app's package name is sent as the lg_package parameter.
        NetClient.request(REGULAR_URL)
                .addParam("lg_package", AppUtils.getPackageName())
                .execute(new RequestCallback<JSONObject, JsonRequest>() {
                    @Override
                    public void onResponse(JsonRequest request, HttpResponse<JSONObject, JsonRequest> response) {
                        super.onResponse(request, response);
                        // Only the "data" object is stored; a response without one leaves the
                        // cached rules unchanged.
                        JSONObject payload = response.body.optJSONObject("data");
                        if (payload != null) {
                            saveRegular(payload.toString());
                        }
                    }
                });
    }
}
