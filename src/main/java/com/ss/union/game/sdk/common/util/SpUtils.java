/*
 * Wraps one private SharedPreferences file opened from ContextUtils' context, so ContextUtils.init
 * must run first. Missing keys read as the given default, an empty string or 0.
 */
package com.ss.union.game.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file of the application, by name.
 */
public class SpUtils {
    private final SharedPreferences sp;

    private SpUtils(String name) {
        sp = ContextUtils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(String name) {
        // Builds a new wrapper on each call; nothing is cached here.
        return new SpUtils(name);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public long getLong(String key) {
        return sp.getLong(key, 0);
    }

    public void put(String key, boolean value) {
        // apply writes to disk in the background, and a read right after already sees the value in
        // memory.
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }
}
