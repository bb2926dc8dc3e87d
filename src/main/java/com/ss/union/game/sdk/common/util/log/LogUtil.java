/*
 * Sends each message to Android's debug log under the tag GameSdk.
 */
package com.ss.union.game.sdk.common.util.log;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "GameSdk";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
