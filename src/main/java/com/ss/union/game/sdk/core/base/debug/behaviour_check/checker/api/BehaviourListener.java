package com.ss.union.game.sdk.core.base.debug.behaviour_check.checker.api;

import com.ss.union.game.sdk.core.base.debug.behaviour_check.error.CheckRecord;

/**
 * Told by the checker of its start and of each change to its records.
 */
public interface BehaviourListener {

    void onStart();

    void onReset();

    void onRecordAdded(CheckRecord record);

    /**
     * Given only the id, not the record itself.
     */
    void onRecordRemoved(String id);
}
