/*
 * Keeps one instance for the whole process over a private SharedPreferences file named
 * "PrefsManager". It offers string, int and long getters and setters, plus objects stored as Gson
 * JSON. Every write is a single-key edit committed with apply, so it is saved in the background
 * and the call returns at once.
 */
package com.briririx.betterguide.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/*
 * This helper class provides easier access to Android's SharedPreferences. It is rather basic in its implementation
 * and not many frills included.
 */

public class Prefs {

    /**
     * Created lazily by the first getInstance call and then kept for the life of the process.
     */
    private static Prefs instance=null;
    /**
     * Static and assigned in the constructor. All instances share this one preferences object and
     * the single editor below, which every write reuses.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    private static Gson gson = new Gson();
    Type objectType = new TypeToken<Object>() {}.getType();


    private Prefs(Context context) {
        preferences = context.getSharedPreferences(
                "PrefsManager", Context.MODE_PRIVATE);

        editor = preferences.edit();
    }

    /**
     * The context matters only on the first call; later calls ignore it. The Builder throws
     * IllegalArgumentException for a null context on that first call and keeps only the
     * application context.
     */
    public static Prefs getInstance(Context context) {

        if (instance == null) {
            instance = new Builder(context).build();
        }

        return instance;
    }

    /**
     * Convenience method to convert each word in a string into Title Case.
     *
     * @param line
     *            - the input String to be converted
     * @return String - modified input with each word starting with a capital letter
     */
    public static String toTitleCase(String line) {
        // The flag starts true, so the first letter is capitalised. Only whitespace, '.' and '\''
        // reset it, so a leading digit does not. Examples: "o'neil jr.smith" gives "O'Neil
        // Jr.Smith", and "3rd" gives "3Rd".
        boolean whiteSpace = true;
        char[] chars = line.toLowerCase().toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (whiteSpace && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]); // Capitalize
                whiteSpace = false;
            }
            else if (Character.isWhitespace(chars[i]) || chars[i] == '.' || chars[i] == '\'') {
                whiteSpace = true; // Reset
            }
        }
        String string = String.valueOf(chars);
        return string;
    }

    /**
     * Written with apply, so the value is readable at once but saved to disk in the background.
     */
    public void putString(String key,String value){

        editor.putString(key,value).apply();
    }

    public void putInt(String key,int integer){

        editor.putInt(key, integer).apply();
    }

    public void putLong(String key, long value) {

        editor.putLong(key,value).apply();
    }

    /**
     * Rejects a null object or a null or empty key before writing. The object is stored as a JSON
     * string, so getString on the same key returns that JSON.
     */
    public void putObject(String key, Object object) {

        if (object == null) {
            throw new IllegalArgumentException("object is null");
        }

        if (key == null || key.equals("")) {
            throw new IllegalArgumentException("key is empty or null");
        }

        editor.putString(key, gson.toJson(object)).apply();
    }

    /**
     * Returns null when the key is absent. Any exception while parsing is rethrown as
     * IllegalArgumentException naming the key.
     */
    public <T> T getObject(String key, Class<T> classType) {

        String gsonString = preferences.getString(key, null);
        T object = null;
        if (gsonString != null) {

            try {
                object = gson.fromJson(gsonString, classType);
            } catch (Exception e) {
                throw new IllegalArgumentException("Object storaged with key " + key + " is instanceof other class");
            }
        }

        return object;
    }

    public String getString(String key, String defaultValue){

        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue){

        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {

        return preferences.getLong(key, defaultValue);
    }

    /**
     * Removes every key in the "PrefsManager" file.
     */
    public void clearAll(){
        editor.clear();
        editor.apply();
    }

    /**
     * Holds the application context so the singleton does not keep a reference to a shorter-lived
     * context.
     */
    private static class Builder {

        private final Context appContext;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            appContext = context.getApplicationContext();
        }

        public Prefs build() {
            return new Prefs(appContext);
        }
    }
}
