/*
 * Opens the cashier for a no-account order: a PayFragment subclass shown with the order id and pay
 * info.
 */
package com.ss.union.game.sdk.pay.fragment;

import com.ss.union.game.sdk.pay.callback.LGPayCallback;

/**
 * The cashier of a no-account order.
 */
public class NoAccountPayFragment extends PayFragment {

    public static void launch(String token, String orderId, String payInfo, String cpUserId, LGPayCallback callback) {
        show(new NoAccountPayFragment(), payInfo, orderId, callback);
    }
}
