/*
 * Wraps SharedPreferences behind a Context and keeps every value as a String in a private file
 * named by the caller. Each call looks the file up again, and commit saves synchronously but its
 * boolean result is ignored.
 */
package co.midatix.brilliant.Conf;

import android.content.Context;
import android.content.SharedPreferences;

public class HSp {

    private Context context;

    public HSp(Context context) {
        this.context = context;
    }

    public void saveToPreferences(String fileName, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString(key, value);
        sharedPreferencesEditor.commit();
    }

    public String readFromPreferences(String fileName, String key, String defaultValue) {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Returns defaultValue when the key is absent from that file.
        return sharedPreferences.getString(key, defaultValue);
    }

    public void clear(String fileName) {
        // Removes every key in the named file, not just the keys this class wrote.
        this.context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit();
    }


    public void remove(String fileName, String key) {
        SharedPreferences.Editor sharedPreferencesEditor =
                context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.remove(key);
        sharedPreferencesEditor.apply();


        sharedPreferencesEditor.commit();
    }
}
