/*
 * Declares the behaviour check's record store. Records go in whole, or are built from a module and
 * a message or from an error, each in a plain and a unique variant, and they leave by id through
 * remove or dismiss. They are read as all or visible lists, and BehaviourListener objects can
 * register for the checker's events.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.checker.api;

import com.ss.union.game.sdk.core.base.debug.behaviour_check.error.BehaviourCheckError;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.error.CheckModule;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.error.CheckRecord;

import java.util.List;

/**
 * Collects the records of the behaviour check; {@link com.ss.union.game.sdk.core.base.debug.behaviour_check.checker.BehaviourCheckManager}
 * hands out the implementation that fits the debug setting.
 */
public interface BehaviourChecker {

    List<CheckRecord> getAllRecords();

    List<CheckRecord> getVisibleRecords();

    void notifyStart();

    void reset();

    void addRecord(CheckRecord record);

    void removeRecord(String id);

    void dismissRecord(String id);

    void addMessage(CheckModule module, String message);

    void addUniqueMessage(CheckModule module, String message);

    void addAlert(BehaviourCheckError error);

    void addUniqueAlert(BehaviourCheckError error);

    void addListener(BehaviourListener listener);

    void removeListener(BehaviourListener listener);
}
