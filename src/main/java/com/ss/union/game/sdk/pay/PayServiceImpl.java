/*
 * Runs the SDK's in-game payment flow behind ILGPayService, reached through the shared INSTANCE.
 * Both tryPay overloads wrap the caller's callback in a proxy that logs and tracks results, check
 * SDK init, login and order fields, and then enter doPay with a signed JSON string; the first
 * overload builds that string from raw parameters, the second takes it ready-made. doPay throttles
 * repeat calls, checks the session, then routes either to the galaxy coin path or to native order
 * creation. The galaxy path falls back to native when the support query answers through onResponse
 * or when the user picks native, and native checkout may first show a real-name tips dialog before
 * creating an order and handing it to PayFragment. Outcomes reach the caller through the proxy
 * callback, and lastPayTime is the only mutable state kept across calls.
 */
package com.ss.union.game.sdk.pay;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.union.game.sdk.common.util.log.LogUtil;
import com.ss.union.game.sdk.core.applog.AppLogManager;
import com.ss.union.game.sdk.core.base.account.AccountManager;
import com.ss.union.game.sdk.core.base.config.AppInfo;
import com.ss.union.game.sdk.core.base.config.SdkEnvironment;
import com.ss.union.game.sdk.core.base.config.status.GameSdkStatus;
import com.ss.union.game.sdk.core.base.feature.FeatureSwitch;
import com.ss.union.game.sdk.core.base.init.config.data.module.pay.UnnamedPayTipsConfig;
import com.ss.union.game.sdk.pay.model.CreateOrderResult;
import com.ss.union.game.sdk.pay.tracker.PayTracker;
import com.ss.union.game.sdk.pay.order.PayOrderManager;
import com.ss.union.game.sdk.pay.sign.PaySignGenerator;
import com.ss.union.game.sdk.pay.callback.CheckoutPayModeCallBack;
import com.ss.union.game.sdk.pay.callback.CreateOrderCallback;
import com.ss.union.game.sdk.pay.callback.ILGPayService;
import com.ss.union.game.sdk.pay.callback.LGPayCallback;
import com.ss.union.game.sdk.pay.callback.LGPayGalaxySupportCallback;
import com.ss.union.game.sdk.pay.callback.LGPaySupportCallback;
import com.ss.union.game.sdk.pay.callback.PayTipsForUnnamedCallback;
import com.ss.union.game.sdk.pay.callback.PayTipsForYoungCallback;
import com.ss.union.game.sdk.pay.fragment.GalaxyPayFragment;
import com.ss.union.game.sdk.pay.fragment.PayFragment;
import com.ss.union.game.sdk.pay.fragment.PayTipsForUnnamedFragment;
import com.ss.union.game.sdk.pay.fragment.PayTipsForYoungFragment;
import com.ss.union.game.sdk.v.core.VGameCore;

import org.json.JSONException;
import org.json.JSONObject;

public class PayServiceImpl implements ILGPayService {
    /**
     * Single shared instance; because lastPayTime lives on it, the one-second throttle spans every
     * caller that goes through INSTANCE.
     */
    static final PayServiceImpl INSTANCE = new PayServiceImpl();
    /**
     * Time in milliseconds of the last attempt that passed the throttle; starting at 0 lets the
     * first attempt pass, since the current clock is far above 1000.
     */
    private long lastPayTime = 0;
    /**
     * Minimum gap between two accepted attempts; a gap of exactly 1000 ms is accepted because
     * isTooFrequent compares with a strict less-than.
     */
    private static final int PAY_INTERVAL_MS = 1000;

