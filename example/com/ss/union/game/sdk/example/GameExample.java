/*
 * Runs one game session under Robolectric and prints what comes back. play starts the server
 * before init, because init gets the server's URL as server_url, then resumes an Activity and
 * signs a player in. Each pay is three steps: printAnswer clears answer[0] and builds the callback
 * that fills it, the pay call starts the flow, and tapPayAndWait taps the new dialog's positive
 * button and waits for that fill.
 */
package com.ss.union.game.sdk.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ss.union.game.sdk.TestSdk;
import com.ss.union.game.sdk.core.base.account.AccountManager;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.checker.BehaviourCheckManager;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.error.CheckRecord;
import com.ss.union.game.sdk.pay.PayServices;
import com.ss.union.game.sdk.pay.callback.LGPayCallback;
import com.ss.union.game.sdk.server.SdkServer;
import com.ss.union.game.sdk.v.core.VGameCore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A game's use of the SDK, played under Robolectric: the SDK start against the SDK server
 * stand-in, a sign-in, a no-account pay and an account pay, each cashier's pay button tapped. It
 * prints each pay's answer and the checker's visible records; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * One slot that each pay's callback writes and tapPayAndWait polls; null means the current pay
     * has not answered yet.
     */
    private final String[] answer = new String[1];

    @Test
    public void play() throws Exception {
        SdkServer server = SdkServer.start();
        VGameCore.init(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("app_id", "10001")
                .put("pay_key", "example-pay-key")
                .put("app_sign", "example-app-sign")
                .put("debug", true)
                .put("server_url", server.getUrl()));
        // PayFragment shows its dialogs on the Activity that ContextUtils saw resumed, so a
        // resumed Activity has to exist before the first pay.
        Robolectric.buildActivity(Activity.class).setup();
        AccountManager.signIn("player-1", false);

        PayServices.getNoAccountPayService().tryPayNoAccount("player-1", "game-order-1", "60 gems", 600,
                "https://game.example/notify", "gem_60", "60 gems", 1, 0, "", printAnswer("no-account pay"));
        tapPayAndWait();
        PayServices.getPayService().tryPay("game-order-2", "60 gems", 600, "https://game.example/notify",
                "example-app-sign", "", 0, 0, "", printAnswer("account pay"));
        tapPayAndWait();

        System.out.println("checker's visible records: "
                + CheckRecord.toJsonArray(BehaviourCheckManager.getChecker().getVisibleRecords()).toString(2));
        server.stop();
    }

    private LGPayCallback printAnswer(final String pay) {
        // Cleared while the pay call's arguments are evaluated, before the pay starts, so an
        // earlier pay's answer cannot end the next wait early.
        answer[0] = null;
        return new LGPayCallback() {
            @Override
            public void onPayResult(int code, String msg) {
                answer[0] = pay + ": code = " + code + ", msg = " + msg;
                System.out.println(answer[0]);
            }
        };
    }

    private void tapPayAndWait() throws Exception {
        // The newest dialog before this pay; the wait below ends only when a different dialog is
        // newest.
        final AlertDialog last = (AlertDialog) ShadowDialog.getLatestDialog();
        TestSdk.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != last);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Any code ends the wait, paid or not; the answer is printed, not checked.
        TestSdk.waitFor(() -> answer[0] != null);
    }
}
