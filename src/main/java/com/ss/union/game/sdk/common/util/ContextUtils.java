/*
 * Holds two statics that init fills: the application context right away, and the resumed Activity
 * later through lifecycle callbacks. init must run before getContext or getResumedActivity return
 * anything but null.
 */
package com.ss.union.game.sdk.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Keeps the application context and the Activity that is resumed now, on which the SDK's dialogs
 * are shown.
 */
public class ContextUtils {
    private static Context context;
    private static Activity resumedActivity;

    public static void init(Context ctx) {
        // The cast throws ClassCastException if the application context is not an Application.
        Application app = (Application) ctx.getApplicationContext();
        context = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared only when the recorded Activity is the one pausing, so a pause that
                // arrives after another Activity resumed does not wipe the newer one.
                if (resumedActivity == activity) {
                    resumedActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getResumedActivity() {
        return resumedActivity;
    }
}
