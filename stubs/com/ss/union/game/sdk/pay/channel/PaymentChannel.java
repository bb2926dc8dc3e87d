package com.ss.union.game.sdk.pay.channel;

import com.ss.union.game.sdk.pay.callback.LGPayCallback;

/**
 * Stand-in for the payment channel behind the cashier dialogs. It takes the order's pay info and
 * answers unpaid; only a test's own call to setPaid makes it answer paid.
 */
public class PaymentChannel {
    public static final int UNPAID = 105;

    private static boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static void pay(String payInfo, LGPayCallback callback) {
        if (paid && payInfo != null && !payInfo.isEmpty()) {
            callback.onPayResult(0, "支付成功");
        } else {
            callback.onPayResult(UNPAID, "支付未完成");
        }
    }
}
