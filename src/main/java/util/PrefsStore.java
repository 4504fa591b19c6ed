/*
 * Reads and writes strings in named private SharedPreferences files. putString commits
 * synchronously, so a getString right after it sees the new value.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

//按文件名存取 SharedPreferences 中的字符串
public class PrefsStore {
    /**
     * Holds the editor from the latest putString call.
     */
    public static SharedPreferences.Editor editor;

    public static String getString(String file, String key, String defaultValue, Context context) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(String file, String key, String value, Context context) {
        editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
}
