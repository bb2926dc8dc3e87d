/*
 * Runs a payment flow for a game user identified only by the game's own user id, from parameter
 * checks through order creation to a payment screen. Both tryPayNoAccount entry points wrap the
 * caller's callback so every result is logged and tracked, then validate input with checkPayParams
 * and hand a signed payload to requestOrder. requestOrder applies a one-second throttle and
 * environment checks before createOrderAndPay asks PayOrderManager for an order and launches
 * NoAccountPayFragment. The only mutable shared state is the throttle timestamp on the single
 * INSTANCE. Every failure is reported through the wrapped callback, so callers receive exactly one
 * result per accepted call.
 */
package com.ss.union.game.sdk.pay;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.union.game.sdk.common.util.log.LogUtil;
import com.ss.union.game.sdk.core.applog.AppLogManager;
import com.ss.union.game.sdk.core.base.config.AppInfo;
import com.ss.union.game.sdk.core.base.config.SdkEnvironment;
import com.ss.union.game.sdk.core.base.config.status.GameSdkStatus;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.checker.BehaviourCheckManager;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.error.BehaviourCheckError;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.error.CheckModule;
import com.ss.union.game.sdk.pay.model.CreateOrderResult;
import com.ss.union.game.sdk.pay.tracker.PayTracker;
import com.ss.union.game.sdk.pay.order.PayOrderManager;
import com.ss.union.game.sdk.pay.callback.CreateOrderCallback;
import com.ss.union.game.sdk.pay.callback.IPayNoAccountService;
import com.ss.union.game.sdk.pay.callback.LGPayCallback;
import com.ss.union.game.sdk.pay.sign.PaySignGenerator;
import com.ss.union.game.sdk.pay.fragment.NoAccountPayFragment;
import com.ss.union.game.sdk.v.core.VGameCore;

import org.json.JSONException;
import org.json.JSONObject;

public class NoAccountPayManager implements IPayNoAccountService {
    /**
     * Package-private singleton, so the throttle timestamp below is shared by every caller
     * reaching the service through it.
     */
    static final NoAccountPayManager INSTANCE = new NoAccountPayManager();
    private static final int MIN_REQUEST_INTERVAL = 1000;
    /**
     * Time in ms of the last request that passed the throttle; zero lets the first request
     * through.
     */
    private long lastRequestTime = 0;

