/*
 * Converts a string-keyed map into an Android Bundle, copying each entry with the typed put call
 * that matches its runtime class. toBundle only delegates to mapToBundle, so both entry points
 * behave the same.
 */
package app.util;

import android.os.Bundle;

import java.util.Map;

public class BundleUtils {

    public static Bundle toBundle(Map<String, Object> map) {
        return mapToBundle(map);
    }

    /**
     * Checks run in a fixed order against exact boxed and array classes, so a Short, Character or
     * long[] value matches nothing and aborts the whole conversion with no partial Bundle
     * returned. For example, a Short 5 throws with "Unsupported type: Short". A null map fails at
     * entrySet().
     */
    public static Bundle mapToBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Bundle) {
                bundle.putBundle(key, (Bundle) value);
            } else if (value instanceof String[]) {
                bundle.putStringArray(key, (String[]) value);
            } else if (value instanceof int[]) {
                bundle.putIntArray(key, (int[]) value);
            } else if (value instanceof boolean[]) {
                bundle.putBooleanArray(key, (boolean[]) value);
            } else {
                // 不支援的型別（含 null）擲出例外
                throw new IllegalArgumentException("Unsupported type: " + (value != null ? value.getClass().getSimpleName() : "null"));
            }
        }

        return bundle;
    }
}
