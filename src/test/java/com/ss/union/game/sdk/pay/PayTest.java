/*
 * Runs both pay services end to end against SdkServer. start initialises the SDK, resumes an
 * Activity, empties the checker and clears the pay throttles. A dialog is awaited through
 * ShadowDialog and answered by clicking a button and then idling the main looper. Result captures
 * the code and message the callback gives. PaymentChannel.setPaid decides whether confirming the
 * cashier gives 0 or UNPAID, and lastAlertCode reads the checker alert that a refusal raises.
 */
package com.ss.union.game.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.union.game.sdk.TestSdk;
import com.ss.union.game.sdk.core.base.account.AccountManager;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.checker.BehaviourCheckManager;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.error.CheckRecord;
import com.ss.union.game.sdk.pay.callback.ILGPayService;
import com.ss.union.game.sdk.pay.callback.IPayNoAccountService;
import com.ss.union.game.sdk.pay.callback.LGPayCallback;
import com.ss.union.game.sdk.pay.callback.LGPaySupportCallback;
import com.ss.union.game.sdk.pay.channel.PaymentChannel;
import com.ss.union.game.sdk.server.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The ID the SDK verifies as an adult in realNameTipsComeBeforeTheCashier.
     */
    private static final String ADULT_ID = "11010519491231002X";

    private final IPayNoAccountService noAccount = PayServices.getNoAccountPayService();
    private final ILGPayService account = PayServices.getPayService();
    private SdkServer server;
    /**
     * The last dialog already handled, so awaitDialog waits for a newer one instead of returning
     * it again.
     */
    private AlertDialog shown;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        start(TestSdk.settings(server, true));
        // Unpaid by default; tests that need a paid cashier turn it on.
        PaymentChannel.setPaid(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The SDK start, a resumed game Activity, an empty checker and no recent pay.
     */
    private void start(JSONObject settings) throws Exception {
        TestSdk.init(settings);
        // A resumed Activity gives the SDK's dialogs a place to show.
        Robolectric.buildActivity(Activity.class).setup();
        BehaviourCheckManager.getChecker().reset();
        allowNextPay();
    }

    /**
     * Both services refuse a pay within 1 s of the last; a player takes longer.
     */
    private static void allowNextPay() throws Exception {
        // Zeroing the stored times by reflection makes the next pay look far from the last. The
        // field names must match the two classes.
        clear(PayServiceImpl.INSTANCE, "lastPayTime");
        clear(NoAccountPayManager.INSTANCE, "lastRequestTime");
    }

    private static void clear(Object service, String timeField) throws Exception {
        Field field = service.getClass().getDeclaredField(timeField);
        field.setAccessible(true);
        field.set(service, 0L);
    }

    private void awaitDialog() throws Exception {
        // Needs a dialog that is newer than the one handled and already showing.
        TestSdk.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != shown
                && ShadowDialog.getLatestDialog().isShowing());
        shown = (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String shownMessage() {
        return ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
    }

    private void tap(int button) {
        shown.getButton(button).performClick();
        // Idling runs the click's main-thread work before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Result await(Result result) throws Exception {
        TestSdk.waitFor(() -> result.code != null);
        return result;
    }

    private static String lastAlertCode() {
        List<CheckRecord> visible = BehaviourCheckManager.getChecker().getVisibleRecords();
        // The error code of the newest visible alert, or null when there is none.
        return visible.isEmpty() ? null : visible.get(visible.size() - 1).error.code;
    }

    private Result payNoAccount(String cpUserId) {
        Result result = new Result();
        // An amount of 600 for product gem_60 with an empty extra. The caller passes the Result as
        // the callback.
        noAccount.tryPayNoAccount(cpUserId, "order-1", "gems", 600, "https://game.example/notify", "gem_60",
                "60 gems", 1, 0, "", result);
        return result;
    }

    private String accountPayJson() {
        // The app_sign matches the one in TestSdk settings.
        return account.generateSign("10001", "order-2", "gems", "600", "https://game.example/notify", "test-app-sign",
                "extra", 0, 0, "", "");
    }

    @Test
    public void noAccountPayByFieldsGoesThroughTheCashier() throws Exception {
        Result unpaid = payNoAccount("player-1");
        awaitDialog();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PaymentChannel.UNPAID, (int) await(unpaid).code);
        // An unpaid cashier answers UNPAID and raises an alert whose code is that number as text.
        assertEquals(String.valueOf(PaymentChannel.UNPAID), lastAlertCode());

        // Without clearing, a second pay this soon would be refused with 116.
        allowNextPay();
        PaymentChannel.setPaid(true);
        Result paid = payNoAccount("player-1");
        awaitDialog();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, (int) await(paid).code);
        List<CheckRecord> records = BehaviourCheckManager.getChecker().getAllRecords();
        // A paid cashier leaves a message starting "error_code==0" as the newest record.
        assertTrue(records.get(records.size() - 1).message.startsWith("error_code==0"));
    }

    @Test
    public void noAccountPayByJsonUsesTheSignedJson() throws Exception {
        String json = noAccount.generateSignNoAccount("player-1", "order-1", "gems", "600",
                "https://game.example/notify", "gem_60", "60 gems", 1, 0, "x", "");
        JSONObject pay = new JSONObject(json);
        assertEquals("player-1", pay.getString("cp_user_id"));
        assertEquals(600, pay.getLong("total_amount"));
        // Every field except sign, sorted by key with sign_type included, then "&key=" and the pay
        // key from settings.
        String signed = "cp_user_id=player-1&extra=x&notify_url=https://game.example/notify&order_no=order-1"
                + "&product_count=1&product_id=gem_60&product_name=60 gems&product_type=0&sign_type=MD5"
                + "&subject=gems&total_amount=600&key=test-pay-key";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
        // %032x of a positive BigInteger pads to 32 hex digits, matching the signer's %02x per
        // byte.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), pay.getString("sign"));

        Result result = new Result();
        noAccount.tryPayNoAccount(json, result);
        awaitDialog();
        // The cashier shows the order number, and cancelling with the negative button answers 104.
        assertEquals("订单号：NA10001-1", shownMessage());
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(104, (int) await(result).code);
    }

    @Test
    public void noAccountChecksAnswerTheirCodeAndAlert() throws Exception {
        Result notJson = new Result();
        // Unparseable JSON is refused at once with 103 and the same alert code as an empty
        // cp_user_id.
        noAccount.tryPayNoAccount("{\"cp_user_id\": ", notJson);
        assertEquals(Integer.valueOf(103), notJson.code);
        assertEquals("2003002", lastAlertCode());

        assertEquals(103, (int) payNoAccount("").code);
        assertEquals("2003002", lastAlertCode());

        // The first pay is left open, and the second, within 1 s, is refused with 116 and a
        // behavior alert.
        payNoAccount("player-1");
        assertEquals(116, (int) payNoAccount("player-1").code);
        assertEquals("1003002", lastAlertCode());

        // An empty product name raises alert 2003001 even with no callback to answer.
        noAccount.tryPayNoAccount("player-1", "order-1", "gems", 600, "n", "p", "", 1, 0, "", null);
        assertEquals("2003001", lastAlertCode());

        // A restart with an empty app_id makes a no-account pay fail with 103 and alert 2003009.
        start(TestSdk.settings(server, true).put("app_id", ""));
        assertEquals(103, (int) payNoAccount("player-1").code);
        assertEquals("2003009", lastAlertCode());

        // Before init, the pay answers -204 and raises alert 1003001.
        TestSdk.uninit();
        assertEquals(-204, (int) payNoAccount("player-1").code);
        assertEquals("1003001", lastAlertCode());
    }

    @Test
    public void accountPayNeedsInitAndSignInThenGoesThroughTheCashier() throws Exception {
        Result notSignedIn = new Result();
        account.tryPay(accountPayJson(), notSignedIn);
        // Without a sign-in, an account pay is refused at once with 101.
        assertEquals(101, (int) notSignedIn.code);

        AccountManager.signIn("user-1", false);
        PaymentChannel.setPaid(true);
        Result paid = new Result();
        // The field form of tryPay reaches the same cashier as the JSON form.
        account.tryPay("order-2", "gems", 600, "https://game.example/notify", "test-app-sign", "", 0, 0, "", paid);
        awaitDialog();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, (int) await(paid).code);

        allowNextPay();
        PaymentChannel.setPaid(false);
        Result unpaid = new Result();
        account.tryPay(accountPayJson(), unpaid);
        awaitDialog();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PaymentChannel.UNPAID, (int) await(unpaid).code);

        TestSdk.uninit();
        Result beforeInit = new Result();
        account.tryPay(accountPayJson(), beforeInit);
        // Once init is undone, account pay answers -204 even while signed in.
        assertEquals(-204, (int) beforeInit.code);
    }

    @Test
    public void realNameTipsComeBeforeTheCashier() throws Exception {
        // With unnamed_pay_tips on and the player unverified, the real-name dialog comes before
        // the cashier.
        start(TestSdk.settings(server, true).put("unnamed_pay_tips", true));
        AccountManager.signIn("user-1", false);
        Result result = new Result();
        account.tryPay(accountPayJson(), result);
        awaitDialog();
        ((EditText) shown.findViewById(android.R.id.text1)).setText("张三");
        ((EditText) shown.findViewById(android.R.id.text2)).setText("110105194912310021");
        // This ID does not verify the player, and the test goes on without awaiting a result.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertFalse(AccountManager.isRealNameVerified());

        allowNextPay();
        account.tryPay(accountPayJson(), result);
        awaitDialog();
        // Declining the tips cancels the pay with 104.
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(104, (int) await(result).code);

        // Cleared so that await waits for this attempt's answer.
        result.code = null;
        allowNextPay();
        account.tryPay(accountPayJson(), result);
        awaitDialog();
        ((EditText) shown.findViewById(android.R.id.text1)).setText("张三");
        ((EditText) shown.findViewById(android.R.id.text2)).setText(ADULT_ID);
        // Cleared again just before the tap that carries the pay on after verification.
        allowNextPay();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AccountManager.isRealNameVerified() && AccountManager.isAdult());
        // After verification as an adult the cashier follows, and it answers UNPAID since the pay
        // is off.
        awaitDialog();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PaymentChannel.UNPAID, (int) await(result).code);
    }

    @Test
    public void aMinorIsRefusedWithTheMinorsTips() throws Exception {
        AccountManager.signIn("young-1", false);
        server.markMinor("young-1");
        Result result = new Result();
        account.tryPay(accountPayJson(), result);
        awaitDialog();
        // No answer while the minors' tips are open; the refusal comes only after the tap.
        assertNull(result.code);
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SdkServer.MINOR_REFUSED, (int) result.code);
        assertEquals("未成年人暂不支持充值", result.msg);
    }

    @Test
    public void coinPayOffersCoinsOrTheNativeCashier() throws Exception {
        start(TestSdk.settings(server, true).put("galaxy_pay", true));
        AccountManager.signIn("user-1", false);
        Result noProduct = new Result();
        // With coin pay on, a pay JSON with no product_id is refused with 103.
        account.tryPay(accountPayJson(), noProduct);
        assertEquals(103, (int) noProduct.code);

        String json = new JSONObject(accountPayJson()).put("product_id", "gem_60").toString();
        // 60 coins are credited, and the coin dialog's message shows the 60. Confirming pays with
        // coins and answers 0.
        server.creditCoins("user-1", 60);
        allowNextPay();
        Result coins = new Result();
        account.tryPay(json, coins);
        awaitDialog();
        assertTrue(shownMessage().contains("60"));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, (int) await(coins).code);

        allowNextPay();
        Result nativePay = new Result();
        account.tryPay(json, nativePay);
        awaitDialog();
        // The neutral button leaves coins for the cashier with an order number. Confirming there
        // answers UNPAID since the pay is off.
        tap(DialogInterface.BUTTON_NEUTRAL);
        awaitDialog();
        assertTrue(shownMessage().startsWith("订单号："));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PaymentChannel.UNPAID, (int) await(nativePay).code);
    }

    @Test
    public void queryPaySupportChecksBeforeAskingTheServer() throws Exception {
        // Not signed in gives 101 and an amount of 0 gives 4, both without a server call. 600
        // waits for the server's 0, and after uninit the query answers -204.
        assertEquals(101, (int) querySupport(600).code);
        AccountManager.signIn("user-1", false);
        assertEquals(4, (int) querySupport(0).code);
        assertEquals(0, (int) await(querySupport(600)).code);
        TestSdk.uninit();
        assertEquals(-204, (int) querySupport(600).code);
    }

    private Result querySupport(long amount) {
        Result result = new Result();
        account.queryPaySupport(amount, result);
        return result;
    }

    /**
     * Serves as both callbacks. code stays null until an answer comes, which is what await polls.
     */
    private static class Result implements LGPayCallback, LGPaySupportCallback {
        Integer code;
        String msg;

        @Override
        public void onPayResult(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public void onResponse(int code, String msg) {
            onPayResult(code, msg);
        }
    }
}
