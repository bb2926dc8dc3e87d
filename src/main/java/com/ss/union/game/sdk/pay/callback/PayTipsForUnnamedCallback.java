/*
 * Receives the real-name dialog's outcome: the check's result and adulthood, or cancel.
 */
package com.ss.union.game.sdk.pay.callback;

public interface PayTipsForUnnamedCallback {

    void onSuccess(boolean isValid, boolean isAdult);

    void onCancel();
}
