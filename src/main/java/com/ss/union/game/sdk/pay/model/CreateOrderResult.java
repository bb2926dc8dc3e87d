package com.ss.union.game.sdk.pay.model;

/**
 * An order that the SDK server created.
 */
public class CreateOrderResult {
    /**
     * Fields the server leaves out read as the empty string rather than null, as optString gives
     * them.
     */
    public String orderId;
    public String token;
    /**
     * What the payment channel takes to pay the order.
     */
    public String payInfo;
    public String orderExtra;
}
