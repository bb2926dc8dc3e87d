package com.ss.union.game.sdk.pay.callback;

/**
 * Pay without a signed-in player; the game names its own user id.
 */
public interface IPayNoAccountService {

    /**
     * cpUserId is the game's own id for the player, since no account is signed in.
     */
    void tryPayNoAccount(String cpUserId, String orderNo, String subject, long totalAmount, String notifyUrl,
                         String productCode, String productName, long productCount, int productType,
                         String extra, LGPayCallback callback);

    /**
     * Pays with a pay JSON, as generateSignNoAccount gives it.
     */
    void tryPayNoAccount(String payJson, LGPayCallback callback);

    /**
     * totalAmount is a String here, while tryPayNoAccount takes it as a long.
     */
    String generateSignNoAccount(String cpUserId, String orderNo, String subject, String totalAmount,
                                 String notifyUrl, String productCode, String productName, long productCount,
                                 int productType, String extra, String rsaPrivateKey);
}
