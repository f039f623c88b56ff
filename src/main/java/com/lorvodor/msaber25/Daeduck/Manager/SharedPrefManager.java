/*
 * Wraps one private SharedPreferences file through a static preferences object and editor. The
 * first getInstance call opens the file under the given name. Later calls return the same object
 * and ignore their context and name. Each write, removal or clear is committed synchronously
 * before the method returns.
 */
package com.lorvodor.msaber25.Daeduck.Manager;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    private static final String PLACE_OBJ = "place_obj";
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    private static SharedPrefManager sharePref = new SharedPrefManager();

    private SharedPrefManager() {

    }

    public static SharedPrefManager getInstance(Context context, String pref_name) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
        }

        return sharePref;
    }

    public void saveValueForKey(String key, String value) {
        editor.putString(key, value);
        editor.commit();

    }

    /**
     * The second argument is the default returned when the key is absent.
     */
    public String getValueForKey(String key, String value) {
        return sharedPreferences.getString(key, value);
    }

    public void revmoeForKeyValue(String key) {

        editor.remove(key);
        editor.commit();
    }

    public void clearAll() {
        editor.clear();
        editor.commit();
    }
}
