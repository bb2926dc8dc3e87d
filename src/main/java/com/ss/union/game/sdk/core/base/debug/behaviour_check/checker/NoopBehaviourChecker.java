/*
 * Used by BehaviourCheckManager outside debug mode. Every method has an empty body, and the two
 * getters return a new empty ArrayList each time, so callers never get null and can iterate over
 * or change the result without effect.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.checker;

import com.ss.union.game.sdk.core.base.debug.behaviour_check.checker.api.BehaviourChecker;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.checker.api.BehaviourListener;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.error.BehaviourCheckError;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.error.CheckModule;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.error.CheckRecord;

import java.util.ArrayList;
import java.util.List;

class NoopBehaviourChecker implements BehaviourChecker {
    /**
     * The private constructor leaves getInstance as the only way to get an instance.
     */
    private NoopBehaviourChecker() {

    }

    public static NoopBehaviourChecker getInstance() {
        return NoopBehaviourChecker.SingletonHolder.INSTANCE;
    }

    @Override
    public List<CheckRecord> getAllRecords() {
        // A new list per call means a caller that adds to it changes nothing shared.
        return new ArrayList<>();
    }

    @Override
    public List<CheckRecord> getVisibleRecords() {
        return new ArrayList<>();
    }

    @Override
    public void notifyStart() {

    }

    /**
     * Nothing is stored, so there is nothing to clear and no listener to tell.
     */
    @Override
    public void reset() {

    }

    /**
     * Records are dropped and listeners are never called, so a view that registers a listener gets
     * no callbacks.
     */
    @Override
    public void addRecord(CheckRecord record) {

    }

    @Override
    public void removeRecord(String id) {

    }

    @Override
    public void dismissRecord(String id) {

    }

    @Override
    public void addMessage(CheckModule module, String message) {
    }

    @Override
    public void addUniqueMessage(CheckModule module, String message) {
    }

    @Override
    public void addAlert(BehaviourCheckError error) {
    }

    @Override
    public void addUniqueAlert(BehaviourCheckError error) {
    }

    /**
     * The listener is not kept, so this object holds no reference to it.
     */
    @Override
    public void addListener(BehaviourListener listener) {
    }

    @Override
    public void removeListener(BehaviourListener listener) {
    }

    /**
     * Same holder pattern as the recording checker: one instance, created the first time
     * getInstance is called.
     */
    private static class SingletonHolder {
        private static final NoopBehaviourChecker INSTANCE = new NoopBehaviourChecker();
    }
}
