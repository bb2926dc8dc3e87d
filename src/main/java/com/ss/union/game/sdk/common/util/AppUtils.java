/*
 * Reads the package name from the context that ContextUtils.init stored.
 */
package com.ss.union.game.sdk.common.util;

public class AppUtils {

    public static String getPackageName() {
        return ContextUtils.getContext().getPackageName();
    }
}
