// Stand-in for the JiGuang SDK's config store, which no registry serves: keeps config items in SharedPreferences.
package cn.jiguang.config;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {
    @SuppressWarnings("unchecked")
    public static <T> T read(Context context, ConfigItem<T> item) {
        SharedPreferences prefs = context.getSharedPreferences(item.file, Context.MODE_PRIVATE);
        if (!prefs.contains(item.key)) {
            return item.defaultValue;
        }
        Object def = item.defaultValue;
        if (def instanceof Boolean) {
            return (T) Boolean.valueOf(prefs.getBoolean(item.key, (Boolean) def));
        } else if (def instanceof Integer) {
            return (T) Integer.valueOf(prefs.getInt(item.key, (Integer) def));
        } else if (def instanceof Long) {
            return (T) Long.valueOf(prefs.getLong(item.key, (Long) def));
        } else if (def instanceof Float) {
            return (T) Float.valueOf(prefs.getFloat(item.key, (Float) def));
        } else if (def instanceof String) {
            return (T) prefs.getString(item.key, (String) def);
        }
        return item.defaultValue;
    }

    public static void write(Context context, ConfigItem<?>... items) {
        for (ConfigItem<?> item : items) {
            SharedPreferences.Editor editor = context.getSharedPreferences(item.file, Context.MODE_PRIVATE).edit();
            Object value = item.value;
            if (value instanceof Boolean) {
                editor.putBoolean(item.key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(item.key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(item.key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(item.key, (Float) value);
            } else if (value instanceof String) {
                editor.putString(item.key, (String) value);
            }
            editor.commit();
        }
    }
}
