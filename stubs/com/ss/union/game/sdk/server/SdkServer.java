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
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the SDK server, for the example and the tests: a small HTTP server on 127.0.0.1
 * that answers the SDK's requests, each answer computed from the request. Point the SDK start's
 * server_url at {@link #getUrl()}. Players' coins start at 0; a player marked as a minor may not pay.
 */
public class SdkServer {
    public static final int MINOR_REFUSED = 61004;
    private static final int COINS_SHORT = 62001;

    private final HttpServer server;
    private final AtomicInteger orders = new AtomicInteger();
    private final Map<String, Integer> coins = new ConcurrentHashMap<>();
    private final Set<String> minors = ConcurrentHashMap.newKeySet();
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

    public void creditCoins(String userId, int amount) {
        coins.merge(userId, amount, Integer::sum);
    }

    public void markMinor(String userId) {
        minors.add(userId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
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
            case "/pay/v1/no_account/create_order":
                return order("NA", request);
            case "/pay/v1/create_order":
                return minors.contains(request.optString("user_id")) ? minorRefused() : order("AC", request);
            case "/pay/v1/support":
                return minors.contains(request.optString("user_id")) ? minorRefused() : result(0, "可以支付", null);
            case "/pay/v1/galaxy/support":
                return result(0, "success", new JSONObject()
                        .put("user_coin", coins.getOrDefault(request.optString("user_id"), 0))
                        .put("product_coin", coinCost(request.getLong("total_amount"))));
            case "/pay/v1/galaxy/pay":
                return payWithCoins(request.getString("user_id"), coinCost(new JSONObject(request.getString("sign")).getLong("total_amount")));
            default:
                return result(404, "unknown path " + path, null);
        }
    }

    private JSONObject order(String prefix, JSONObject request) throws Exception {
        JSONObject sign = new JSONObject(request.getString("sign"));
        String orderId = prefix + request.getString("app_id") + "-" + orders.incrementAndGet();
        JSONObject payInfo = new JSONObject()
                .put("order_id", orderId)
                .put("subject", sign.optString("subject"))
                .put("total_amount", sign.getLong("total_amount"));
        return result(0, "success", new JSONObject()
                .put("order_id", orderId)
                .put("token", UUID.randomUUID().toString())
                .put("pay_info", payInfo.toString())
                .put("order_extra", sign.optString("extra")));
    }

    /**
     * One coin is worth 10 fen; a product costs at least one.
     */
    private static long coinCost(long totalAmount) {
        return Math.max(1, (totalAmount + 9) / 10);
    }

    private synchronized JSONObject payWithCoins(String userId, long cost) {
        int balance = coins.getOrDefault(userId, 0);
        if (balance < cost) {
            return result(COINS_SHORT, "小鱼币余额不足", null);
        }
        coins.put(userId, (int) (balance - cost));
        return result(0, "支付成功", null);
    }

    private static JSONObject minorRefused() {
        return result(MINOR_REFUSED, "未成年人暂不支持充值", null);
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
