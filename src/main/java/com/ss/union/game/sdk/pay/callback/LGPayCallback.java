package com.ss.union.game.sdk.pay.callback;

/**
 * A cancel answers PayFragment.CANCEL; a coin pay that got no answer answers NETWORK_ERROR.
 */
public interface LGPayCallback {

    /**
     * code 0: paid; otherwise the reason, as msg tells.
     */
    void onPayResult(int code, String msg);
}
