package com.ss.union.game.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ss.union.game.sdk.server.SdkServer;
import com.ss.union.game.sdk.v.core.VGameCore;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK as a game does, against the SDK server stand-in.
 */
public class TestSdk {

    public static JSONObject settings(SdkServer server, boolean debug) throws Exception {
        return new JSONObject()
                .put("app_id", "10001")
                .put("pay_key", "test-pay-key")
                .put("app_sign", "test-app-sign")
                .put("debug", debug)
                .put("server_url", server.getUrl());
    }

    public static void init(JSONObject settings) {
        VGameCore.init(RuntimeEnvironment.getApplication(), settings);
    }

    /**
     * The SDK keeps its start across tests in one sandbox; this undoes it.
     */
    public static void uninit() throws Exception {
        // Reached by name, so renaming initSuccess in VGameCore breaks this.
        Field field = VGameCore.class.getDeclaredField("initSuccess");
        field.setAccessible(true);
        field.set(null, false);
    }

    /**
     * Runs the main looper until the condition holds: requests answer on the main thread.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        // Checked before the first idle, so a condition that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(5);
            // Answers are posted to the main looper, and they only run when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
