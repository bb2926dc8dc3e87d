package com.ss.union.game.sdk.pay.callback;

/**
 * The player chose how to pay in the coin dialog.
 */
public interface CheckoutPayModeCallBack {

    /**
     * Called by the coin dialog's pay-with-coins button; onCheckoutNativePayMode is called by its
     * other-way button.
     */
    void onCheckoutGalaxyPayMode();

    void onCheckoutNativePayMode();
}
