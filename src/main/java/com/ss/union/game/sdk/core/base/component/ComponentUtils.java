/*
 * Reports each optional component as present when its entry class name resolves; hasClass is the
 * shared test and also serves other class names.
 */
package com.ss.union.game.sdk.core.base.component;

/**
 * A component is there when its entry class loads.
 */
public class ComponentUtils {
    private static final String AD_CLASS = "com.ss.union.game.sdk.ad.AdComponent";
    private static final String PAY_CLASS = "com.ss.union.game.sdk.pay.PayServices";
    private static final String BUYOUT_CLASS = "com.ss.union.game.sdk.buyout.BuyoutComponent";
    private static final String ACCOUNT_CLASS = "com.ss.union.game.sdk.account.AccountComponent";

    public static boolean hasAdComponent() {
        return hasClass(AD_CLASS);
    }

    public static boolean hasPayComponent() {
        return hasClass(PAY_CLASS);
    }

    public static boolean hasBuyoutComponent() {
        return hasClass(BUYOUT_CLASS);
    }

    public static boolean hasAccountComponent() {
        return hasClass(ACCOUNT_CLASS);
    }

    public static boolean hasClass(String name) {
        try {
            // The one-argument forName also initializes the class; any Throwable, linkage errors
            // included, counts as absent.
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
