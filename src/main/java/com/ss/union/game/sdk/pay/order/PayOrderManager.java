/*
 * Builds the SDK's pay requests and turns each reply into the callbacks that the pay flow uses.
 * Every reply passes through Answer, which reduces it to a code, a message and a never-null data
 * object before each request's own onAnswer picks a callback. Player requests share
 * playerRequest's identity params, and the two order requests share orderCallback.
 */
package com.ss.union.game.sdk.pay.order;

import com.ss.union.game.sdk.common.net.NetClient;
import com.ss.union.game.sdk.common.net.http.base.request.JsonRequest;
import com.ss.union.game.sdk.common.net.http.base.request.RequestCallback;
import com.ss.union.game.sdk.common.net.http.base.response.HttpResponse;
import com.ss.union.game.sdk.core.applog.AppLogManager;
import com.ss.union.game.sdk.core.base.account.AccountManager;
import com.ss.union.game.sdk.core.base.config.AppInfo;
import com.ss.union.game.sdk.core.base.config.SdkEnvironment;
import com.ss.union.game.sdk.pay.callback.CreateOrderCallback;
import com.ss.union.game.sdk.pay.callback.LGPayCallback;
import com.ss.union.game.sdk.pay.callback.LGPayGalaxySupportCallback;
import com.ss.union.game.sdk.pay.callback.LGPaySupportCallback;
import com.ss.union.game.sdk.pay.model.CreateOrderResult;

import org.json.JSONObject;

/**
 * The pay requests to the SDK server. An answer with code 0 succeeds; any other answer fails with
 * the server's code and message, and a request that got no answer with NETWORK_ERROR.
 */
public class PayOrderManager {
    public static final int NETWORK_ERROR = -1;

    /**
     * Only the paths of these URLs matter: JsonRequest swaps scheme, host and port for
     * SdkEnvironment.Config.getServerUrl() at send time, so a server set after this class loads
     * still takes effect.
     */
    private static final String HOST = SdkEnvironment.Config.DEFAULT_SERVER_URL;
    private static final String NO_ACCOUNT_ORDER_URL = HOST + "/pay/v1/no_account/create_order";
    private static final String ORDER_URL = HOST + "/pay/v1/create_order";
    private static final String SUPPORT_URL = HOST + "/pay/v1/support";
    private static final String GALAXY_SUPPORT_URL = HOST + "/pay/v1/galaxy/support";
    private static final String GALAXY_PAY_URL = HOST + "/pay/v1/galaxy/pay";

    /**
     * Creates a no-account order.
     */
    public static void createOrder(String appId, String deviceId, String sign, CreateOrderCallback callback) {
        NetClient.request(NO_ACCOUNT_ORDER_URL)
                .addParam("app_id", appId)
                .addParam("device_id", deviceId)
                .addParam("sign", sign)
                .execute(orderCallback(callback));
    }

    /**
     * Creates an order for the signed-in player.
     */
    public static void createOrder(String appId, String playerId, String token, String deviceId, String sign,
                                   CreateOrderCallback callback) {
        // Unlike the no-account order, this sends the player id and token passed in, not the
        // signed-in ones from AccountManager.
        NetClient.request(ORDER_URL)
                .addParam("app_id", appId)
                .addParam("user_id", playerId)
                .addParam("token", token)
                .addParam("device_id", deviceId)
                .addParam("sign", sign)
                .execute(orderCallback(callback));
    }

    public static void queryPaySupport(long totalAmount, final LGPaySupportCallback callback) {
        playerRequest(SUPPORT_URL)
                .addParam("total_amount", totalAmount)
                .execute(new Answer() {
                    @Override
                    void onAnswer(int code, String message, JSONObject data) {
                        // Data is ignored; code 0 means the amount may be paid, and NETWORK_ERROR
                        // also reaches the caller as a code.
                        callback.onResponse(code, message);
                    }
                });
    }

    public static void queryGalaxyPaySupport(String productId, String productName, long totalAmount,
                                             final LGPayGalaxySupportCallback callback) {
        playerRequest(GALAXY_SUPPORT_URL)
                .addParam("product_id", productId)
                .addParam("subject", productName)
                .addParam("total_amount", totalAmount)
                .execute(new Answer() {
                    @Override
                    void onAnswer(int code, String message, JSONObject data) {
                        // e.g. code 0 with data user_coin 120 and product_coin 60 gives
                        // onSupport(120, 60); a missing field reads as 0, and any nonzero code,
                        // NETWORK_ERROR included, goes to onResponse.
                        if (code == 0) {
                            callback.onSupport(data.optInt("user_coin"), data.optInt("product_coin"));
                        } else {
                            callback.onResponse(code, message);
                        }
                    }
                });
    }

    public static void payWithGalaxy(String sign, final LGPayCallback callback) {
        playerRequest(GALAXY_PAY_URL)
                .addParam("sign", sign)
                .execute(new Answer() {
                    @Override
                    void onAnswer(int code, String message, JSONObject data) {
                        // The server's code becomes the pay result unchanged, so code 0 from the
                        // server reads as paid.
                        callback.onPayResult(code, message);
                    }
                });
    }

    private static JsonRequest playerRequest(String url) {
        // The identity is read at call time; a null id or token drops its key, because put removes
        // null values.
        return NetClient.request(url)
                .addParam("app_id", AppInfo.getAppId())
                .addParam("user_id", AccountManager.getUserId())
                .addParam("token", AccountManager.getToken())
                .addParam("device_id", AppLogManager.getInstance().getDid());
    }

    private static Answer orderCallback(final CreateOrderCallback callback) {
        return new Answer() {
            @Override
            void onAnswer(int code, String message, JSONObject data) {
                // Any nonzero code, NETWORK_ERROR included, fails with either the server's message
                // or the network message.
                if (code != 0) {
                    callback.onFailure(code, message);
                    return;
                }
                CreateOrderResult result = new CreateOrderResult();
                // optString gives an empty string for a missing field: data holding only order_id
                // A1 yields orderId A1 and an empty token, payInfo and orderExtra.
                result.orderId = data.optString("order_id");
                result.token = data.optString("token");
                result.payInfo = data.optString("pay_info");
                result.orderExtra = data.optString("order_extra");
                callback.onSuccess(result);
            }
        };
    }

    /**
     * Hands on the server's code, message and data, or NETWORK_ERROR when no answer came.
     */
    private abstract static class Answer extends RequestCallback<JSONObject, JsonRequest> {

        abstract void onAnswer(int code, String message, JSONObject data);

        @Override
        public void onResponse(JsonRequest request, HttpResponse<JSONObject, JsonRequest> response) {
            // Keeps the base class's log of the status before the body is handled.
            super.onResponse(request, response);
            JSONObject data = response.body.optJSONObject("data");
            // A body without a code field reads as NETWORK_ERROR; missing or non-object data
            // becomes an empty object, so onAnswer never sees null data.
            onAnswer(response.body.optInt("code", NETWORK_ERROR), response.body.optString("message"),
                    data == null ? new JSONObject() : data);
        }

        @Override
        public void onFailure(JsonRequest request, HttpResponse<JSONObject, JsonRequest> response) {
            // Reached for non-200 statuses too, not only for dropped connections; the message is a
            // fixed prefix plus the status text or exception text from JsonRequest.
            onAnswer(NETWORK_ERROR, "网络请求失败：" + response.message, new JSONObject());
        }
    }
}
