/*
 * Tests the debug behaviour checker and its rules against SdkServer. setUp serves a downloaded
 * rule set, starts the SDK in debug mode and waits until a downloaded rule can be found. It then
 * takes the checker and resets it, so each test starts from the three records that reset adds. The
 * tests cover how the debug setting picks a recording or a do-nothing checker, listener events,
 * dismissals that last over a restart, the order of rule lookup, remapped ad codes, the daily rule
 * fetch and JSON output.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ss.union.game.sdk.TestSdk;
import com.ss.union.game.sdk.common.util.SpUtils;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.checker.BehaviourCheckManager;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.checker.api.BehaviourChecker;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.checker.api.BehaviourListener;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.error.BehaviourCheckError;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.error.CheckModule;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.error.CheckRecord;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.regular.BehaviourRegularLoader;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.report.item.CheckItem;
import com.ss.union.game.sdk.server.SdkServer;
import com.ss.union.game.sdk.v.core.VGameCore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BehaviourCheckTest {
    /**
     * Rules are nested by type, then module, then code. The behavior key joins code and detail
     * with "_" and carries a guide_unity besides the guide.
     */
    private static final String DOWNLOADED = "{\"param\":{\"无账号支付\":{\"2003010\":{\"error\":\"downloaded device rule\",\"guide\":\"downloaded guide\"}}},"
            + "\"behavior\":{\"初始化\":{\"5001_timeout\":{\"error\":\"init timeout\",\"guide\":\"retry init\",\"guide_unity\":\"retry init in Unity\"}}}}";

    private SdkServer server;
    private BehaviourChecker checker;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        server.setRules(new JSONObject(DOWNLOADED));
        TestSdk.init(TestSdk.settings(server, true));
        // The rules arrive on the main looper after init returns. Without this wait, later lookups
        // could find only bundled rules.
        TestSdk.waitFor(() -> "downloaded guide".equals(BehaviourRegularLoader.findRule("param", "无账号支付", "2003010").optString("guide")));
        checker = BehaviourCheckManager.getChecker();
        // After reset the checker holds a GUIDE welcome, a version message and a core-components
        // message, which later counts start from.
        checker.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sdkStartMarksInitDone() throws Exception {
        // uninit clears the flag by reflection, so false holds even though setUp started the SDK.
        TestSdk.uninit();
        assertFalse(VGameCore.isSdkInitSuccess());
        TestSdk.init(TestSdk.settings(server, true));
        assertTrue(VGameCore.isSdkInitSuccess());
    }

    @Test
    public void checkerFollowsDebugSetting() throws Exception {
        List<CheckRecord> records = checker.getAllRecords();
        assertEquals(3, records.size());
        assertEquals(CheckRecord.Level.GUIDE, records.get(0).level);
        assertEquals("当前SDK版本：1451", records.get(1).message);
        assertTrue(records.get(2).message.contains("核心组件"));
        // The three start records are messages, and getVisibleRecords lists only alerts.
        assertTrue(checker.getVisibleRecords().isEmpty());

        // A restart with debug false gives a checker that keeps nothing, and error lookups then
        // return null.
        TestSdk.init(TestSdk.settings(server, false));
        BehaviourChecker noop = BehaviourCheckManager.getChecker();
        noop.addMessage(CheckModule.INIT, "hello");
        assertTrue(noop.getAllRecords().isEmpty());
        assertNull(BehaviourCheckError.NoAccountPayErrors.paramError("2003002"));
    }

    @Test
    public void recordingCheckerKeepsRecordsAndTellsListeners() {
        final List<String> events = new ArrayList<>();
        BehaviourListener listener = new BehaviourListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onReset() {
                events.add("reset");
            }

            @Override
            public void onRecordAdded(CheckRecord record) {
                events.add("added " + record.level);
            }

            @Override
            public void onRecordRemoved(String id) {
                events.add("removed " + id);
            }
        };
        checker.addListener(listener);
        checker.notifyStart();
        checker.addMessage(CheckModule.NO_ACCOUNT_PAY, "paid");
        BehaviourCheckError error = BehaviourCheckError.NoAccountPayErrors.paramError("2003002");
        checker.addAlert(error);
        // Only the alert shows; the earlier message is not in the visible list.
        List<CheckRecord> visible = checker.getVisibleRecords();
        assertEquals(1, visible.size());
        assertSame(error, visible.get(0).error);
        checker.removeRecord(visible.get(0).id);
        // 3 from reset, plus the message, plus the alert, minus the removed alert, makes 4.
        assertEquals(4, checker.getAllRecords().size());
        // reset tells listeners "reset" and then announces the GUIDE record and two NORMAL records
        // it adds back. The listener is removed before the last message, so it never hears it.
        checker.reset();
        checker.removeListener(listener);
        checker.addMessage(CheckModule.INIT, "unheard");

        // The paramError alert arrives as WARNING level.
        assertEquals(Arrays.asList("start", "added NORMAL", "added WARNING", "removed " + visible.get(0).id,
                "reset", "added GUIDE", "added NORMAL", "added NORMAL"), events);
        // The 3 records after reset plus the unheard message make 4.
        assertEquals(4, checker.getAllRecords().size());
    }

    @Test
    public void dismissedWarningIsRefusedAfterRestart() throws Exception {
        BehaviourCheckError error = BehaviourCheckError.NoAccountPayErrors.behaviorError("1003002");
        checker.addAlert(error);
        String id = checker.getVisibleRecords().get(0).id;
        // Dismissing hides the alert and is remembered, unlike removeRecord.
        checker.dismissRecord(id);
        assertTrue(checker.getVisibleRecords().isEmpty());

        TestSdk.init(TestSdk.settings(server, true));
        checker.reset();
        // After the restart and reset, the same error stays hidden by the earlier dismissal.
        // addUniqueAlert still shows it, at ERROR level for a behavior error.
        checker.addAlert(error);
        assertTrue(checker.getVisibleRecords().isEmpty());
        checker.addUniqueAlert(error);
        assertEquals(CheckRecord.Level.ERROR, checker.getVisibleRecords().get(0).level);
    }

    @Test
    public void createLooksUpDownloadedThenBundledThenDefaultRules() {
        BehaviourCheckError bundled = BehaviourCheckError.NoAccountPayErrors.paramError("2003002");
        assertEquals("cp_user_id 为空", bundled.detail);
        assertEquals("传入游戏内玩家的唯一标识 cp_user_id", bundled.solution);
        assertFalse(bundled.fromDefault);
        // Asking again for the same code returns the same cached instance.
        assertSame(bundled, BehaviourCheckError.NoAccountPayErrors.paramError("2003002"));

        // The rule served by setUp supplies both detail and guide here.
        BehaviourCheckError downloaded = BehaviourCheckError.NoAccountPayErrors.paramError("2003010");
        assertEquals("downloaded device rule", downloaded.detail);
        assertEquals("downloaded guide", downloaded.solution);

        // Found by code_detail; the caller's detail stays and the Unity guide is taken.
        BehaviourCheckError byDetail = BehaviourCheckError.InitErrors.behaviorError("5001", "timeout", "", "");
        assertEquals("timeout", byDetail.detail);
        assertEquals("retry init in Unity", byDetail.solution);
        assertFalse(byDetail.fromDefault);

        // No rule has this code, so the module's default behavior rule gives the text, and
        // fromDefault says so.
        BehaviourCheckError byDefault = BehaviourCheckError.NoAccountPayErrors.behaviorError("1009999");
        assertEquals("支付调用时机有误", byDefault.detail);
        assertTrue(byDefault.fromDefault);

        // With neither a rule nor a default, the error gets the generic unlisted text.
        BehaviourCheckError unmatched = BehaviourCheckError.InitErrors.apiError("7007");
        assertEquals("未收录错误", unmatched.detail);
        assertEquals("请将错误信息提供给我们", unmatched.solution);

        // A non-empty guide from the caller wins over the bundled solution.
        BehaviourCheckError given = BehaviourCheckError.NoAccountPayErrors.paramError("2003002", "mine", "fix it", "");
        assertEquals("fix it", given.solution);
    }

    @Test
    public void adErrorsAreRemappedToFixedCodes() {
        // Ad api code 402 with this message becomes code 3002001. The detail joins code and
        // message with "_", and the caller's guide is replaced by the fixed solution.
        BehaviourCheckError noWatch = BehaviourCheckError.AdErrors.apiError("402", "no watch ad", "ignored", "");
        assertEquals("3002001", noWatch.code);
        assertEquals("402_no watch ad", noWatch.detail);
        assertEquals("仅在用户完整观看后发放奖励", noWatch.solution);
        // A message containing "code 20001" maps to 3002002 whatever the code passed.
        assertEquals("3002002", BehaviourCheckError.AdErrors.apiError("1", "code 20001", "", "").code);

        // An unmapped ad code keeps its own code and falls to the default rule.
        BehaviourCheckError other = BehaviourCheckError.AdErrors.apiError("500", "boom", "", "");
        assertEquals("500", other.code);
        assertTrue(other.fromDefault);
    }

    @Test
    public void rulesAreFetchedAtMostOnceADay() throws Exception {
        SpUtils sp = SpUtils.getInstance("SP_NAME_BEHAVIOUR_CHECK");
        // The time of the fetch setUp waited for.
        long lastFetch = sp.getLong("SP_KEY_LAST_FETCH_TIME");
        server.setRules(new JSONObject(DOWNLOADED.replace("downloaded device rule", "next day rule")));
        // The sleep makes a new fetch store a different time from lastFetch.
        Thread.sleep(5);

        // Within a day of the last fetch, refresh does not fetch: the stored time and the old rule
        // both stay.
        BehaviourRegularLoader.refresh();
        assertEquals(lastFetch, sp.getLong("SP_KEY_LAST_FETCH_TIME"));
        assertEquals("downloaded device rule", BehaviourRegularLoader.findRule("param", "无账号支付", "2003010").optString("error"));

        // Moving the last fetch back 86,400,000 ms (one day) lets the next refresh fetch the
        // changed rule.
        sp.put("SP_KEY_LAST_FETCH_TIME", lastFetch - 24 * 3600 * 1000L);
        BehaviourRegularLoader.refresh();
        TestSdk.waitFor(() -> "next day rule".equals(BehaviourRegularLoader.findRule("param", "无账号支付", "2003010").optString("error")));
    }

    @Test
    public void recordsAndItemsTurnToJson() throws Exception {
        checker.addAlert(BehaviourCheckError.NoAccountPayErrors.paramError("2003002"));
        JSONArray array = CheckRecord.toJsonArray(checker.getAllRecords());
        // The 3 start records plus the alert make 4 entries.
        assertEquals(4, array.length());
        JSONObject welcome = array.getJSONObject(0);
        assertEquals("初始化", welcome.getString("module"));
        assertEquals("GUIDE", welcome.getString("level"));
        // Messages carry no err object; only the alert at index 3 has one.
        assertFalse(welcome.has("err"));
        JSONObject alert = array.getJSONObject(3);
        assertEquals("2003002", alert.getJSONObject("err").getString("code"));
        assertEquals("param", alert.getJSONObject("err").getString("type"));

        CheckItem item = new CheckItem("app_id");
        item.addValue("1");
        item.addValue("2");
        item.addValue("1");
        // Duplicate values are dropped and first-seen order is kept, so "1","2","1" becomes
        // ["1","2"].
        assertEquals("{\"app_id\":[\"1\",\"2\"]}", CheckItem.toJsonArray(Arrays.asList(item)).getJSONObject(0).toString());
        // Equality ignores the values: an item with two values equals a new empty item of the same
        // name.
        assertEquals(new CheckItem("app_id"), item);
    }
}
