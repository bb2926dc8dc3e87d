/*
 * Wraps either a plain message or a BehaviourCheckError into a timestamped record with a module, a
 * level and an id, and turns records into JSON. Error and warning records take their module from
 * the error, while normal and guide records carry only a message.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.error;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 记录局部错误检测，是对Error的局部更新
 */
public class CheckRecord {

    /**
     * NORMAL and GUIDE records come from a message; ERROR and WARNING records wrap an error.
     */
    public enum Level {
        NORMAL,
        GUIDE,
        ERROR,
        WARNING
    }

    public static CheckRecord createNormal(CheckModule module, String msg) {
        return new CheckRecord(module, Level.NORMAL, msg, null);
    }


    public static CheckRecord createGuide(CheckModule module, String msg) {
        return new CheckRecord(module, Level.GUIDE, msg, null);
    }


    public static CheckRecord createWarning(BehaviourCheckError err) {
        // Returns null for a null error, which is what create yields outside debug mode, so
        // callers must accept a null record.
        if (err == null) return null;
        return new CheckRecord(err.module, Level.WARNING, "", err);
    }


    public static CheckRecord createError(BehaviourCheckError err) {
        if (err == null) return null;
        return new CheckRecord(err.module, Level.ERROR, "", err);
    }


    public final BehaviourCheckError error;
    public final CheckModule module;
    public final Level level;

    // 记录item的标识符
    public final String id;

    // 仅在收集非 Error / warning 记录的时候有效，指定希望更新成的描述信息
    public final String message;
    public final long timestamp;

    private CheckRecord(CheckModule module, Level level, String message, BehaviourCheckError error) {
        this.module = module;
        this.level = level;
        this.message = message;
        this.error = error;
        this.timestamp = System.currentTimeMillis();
        // Message records are identified by module name plus message; error records by module
        // name, error code and resolved detail, so two records of the same error share an id.
        if (error == null) {
            this.id = module.displayName + message;
        } else {
            this.id = module.displayName + error.code + error.detail;
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("module", module.displayName);
            json.put("level", level);
            json.put("msg", message);
            // When there is no error, putting null leaves the err key out of the object.
            json.put("err", error == null ? null : error.toJson());
            json.put("timestamp", timestamp);
        } catch (Throwable ignore) {
        }
        return json;
    }

    /**
     * A failure while looping is swallowed, returning whatever records were added before it.
     */
    public static JSONArray toJsonArray(List<CheckRecord> records) {
        JSONArray json = new JSONArray();
        try {
            for (CheckRecord record : records) {
                json.put(record.toJson());
            }
        } catch (Throwable ignore) {
        }
        return json;
    }

}