    /**
     * Builds the signed order JSON from raw parameters and starts the flow. The pay start is
     * tracked before the null-callback check, so a call without a callback is still recorded as
     * started but then stops with no result.
     */
    @Override
    public void tryPay(
            @NonNull String orderNo,
            @NonNull String subject,
            long totalAmount,
            @NonNull String notifyUrl,
            @NonNull String appSign,
            String extra,
            long deadLineTimestamp,
            int userThirdSource,
            String buckle,
            final LGPayCallback callback) {
        LogUtil.log("pay start 1");
        PayTracker.setSdkStatus(GameSdkStatus.get());
        PayTracker.PayMode.record(true, true);
        PayTracker.trackPayStart(true, totalAmount);
        if (callback == null) {
            LogUtil.log("pay callback cannot be null");
            return;
        }
        // Proxy that logs and tracks each result with the captured totalAmount before forwarding;
        // exceptions thrown by the caller's callback are caught and printed, so they do not
        // propagate into the step that reported the result.
        final LGPayCallback proxyCallback = new LGPayCallback() {
            @Override
            public void onPayResult(int code, String msg) {
                LogUtil.log("pay result: code = " + code + " msg = " + msg);
                PayTracker.trackPayResult(true, totalAmount, code, msg);
                try {
                    callback.onPayResult(code, msg);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        // validatePayParams returns true once it has already reported a failure, so this method
        // only tracks and stops. The app sign checked here comes from SdkEnvironment, while the
        // appSign argument is what goes into the signature below.
        if (validatePayParams(orderNo, subject, totalAmount, notifyUrl, SdkEnvironment.AppSignInfo.get(), true, proxyCallback)) {
            PayTracker.trackPayError(103);
            return;
        }
        // The amount is turned into text for the generator, e.g. 600 becomes "600"; the user id
        // comes from the current login, which validation has just required to be non-empty.
        String generatedSign = PaySignGenerator.generate(AccountManager.getUserId(), orderNo, subject, "" + totalAmount, notifyUrl, appSign, extra, deadLineTimestamp, userThirdSource, buckle, "");
        // An empty result means no signature could be produced, reported as code 103.
        if (TextUtils.isEmpty(generatedSign)) {
            proxyCallback.onPayResult(103, "生成签名信息失败，请检查参数");
            PayTracker.trackPayError(103);
            return;
        }
        doPay(generatedSign, proxyCallback);
    }

    /**
     * Starts the flow from a signature string made earlier by generateSign; the order fields are
     * read back out of its JSON for validation, and the pay start is tracked only after they pass.
     */
    @Override
    public void tryPay(final String generatedSign, final LGPayCallback callback) {
        LogUtil.log("pay start 2");
        PayTracker.setSdkStatus(GameSdkStatus.get());
        PayTracker.PayMode.record(true, false);

        if (callback == null) {
            LogUtil.log("pay callback cannot be null");
            return;
        }
        // No amount is captured here, so the proxy re-parses the signature to get total_amount for
        // tracking; a parse error is ignored so the result still reaches the caller.
        final LGPayCallback proxyCallback = new LGPayCallback() {
            @Override
            public void onPayResult(int code, String msg) {
                LogUtil.log("pay result: code = " + code + " msg = " + msg);
                try {
                    PayTracker.trackPayResult(true, new JSONObject(generatedSign).optLong("total_amount"), code, msg);
                } catch (Throwable e) {
                    // do nothing
                }
                try {
                    callback.onPayResult(code, msg);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            JSONObject jsonObject = new JSONObject(generatedSign);
            // optString and optLong give empty text and 0 for missing keys instead of throwing, so
            // absent fields go through the normal field checks rather than the JSONException
            // branch. The app sign check is switched off for this overload.
            if (validatePayParams(jsonObject.optString("order_no"),
                    jsonObject.optString("subject"),
                    jsonObject.optLong("total_amount"),
                    jsonObject.optString("notify_url"),
                    null, false, proxyCallback
            )) {
                PayTracker.trackPayError(103);
                return;
            }
            PayTracker.trackPayStart(true, jsonObject.optLong("total_amount"));
        } catch (JSONException e) {
            e.printStackTrace();
            if (!validatePayParams(null, null, 0, null, null, false, proxyCallback)) {
                proxyCallback.onPayResult(103, "生成签名信息失败，请检查参数");
            }
            PayTracker.trackPayError(103);
            return;
        }
        doPay(generatedSign, proxyCallback);
    }

    /**
     * Reads total_amount from the signature JSON, returning 0 when the text is not JSON or the key
     * is absent; e.g. {"total_amount":600} gives 600.
     */
    private long parseTotalAmount(String generatedSign) {
        try {
            return new JSONObject(generatedSign).optLong("total_amount", 0);
        } catch (Throwable e) {
            // do nothing with out exception.
        }
        return 0;
    }

    /**
     * Returns true when the last accepted attempt was under PAY_INTERVAL_MS ago, leaving
     * lastPayTime unchanged; otherwise records now and returns false. Example: accepted at 5000
     * ms, a call at 5600 is refused (600 < 1000), and a call at 6000 is accepted and moves
     * lastPayTime to 6000.
     */
    private boolean isTooFrequent() {
        if (System.currentTimeMillis() - lastPayTime < PAY_INTERVAL_MS) {
            return true;
        } else {
            lastPayTime = System.currentTimeMillis();
            return false;
        }
    }

    /**
     * Shared entry for both overloads and for the retry after the real-name dialog. The throttle
     * runs first, then the session checks, and only then is a payment mode chosen.
     */
    private void doPay(final String generatedSign, final LGPayCallback callback) {
        // A throttled attempt ends here without reporting on the callback.
        if (isTooFrequent()) {
            return;
        }
        if (checkPayEnvironment(generatedSign, callback)) {
            return;
        }
        // Native checkout runs when the galaxy feature switch is off or the account is limited to
        // native pay; otherwise the galaxy path runs and may itself fall back to native.
        if (!FeatureSwitch.isGalaxyPayEnabled() || AccountManager.isNativePayOnly()) {
            checkoutNativePayMode(AppInfo.getAppId(), AccountManager.getUserId(), AccountManager.getToken(), AppLogManager.getInstance().getDid(), generatedSign, callback);
        } else {
            checkoutGalaxyPayMode(callback, generatedSign);
        }
    }

    /**
     * Returns true when the flow must stop: a missing callback stops without a report, and an
     * empty signature is reported and tracked as 103. It also reads the app id, user id, token and
     * device id that native checkout relies on.
     */
    private boolean checkPayEnvironment(String generatedSign, final LGPayCallback callback) {
        if (callback == null) {
            return true;
        }
        PayTracker.trackPayCheck();
        if (TextUtils.isEmpty(generatedSign)) {
            callback.onPayResult(103, "生成签名信息失败，请检查参数");
            PayTracker.trackPayError(103);
            return true;
        }

        String appId = AppInfo.getAppId();
        String playerId = AccountManager.getUserId();
        String token = AccountManager.getToken();
        String deviceId = AppLogManager.getInstance().getDid();
        String callbackMsg = null;
        if (TextUtils.isEmpty(appId)) {
            callbackMsg = "";
        } else if (TextUtils.isEmpty(playerId)) {
            callbackMsg = "";
        } else if (TextUtils.isEmpty(token)) {
            callbackMsg = "";
        } else if (TextUtils.isEmpty(deviceId)) {
            callbackMsg = "";
        }
        if (!TextUtils.isEmpty(callbackMsg)) {
            callback.onPayResult(103, String.format("", callbackMsg));
            PayTracker.trackPayError(103);
            return true;
        }

        return false;
    }

    /**
     * Shows the real-name tips dialog when that config is enabled and the account is not verified,
     * and returns true so the caller stops; the flow then continues only from the dialog's
     * callbacks.
     */
    private boolean showUnnamedTipsIfNeeded(final String generatedSign, final LGPayCallback callback) {
        if (UnnamedPayTipsConfig.isEnabled() && !AccountManager.isRealNameVerified()) {
            PayTracker.trackUnnamedTipsShow();

            LogUtil.log("pay PayTipsForUnnamedFragment show");
            PayTipsForUnnamedFragment.show(new PayTipsForUnnamedCallback() {
                @Override
                public void onSuccess(boolean isValid, boolean isAdult) {
                    LogUtil.log("pay PayTipsForUnnamedFragment success isValid " + isValid + " isAdult " + isAdult);
                    // Confirming restarts the whole flow through doPay, so the throttle, session
                    // checks and mode choice run again; isValid and isAdult are only logged.
                    doPay(generatedSign, callback);
                }

                @Override
                public void onCancel() {
                    LogUtil.log("pay PayTipsForUnnamedFragment cancel ");
                    // Cancelling the dialog ends the payment with code 104.
                    callback.onPayResult(104, "");
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Reads amount, product id and subject from the signature; a JSON error leaves the defaults,
     * so the empty product id then stops the flow with 103 before any request is made.
     */
    private void checkoutGalaxyPayMode(final LGPayCallback callback, final String generatedSign) {
        LogUtil.log("pay checkoutGalaxyPayMode start");
        long totalAmount = 0;
        String productId = "";
        String productName = "";
        try {
            JSONObject jsonObject = new JSONObject(generatedSign);
            totalAmount = jsonObject.optLong("total_amount");
            productId = jsonObject.optString("product_id");
            productName = jsonObject.optString("subject");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // product_id is checked before subject, so when both are missing only the product_id
        // message is sent.
        if (TextUtils.isEmpty(productId)) {
            callback.onPayResult(103, String.format("小鱼币请求参数 %s 为空，检查product_id", productId));
            return;
        } else if (TextUtils.isEmpty(productName)) {
            callback.onPayResult(103, String.format("小鱼币请求参数 %s 为空，检查subject", productName));
            return;
        }

        // Asks whether this product can be bought with galaxy coins; onResponse falls back to
        // native checkout, re-reading the identity values at that moment rather than reusing
        // earlier ones.
        PayOrderManager.queryGalaxyPaySupport(productId, productName, totalAmount, new LGPayGalaxySupportCallback() {
            @Override
            public void onResponse(int code, String msg) {
                LogUtil.log("pay queryGalaxyPaySupport failure code " + code + " msg " + msg);
                String appId = AppInfo.getAppId();
                String playerId = AccountManager.getUserId();
                String token = AccountManager.getToken();
                String deviceId = AppLogManager.getInstance().getDid();
                checkoutNativePayMode(appId, playerId, token, deviceId, generatedSign, callback);
            }

            @Override
            public void onSupport(int userCoin, int productCoin) {
                LogUtil.log("pay queryGalaxyPaySupport success money " + userCoin + " cost " + productCoin);
                GalaxyPayFragment.show(generatedSign, userCoin, productCoin, new LGPayCallback() {
                    @Override
                    public void onPayResult(int code, String msg) {
                        LogUtil.log("pay GalaxyPayFragment onPayResult code " + code + " msg " + msg);
                        callback.onPayResult(code, msg);
                    }
                }, new CheckoutPayModeCallBack() {
                    @Override
                    public void onCheckoutGalaxyPayMode() {
                        LogUtil.log("pay queryGalaxyPaySupport onCheckoutGalaxyPayMode");
                        PayOrderManager.payWithGalaxy(generatedSign, callback);
                    }

                    @Override
                    public void onCheckoutNativePayMode() {
                        LogUtil.log("pay queryGalaxyPaySupport onCheckoutNativePayMode");
                        String appId = AppInfo.getAppId();
                        String playerId = AccountManager.getUserId();
                        String token = AccountManager.getToken();
                        String deviceId = AppLogManager.getInstance().getDid();
                        checkoutNativePayMode(appId, playerId, token, deviceId, generatedSign, callback);
                    }
                });
            }
        });
    }

    /**
     * appId, playerId, token and deviceId are passed straight to order creation. The real-name
     * dialog check comes first, and a confirmed dialog re-enters doPay instead of continuing here.
     */
    private void checkoutNativePayMode(String appId, String playerId, String token, String deviceId, final String generatedSign, final LGPayCallback callback) {
        LogUtil.log("pay checkoutNativePayMode start");
        if (showUnnamedTipsIfNeeded(generatedSign, callback)) {
            return;
        }
        LogUtil.log("pay createOrder start");
        PayOrderManager.createOrder(appId, playerId, token, deviceId, generatedSign, new CreateOrderCallback() {
            @Override
            public void onFailure(final int code, final String msg) {
                LogUtil.log("pay createOrder fail code " + code + " msg " + msg);
                // For the three codes 61002, 61003 and 61004 the failure is held until the tips
                // dialog closes, then reported with the original code and message; any other
                // failure is reported at once.
                if (61002 == code || 61003 == code || 61004 == code) {
                    PayTracker.trackYoungTipsShow();

                    LogUtil.log("pay  PayTipsForYoungFragment show");
                    PayTipsForYoungFragment.show(new PayTipsForYoungCallback() {
                        @Override
                        public void onClose() {
                            LogUtil.log("pay  PayTipsForYoungFragment close");
                            callback.onPayResult(code, msg);
                        }
                    });
                } else {
                    callback.onPayResult(code, msg);
                }
            }

            @Override
            public void onSuccess(CreateOrderResult response) {
                // A created order is tracked by its id, and its pay info, id and extra data go to
                // PayFragment, whose result is forwarded unchanged to the caller's callback.
                PayTracker.trackOrderCreated(response.orderId);

                LogUtil.log("pay createOrder success " + response.payInfo);
                PayFragment.show(response.payInfo, response.orderId, response.orderExtra, new LGPayCallback() {
                    @Override
                    public void onPayResult(int code, String msg) {
                        callback.onPayResult(code, msg);
                    }
                });
            }
        });
    }

    /**
     * Builds a signature for later use with the string tryPay overload. The user id comes from the
     * current login, so the signature is tied to whoever is logged in when this is called;
     * totalAmount is passed through as text.
     */
    @Override
    public String generateSign(@NonNull String appId,
                               @NonNull String orderNo,
                               @NonNull String subject,
                               String totalAmount,
                               @NonNull String notifyUrl,
                               @NonNull String appSign,
                               String extra,
                               long deadLineTimestamp,
                               int userThirdSource,
                               String buckle,
                               String extraInfo) {
        String userId = AccountManager.getUserId();
        return PaySignGenerator.generate(userId, orderNo, subject, "" + totalAmount, notifyUrl, appSign, extra, deadLineTimestamp, userThirdSource, buckle, "");
    }

    /**
     * Returns true when the pay must stop and a result has already been sent, or when no callback
     * exists; false means all checks passed. Init is checked before login, so an uninitialised SDK
     * reports -204 even when nobody is logged in.
     */
    private boolean validatePayParams(String orderNo, String subject, long totalAmount,
                                      String notifyUrl, String appSign, boolean needCheckAppSign, final LGPayCallback callback) {
        if (callback == null) {
            return true;
        }
        if (!VGameCore.isSdkInitSuccess()) {
            callback.onPayResult(-204, "SDK还未初始化完成");
            return true;
        }
        // Login needs both the logged-in flag and a non-empty user id; failure is reported as 101
        // and tracked here, while callers track 103 whenever this method returns true.
        if (!(AccountManager.isLogin() && !TextUtils.isEmpty(AccountManager.getUserId()))) {
            callback.onPayResult(101, "无法支付，请登录后再调用支付");
            PayTracker.trackPayError(101);
            return true;
        }
        String callbackMsg = null;
        // Fields are checked in the order orderNo, subject, notifyUrl, appSign when
        // needCheckAppSign is set, then totalAmount, and only the first match sets callbackMsg.
        if (TextUtils.isEmpty(orderNo)) {
            callbackMsg = "";
        } else if (TextUtils.isEmpty(subject)) {
            callbackMsg = "";
        } else if (TextUtils.isEmpty(notifyUrl)) {
            callbackMsg = "";
        } else if (needCheckAppSign && TextUtils.isEmpty(appSign)) {
            callbackMsg = "";
        } else if (totalAmount <= 0) {
            callbackMsg = "";
        }
        if (!TextUtils.isEmpty(callbackMsg)) {
            callback.onPayResult(103, String.format("", callbackMsg));
            return true;
        }
        return false;
    }

    /**
     * Asks whether an amount can be paid without starting a payment. Checks run in the order init
     * (-204), login (101), then amount (4, so 0 fails); only then is the query delegated, with a
     * proxy that logs the answer. This login check does not look at the user id, unlike
     * validatePayParams.
     */
    @Override
    public void queryPaySupport(long totalAmount, final LGPaySupportCallback callback) {
        LogUtil.log("queryPaySupport start");

        if (callback == null) {
            LogUtil.log("pay callback cannot be null");
            return;
        }
        final LGPaySupportCallback proxyCallback = new LGPaySupportCallback() {
            @Override
            public void onResponse(int code, String msg) {
                LogUtil.log("queryPaySupport result: code = " + code + " msg = " + msg);
                callback.onResponse(code, msg);
            }
        };
        if (!VGameCore.isSdkInitSuccess()) {
            proxyCallback.onResponse(-204, "SDK还未初始化完成");
            return;
        }
        if (!AccountManager.isLogin()) {
            proxyCallback.onResponse(101, "当前未登录，不可支付，请先登录.");
            return;
        }
        if (totalAmount <= 0) {
            proxyCallback.onResponse(4, "输入金额必须大于0");
            return;
        }
        PayOrderManager.queryPaySupport(totalAmount, proxyCallback);
    }
}
