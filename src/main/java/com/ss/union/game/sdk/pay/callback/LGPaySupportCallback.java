package com.ss.union.game.sdk.pay.callback;

/**
 * Also called with NETWORK_ERROR when the request got no answer.
 */
public interface LGPaySupportCallback {

    /**
     * code 0: the player may pay that amount.
     */
    void onResponse(int code, String msg);
}
