/*
 * Keeps an ordered in-memory list of check records and a list of listeners, and tells the
 * listeners about each start, added record, removal and reset. Records enter through addRecord,
 * which the message and alert helpers wrap with CheckRecord factory calls. Warning records whose
 * id was dismissed earlier are dropped, using a flag that dismissRecord stores through SpUtils
 * under "behaviour_check", so the filter is not cleared by reset. The single instance adds three
 * INIT messages when it is built and again after each reset.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.checker;

import android.text.TextUtils;

import com.ss.union.game.sdk.common.util.SpUtils;
import com.ss.union.game.sdk.core.base.component.ComponentUtils;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.checker.api.BehaviourChecker;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.checker.api.BehaviourListener;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.error.BehaviourCheckError;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.error.CheckModule;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.error.CheckRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DefaultBehaviourChecker implements BehaviourChecker {

    /**
     * Listeners are called in registration order; addListener does not check for duplicates, so a
     * listener added twice is called twice.
     */
    private List<BehaviourListener> listeners = new ArrayList<>();
    /**
     * Holds every added record, including those without an error; getAllRecords returns this list
     * itself, so callers see later changes to it.
     */
    private List<CheckRecord> records = new ArrayList<>();

    public static DefaultBehaviourChecker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DefaultBehaviourChecker() {
        initDefaults();
    }

    @Override
    public List<CheckRecord> getAllRecords() {
        return records;
    }

    @Override
    public List<CheckRecord> getVisibleRecords() {
        // Builds a new list, so only records with a non-null error are returned and callers cannot
        // change the stored records through the result.
        List<CheckRecord> ret = new ArrayList<>();
        for (CheckRecord record : records) {
            if (record.error != null) {
                ret.add(record);
            }
        }
        return ret;
    }

    @Override
    public void notifyStart() {
        for (BehaviourListener listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    public void reset() {
        // The list is cleared before listeners get onReset, and the default messages are added
        // afterwards, so listeners see onReset followed by three onRecordAdded calls.
        records.clear();
        for (BehaviourListener listener : listeners) {
            listener.onReset();
        }
        initDefaults();
    }

    @Override
    public void addRecord(CheckRecord record) {
        if (record == null) {
            return;
        }
        //warning级别的如果已经被忽略则不再添加
        if (record.level == CheckRecord.Level.WARNING && SpUtils.getInstance("behaviour_check").getBoolean(record.id, false)) {
            return;
        }
        records.add(record);
        for (BehaviourListener listener : listeners) {
            listener.onRecordAdded(record);
        }
    }

    @Override
    public void removeRecord(String id) {
        // An empty id or an empty list returns before listeners are notified.
        if (TextUtils.isEmpty(id) || records == null || records.size() <= 0) {
            return;
        }
        Iterator<CheckRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            // Only the first record with a matching id is removed, yet listeners get
            // onRecordRemoved even when no record matched.
            if (id.equals(iterator.next().id)) {
                iterator.remove();
                break;
            }
        }
        for (BehaviourListener listener : listeners) {
            listener.onRecordRemoved(id);
        }
    }

    @Override
    public void dismissRecord(String id) {
        if (TextUtils.isEmpty(id) || records == null || records.size() <= 0) {
            return;
        }
        //warning的不再显示
        SpUtils.getInstance("behaviour_check").put(id, true);
        // The flag is written before the search, so future warnings with this id stay hidden even
        // if no current record has it; if the list is empty, the early return means no flag is
        // written.
        Iterator<CheckRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            if (id.equals(iterator.next().id)) {
                iterator.remove();
                break;
            }
        }
        for (BehaviourListener listener : listeners) {
            listener.onRecordRemoved(id);
        }
    }

    @Override
    public void addMessage(CheckModule module, String message) {
        // No helper removes duplicates: calling this twice with the same message adds two records.
        addRecord(CheckRecord.createNormal(module, message));
    }

    @Override
    public void addUniqueMessage(CheckModule module, String message) {
        addRecord(CheckRecord.createGuide(module, message));
    }

    @Override
    public void addAlert(BehaviourCheckError error) {
        if (error == null) {
            return;
        }
        // A null error returns here, so the CheckRecord factory is never given null.
        addRecord(CheckRecord.createWarning(error));
    }

    @Override
    public void addUniqueAlert(BehaviourCheckError error) {
        if (error == null) {
            return;
        }
        addRecord(CheckRecord.createError(error));
    }

    @Override
    public void addListener(BehaviourListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(BehaviourListener listener) {
        listeners.remove(listener);
    }

    private void initDefaults() {
        // Runs from the constructor and from reset, in this order: guide message, version message,
        // component list.
        addUniqueMessage(CheckModule.INIT, "欢迎使用检测工具，点击【打开详情】发现更多功能。");
        addMessage(CheckModule.INIT, "当前SDK版本：1451");
        addMessage(CheckModule.INIT, buildComponentsInfo());
    }

    private String buildComponentsInfo() {
        // "核心组件" is always listed; the optional lines end in a newline except the account line, so
        // with only the ad component present the text ends in "\n".
        StringBuilder builder = new StringBuilder();
        builder.append("您已接入以下组件：\n");
        builder.append(" ⊙ 核心组件\n");
        if (ComponentUtils.hasAdComponent()) {
            builder.append(" ⊙ 广告组件\n");
        }

        if (ComponentUtils.hasPayComponent()) {
            builder.append(" ⊙ 支付组件\n");
        }

        if (ComponentUtils.hasBuyoutComponent()) {
            builder.append(" ⊙ 买断制组件\n");
        }

        if (ComponentUtils.hasAccountComponent()) {
            builder.append(" ⊙ 账户组件");
        }
        return builder.toString();
    }

    /**
     * The holder class delays construction, and so the ComponentUtils queries, until the first
     * getInstance call; class initialization then guarantees a single instance.
     */
    private static class SingletonHolder {
        private static final DefaultBehaviourChecker INSTANCE = new DefaultBehaviourChecker();
    }

}
