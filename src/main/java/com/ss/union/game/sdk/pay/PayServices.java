/*
 * Returns the account and no-account pay services as their interfaces, read from
 * PayServiceImpl.INSTANCE and NoAccountPayManager.INSTANCE.
 */
package com.ss.union.game.sdk.pay;

import com.ss.union.game.sdk.pay.callback.ILGPayService;
import com.ss.union.game.sdk.pay.callback.IPayNoAccountService;

/**
 * Hands the pay services to a game.
 */
public class PayServices {

    public static ILGPayService getPayService() {
        return PayServiceImpl.INSTANCE;
    }

    public static IPayNoAccountService getNoAccountPayService() {
        return NoAccountPayManager.INSTANCE;
    }
}
