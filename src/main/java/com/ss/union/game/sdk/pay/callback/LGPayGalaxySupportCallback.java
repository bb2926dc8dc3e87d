package com.ss.union.game.sdk.pay.callback;

/**
 * PayOrderManager calls exactly one method per query: onSupport on code 0, onResponse otherwise.
 */
public interface LGPayGalaxySupportCallback {

    /**
     * Coin pay is not offered for this product; code and msg tell why.
     */
    void onResponse(int code, String msg);

    /**
     * Coin pay is offered: the player has userCoin coins and the product costs productCoin.
     */
    void onSupport(int userCoin, int productCoin);
}
