package com.ss.union.game.sdk.server;

import com.ss.union.game.sdk.common.util.FileUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the SDK server, for the example and the tests: a small HTTP server on 127.0.0.1
 * that answers the SDK's requests, each answer computed from the request. Point the SDK start's
 * server_url at {@link #getUrl()}.
 */
public class SdkServer {
    private final HttpServer server;
    private volatile JSONObject rules = new JSONObject();

    private SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SdkServer start() throws IOException {
        return new SdkServer();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The behaviour check rules that the rules request answers with from now on.
     */
    public void setRules(JSONObject rules) {
        this.rules = rules;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject request = new JSONObject(FileUtils.readAll(in));
            answer = answer(exchange.getRequestURI().getPath(), request);
        } catch (Exception e) {
            answer = result(400, String.valueOf(e), null);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws Exception {
        switch (path) {
            case "/client/tools/behavior/v/detectionRegular":
                return result(0, "success", rules);
            default:
                return result(404, "unknown path " + path, null);
        }
    }

    private static JSONObject result(int code, String message, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("message", message);
            result.put("data", data);
        } catch (Exception ignored) {
        }
        return result;
    }
}
