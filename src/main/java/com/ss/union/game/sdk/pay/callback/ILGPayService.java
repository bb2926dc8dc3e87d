/*
 * Declares account pay: paying from order fields or from a pay JSON that generateSign builds, and
 * asking whether an amount may be paid. generateSign takes the amount as a String, while tryPay
 * and queryPaySupport take a long.
 */
package com.ss.union.game.sdk.pay.callback;

/**
 * Pay for the signed-in player.
 */
public interface ILGPayService {

    void tryPay(String orderNo, String subject, long totalAmount, String notifyUrl, String appSign, String extra,
                long deadLineTimestamp, int userThirdSource, String buckle, LGPayCallback callback);

    /**
     * Pays with a pay JSON, as generateSign gives it.
     */
    void tryPay(String generatedSign, LGPayCallback callback);

    String generateSign(String appId, String orderNo, String subject, String totalAmount, String notifyUrl,
                        String appSign, String extra, long deadLineTimestamp, int userThirdSource, String buckle,
                        String extraInfo);

    void queryPaySupport(long totalAmount, LGPaySupportCallback callback);
}
