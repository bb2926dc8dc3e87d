/*
 * Groups distinct string values under a name, keeping the order in which they were first added,
 * and turns each item into a one-key JSON object that maps the name to an array of its values.
 * Equality and hashCode use only the name, so two items with the same name but different values
 * count as equal.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.report.item;

import android.support.annotation.Nullable;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckItem {

    public String name;
    /**
     * A LinkedHashSet drops repeated values and keeps the first-insertion order that getFirstValue
     * relies on.
     */
    private Set<String> values = new LinkedHashSet<>();

    public CheckItem(String name) {
        this.name = name;
    }

    public void addValue(String value) {
        values.add(value);
    }

    public String getFirstValue() {
        if (values.size() != 0) {
            return values.iterator().next();
        } else {
            // An item with no values gives an empty string rather than null.
            return "";
        }
    }

    @Override
    public int hashCode() {
        return 17 * 31 + name.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // An item whose name is null is equal only to itself.
        if (o instanceof CheckItem && name != null) {
            return name.equals(((CheckItem) o).name);
        }
        return false;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(name, new JSONArray(values));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Conversion stops at the first failure and returns what was built so far: a null third item
     * gives an array of the first two, and a null list gives an empty array.
     */
    public static JSONArray toJsonArray(List<CheckItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (CheckItem item : items) {
                array.put(item.toJson());
            }
        } catch (Throwable ignore) {
        }
        return array;
    }
}
