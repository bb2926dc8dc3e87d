/*
 * Receives an order request's result from PayOrderManager: a failure code and message, or the
 * created order.
 */
package com.ss.union.game.sdk.pay.callback;

import com.ss.union.game.sdk.pay.model.CreateOrderResult;

public interface CreateOrderCallback {

    void onFailure(int code, String msg);

    void onSuccess(CreateOrderResult result);
}
