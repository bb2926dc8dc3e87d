/*
 * Sends the pay events to AppLogManager. Each track method hands an event name and alternating
 * key/value pairs to send, which first adds the shared sdk_status and the two PayMode flags.
 * setSdkStatus and PayMode.record only store static values that later events read. Before any
 * call, both flags are false and sdk_status is null, which org.json's put leaves out of the
 * params.
 */
package com.ss.union.game.sdk.pay.tracker;

import com.ss.union.game.sdk.core.applog.AppLogManager;

import org.json.JSONObject;

/**
 * Sends the pay events to the analytics service, each with the SDK status and the pay mode.
 */
public class PayTracker {
    private static String sdkStatus;

    public static void setSdkStatus(String status) {
        sdkStatus = status;
    }

    /**
     * Whether this pay is an account pay, and whether the game gave its fields or a pay JSON.
     */
    public static class PayMode {
        private static boolean accountPay;
        private static boolean byFields;

        public static void record(boolean isAccountPay, boolean isByFields) {
            accountPay = isAccountPay;
            byFields = isByFields;
        }
    }

    public static void trackPayStart(boolean accountPay, long totalAmount) {
        send("pay_start", "account_pay", accountPay, "total_amount", totalAmount);
    }

    public static void trackPayResult(boolean accountPay, long totalAmount, int code, String msg) {
        send("pay_result", "account_pay", accountPay, "total_amount", totalAmount, "code", code, "msg", msg);
    }

    public static void trackPayError(int code) {
        send("pay_error", "code", code);
    }

    public static void trackPayCheck() {
        send("pay_check");
    }

    public static void trackOrderCreated(String orderId) {
        send("pay_order_created", "order_id", orderId);
    }

    public static void trackUnnamedTipsShow() {
        send("pay_unnamed_tips_show");
    }

    public static void trackYoungTipsShow() {
        send("pay_young_tips_show");
    }

    private static void send(String event, Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            params.put("sdk_status", sdkStatus);
            // trackPayStart and trackPayResult pass account_pay again in their pairs, and that
            // later put replaces this recorded flag for those two events.
            params.put("account_pay", PayMode.accountPay);
            params.put("by_fields", PayMode.byFields);
            // Pairs are read two at a time. An odd count or a non-String key throws; the throw is
            // caught below and leaves only the fields put before it.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent even after a failure above, with whatever params were put by then.
        AppLogManager.getInstance().onEvent(event, params);
    }
}
