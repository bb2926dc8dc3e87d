/*
 * Sends one POST per execute call: params are collected as a JSON object, written as the UTF-8
 * body on a new thread, and the reply is parsed as JSON. Every outcome is packed into an
 * HttpResponse, and the callback runs on the main looper: onResponse when a body was parsed,
 * onFailure otherwise.
 */
package com.ss.union.game.sdk.common.net.http.base.request;

import android.os.Handler;
import android.os.Looper;

import com.ss.union.game.sdk.common.net.http.base.response.HttpResponse;
import com.ss.union.game.sdk.common.util.FileUtils;
import com.ss.union.game.sdk.core.base.config.SdkEnvironment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A POST with a JSON body of its params, answered with a JSON body. It runs off the main thread
 * and calls back on it; the url's host is replaced by the SDK server address setting.
 */
public class JsonRequest {
    private final String url;
    private final JSONObject params = new JSONObject();

    public JsonRequest(String url) {
        this.url = url;
    }

    /**
     * Returns this for chaining; a pair that org.json rejects is left out with its stack trace
     * printed, and on Android a null value removes the key instead of storing it.
     */
    public JsonRequest addParam(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public void execute(final RequestCallback<JSONObject, JsonRequest> callback) {
        // A fresh thread for each call keeps the blocking connection off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResponse<JSONObject, JsonRequest> response = send();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A body exists only for a 200 answer that parsed as JSON, so non-200
                        // statuses and exceptions both go to onFailure.
                        if (response.body != null) {
                            callback.onResponse(JsonRequest.this, response);
                        } else {
                            callback.onFailure(JsonRequest.this, response);
                        }
                    }
                });
            }
        }).start();
    }

    private HttpResponse<JSONObject, JsonRequest> send() {
        // Stays -1 when the exception comes before a status was read.
        int code = -1;
        try {
            // Only the path and query of url survive: with a server setting S, a url ending in
            // /pay/v1/support is sent to S followed by /pay/v1/support.
            URL target = new URL(SdkEnvironment.Config.getServerUrl() + new URL(url).getFile());
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            }
            code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return new HttpResponse<>(code, null, connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                return new HttpResponse<>(code, new JSONObject(FileUtils.readAll(in)), "");
            }
        } catch (Exception e) {
            // Any exception, including a body that is not JSON, becomes a null body with the
            // exception text as the message.
            return new HttpResponse<>(code, null, String.valueOf(e));
        }
    }
}