    /**
     * Field-based entry: builds an MD5 signature from the given fields and sends it to
     * requestOrder as the order payload.
     */
    @Override
    public void tryPayNoAccount(@NonNull final String cpUserId,
                                @NonNull final String orderNo,
                                @NonNull final String subject,
                                final long totalAmount,
                                @NonNull final String notifyUrl,
                                @NonNull final String productCode,
                                final String productName,
                                final long productCount,
                                final int productType,
                                final String extra,
                                final LGPayCallback callback) {
        LogUtil.log("no account pay start 1");
        PayTracker.setSdkStatus(GameSdkStatus.get());
        // The second argument distinguishes this field-based entry from the JSON entry, which
        // records false.
        PayTracker.PayMode.record(false, true);
        // Unlike the JSON entry, pay start is tracked before any validation, so calls rejected by
        // checkPayParams are still counted as started.
        PayTracker.trackPayStart(false, totalAmount);

        // Without a callback there is nowhere to report a result, so the call only raises a
        // behaviour alert and returns silently.
        if (callback == null) {
            BehaviourCheckManager.getChecker().addAlert(BehaviourCheckError.NoAccountPayErrors.paramError("2003001"));
            LogUtil.log("no account pay callback cannot be null");
            return;
        }
        // The wrapper tracks every result against totalAmount before forwarding it, and swallows
        // exceptions thrown by the game's callback so they never propagate back into the SDK flow.
        LGPayCallback wrapCallback = new LGPayCallback() {
            @Override
            public void onPayResult(int code, String msg) {
                LogUtil.log("no account pay result: code = " + code + " msg = " + msg);
                PayTracker.trackPayResult(false, totalAmount, code, msg);
                try {
                    callback.onPayResult(code, msg);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        // checkPayParams returns true when it has already reported the failure to wrapCallback;
        // here the configured pay key must be non-empty, which the JSON entry does not require.
        if (checkPayParams(cpUserId, orderNo, subject, totalAmount, notifyUrl, SdkEnvironment.Config.getPayKey(), true, wrapCallback)) {
            PayTracker.trackPayError(103);
            return;
        }
        // The amount is turned into its decimal text, e.g. 600 becomes "600", before being signed.
        String sign = PaySignGenerator.generate(cpUserId, orderNo, subject, "" + totalAmount, notifyUrl, productCode, productName, productCount, productType, extra, "MD5");
        if (TextUtils.isEmpty(sign)) {
            wrapCallback.onPayResult(103, "生成签名信息失败，请检查参数");
            PayTracker.trackPayError(103);
            BehaviourCheckManager.getChecker().addAlert(BehaviourCheckError.NoAccountPayErrors.paramError("2003008"));
            return;
        }
        // The signature itself is the payload handed on; the JSON entry passes its raw JSON string
        // in the same position.
        requestOrder(cpUserId, sign, wrapCallback);

    }

    /**
     * JSON-based entry: the caller supplies the complete payload, which is validated field by
     * field and sent unchanged as the order payload.
     */
    @Override
    public void tryPayNoAccount(String payJson, final LGPayCallback callback) {
        LogUtil.log("no account pay start 2");
        PayTracker.setSdkStatus(GameSdkStatus.get());
        PayTracker.PayMode.record(false, false);

        if (callback == null) {
            LogUtil.log("no account pay callback cannot be null");
            BehaviourCheckManager.getChecker().addAlert(BehaviourCheckError.NoAccountPayErrors.paramError("2003001"));
            return;
        }
        LGPayCallback wrapCallback = new LGPayCallback() {
            @Override
            public void onPayResult(int code, String msg) {
                LogUtil.log("no account pay result: code = " + code + " msg = " + msg);
                try {
                    // The JSON is parsed again for each result; a parse failure is ignored so the
                    // result is still forwarded, and a missing total_amount tracks as 0.
                    PayTracker.trackPayResult(false, new JSONObject(payJson).optLong("total_amount"), code, msg);
                } catch (Throwable e) {
                }
                try {
                    callback.onPayResult(code, msg);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        // Declared outside the try block so the parsed user id is still available when
        // requestOrder is called after it.
        String cpUserId = null;
        try {
            JSONObject jsonObject = new JSONObject(payJson);
            cpUserId = jsonObject.optString("cp_user_id");
            if (checkPayParams(
                    cpUserId, 
                    jsonObject.optString("order_no"), 
                    jsonObject.optString("subject"), 
                    jsonObject.optLong("total_amount"), 
                    jsonObject.optString("notify_url"), null, false, wrapCallback)) {
                PayTracker.trackPayError(103);
                return;
            }
            // Pay start is tracked only once the JSON parses and its fields pass validation.
            PayTracker.trackPayStart(false, jsonObject.optLong("total_amount"));
        } catch (JSONException e) {
            e.printStackTrace();
            // Reusing the checker with all-null fields reports a readable error for malformed
            // JSON: -204 if the SDK is not initialised, otherwise 103 with the cp_user_id message,
            // since that is the first check to fail.
            checkPayParams(null, null, null, 0, null, null, false, wrapCallback);
            PayTracker.trackPayError(103);
            return;
        }

        requestOrder(cpUserId, payJson, wrapCallback);

    }

    private long parseTotalAmount(String payJson) {
        try {
            return new JSONObject(payJson).optLong("total_amount", 0);
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Gate order matters: the throttle runs first, so a request that later fails
     * checkPayEnvironment has still consumed the one-second slot.
     */
    private void requestOrder(String cpUserId, String sign, LGPayCallback callback) {
        if (isRequestThrottled()) {
            BehaviourCheckManager.getChecker().addAlert(BehaviourCheckError.NoAccountPayErrors.behaviorError("1003002"));
            // The message embeds MIN_REQUEST_INTERVAL, so changing the constant keeps the text in
            // step.
            callback.onPayResult(116, "两次请求间隔不能少于" + MIN_REQUEST_INTERVAL + "ms");
            return;
        }
        if (checkPayEnvironment(sign, callback)) {
            return;
        }
        String appId = AppInfo.getAppId();
        String did = AppLogManager.getInstance().getDid();
        createOrderAndPay(appId, cpUserId, did, sign, callback);
    }

    /**
     * Returns true after reporting code 103 when the payload is empty or the app id or device id
     * is unavailable; pay check is tracked on every call.
     */
    private boolean checkPayEnvironment(String sign, LGPayCallback callback) {
        PayTracker.trackPayCheck();
        if (TextUtils.isEmpty(sign)) {
            callback.onPayResult(103, "生成签名信息失败，请检查参数");
            PayTracker.trackPayError(103);
            BehaviourCheckManager.getChecker().addAlert(BehaviourCheckError.NoAccountPayErrors.paramError("2003008"));
            return true;
        }
        String appId = AppInfo.getAppId();
        String did = AppLogManager.getInstance().getDid();
        String param = null;
        // Only the first missing value is reported: an empty app id hides an empty device id.
        if (TextUtils.isEmpty(appId)) {
            param = "app_id";
            BehaviourCheckManager.getChecker().addAlert(BehaviourCheckError.NoAccountPayErrors.paramError("2003009"));
        } else if (TextUtils.isEmpty(did)) {
            param = "device_id";
            BehaviourCheckManager.getChecker().addAlert(BehaviourCheckError.NoAccountPayErrors.paramError("2003010"));
        }
        if (!TextUtils.isEmpty(param)) {
            // With an empty device id, for example, the message names "device_id".
            callback.onPayResult(103, String.format("创建订单参数 %s 获取失败,请稍后重试.", param));
            PayTracker.trackPayError(103);
            return true;
        }
        return false;
    }

    /**
     * Order creation runs asynchronously; the game's callback is invoked from whichever
     * PayOrderManager callback fires, and on success once more from the payment screen.
     */
    private void createOrderAndPay(
            final String appId,
            final String cpUserId,
            final String deviceId,
            final String sign,
            final LGPayCallback callback) {
        LogUtil.log("pay checkoutNativePayMode start");
        LogUtil.log("pay createOrder start");
        PayOrderManager.createOrder(appId, deviceId, sign, new CreateOrderCallback() {
            @Override
            public void onFailure(int code, String msg) {
                LogUtil.log("pay createOrder fail code " + code + " msg " + msg);
                callback.onPayResult(code, msg);
                // Server failures are forwarded with their own code and message rather than being
                // mapped to a local code.
                BehaviourCheckManager.getChecker().addAlert(BehaviourCheckError.NoAccountPayErrors.apiError(code + "", msg, "", ""));

            }

            @Override
            public void onSuccess(CreateOrderResult result) {
                PayTracker.trackOrderCreated(result.orderId);
                LogUtil.log("pay createOrder success " + result.token);
                // The created order's token, id and payment info, plus the game's user id, are all
                // the payment screen receives.
                NoAccountPayFragment.launch(result.token, result.orderId, result.payInfo, cpUserId,
                        new LGPayCallback() {
                            @Override
                            public void onPayResult(int code, String msg) {
                                callback.onPayResult(code, msg);
                                // A result code of 0 is treated as a completed payment and only
                                // adds an informational message telling the game to deliver the
                                // goods; any other code raises an alert.
                                if (code == 0) {
                                    BehaviourCheckManager.getChecker().addMessage(CheckModule.NO_ACCOUNT_PAY, "error_code==0表示支付成功，您需要分发玩家的购买商品");
                                } else {
                                    BehaviourCheckManager.getChecker().addAlert(BehaviourCheckError.NoAccountPayErrors.apiError(code + "", msg, "", ""));
                                }
                            }
                        });
            }
        });
    }

    /**
     * Public helper that builds the same MD5 signature the field-based entry computes internally,
     * so a game can produce a signed payload for the JSON entry.
     */
    @Override
    public String generateSignNoAccount(@NonNull String cpUserId,
                                        @NonNull String orderNo,
                                        @NonNull String subject,
                                        String totalAmount,
                                        @NonNull String notifyUrl,
                                        @NonNull String productCode,
                                        String productName,
                                        long productCount,
                                        int productType,
                                        String extra,
                                        String rsaPrivateKey) {
        return PaySignGenerator.generate(cpUserId, orderNo, subject, totalAmount + "", notifyUrl, productCode, productName, productCount, productType, extra, "MD5");
    }

    /**
     * Validates in a fixed order and reports only the first failure; e.g. an empty order_no
     * together with a zero amount yields only the order_no message. Returns true when a failure
     * was reported.
     */
    private boolean checkPayParams(String cpUserId,
                                   String orderNo,
                                   String subject,
                                   long totalAmount,
                                   String notifyUrl,
                                   String payKey,
                                   boolean checkPayKeyEmpty,
                                   LGPayCallback callback) {
        // Initialisation is checked before any field, with its own result code -204 and no
        // parameter message.
        if (!VGameCore.isSdkInitSuccess()) {
            BehaviourCheckManager.getChecker().addAlert(BehaviourCheckError.NoAccountPayErrors.behaviorError("1003001"));
            callback.onPayResult(-204, "SDK还未初始化完成");
            return true;
        }
        String message = null;
        if (TextUtils.isEmpty(cpUserId)) {
            message = "cp_user_id 不能为空";
            BehaviourCheckManager.getChecker().addAlert(BehaviourCheckError.NoAccountPayErrors.paramError("2003002"));
        } else if (TextUtils.isEmpty(orderNo)) {
            message = "order_no 不能为空";
            BehaviourCheckManager.getChecker().addAlert(BehaviourCheckError.NoAccountPayErrors.paramError("2003003"));
        } else if (TextUtils.isEmpty(subject)) {
            message = "subject 不能为空";
            BehaviourCheckManager.getChecker().addAlert(BehaviourCheckError.NoAccountPayErrors.paramError("2003004"));
        } else if (TextUtils.isEmpty(notifyUrl)) {
            message = "notify_url 不能为空";
            BehaviourCheckManager.getChecker().addAlert(BehaviourCheckError.NoAccountPayErrors.paramError("2003005"));
        } else if (checkPayKeyEmpty && TextUtils.isEmpty(payKey)) {
            message = "pay_key 不能为空";
            BehaviourCheckManager.getChecker().addAlert(BehaviourCheckError.NoAccountPayErrors.paramError("2003006"));
        } else if (totalAmount <= 0) {
            message = "支付金额必须大于 0";
            BehaviourCheckManager.getChecker().addAlert(BehaviourCheckError.NoAccountPayErrors.paramError("2003007"));
        }
        if (!TextUtils.isEmpty(message)) {
            callback.onPayResult(103, String.format("支付请求参数检查 %s，请稍后重试。", message));
            return true;
        }
        return false;
    }

    // Rejects a request made within MIN_REQUEST_INTERVAL ms of the last accepted one.
    private boolean isRequestThrottled() {
        if ((System.currentTimeMillis() - lastRequestTime) < MIN_REQUEST_INTERVAL) {
            return true;
        } else {
            // The timestamp is stamped only on acceptance, so rejected calls do not extend the
            // window: with requests at 5000, 5600 and 6000 ms, the second is rejected (600 < 1000)
            // and the third accepted (1000).
            lastRequestTime = System.currentTimeMillis();
        }
        return false;
    }

}
