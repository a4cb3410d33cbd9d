/*
 * Same lazy singleton pattern as Prefs, but over a separate SharedPreferences file named "Prefs1"
 * and storing only booleans and strings. Its keys never clash with those of the other preference
 * files.
 */
package com.briririx.betterguide.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class Prefs1
{
    /**
     * Created on the first getInstance call; later contexts are ignored.
     */
    private static Prefs1 instance=null;
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    private static Gson gson = new Gson();
    Type objectType = new TypeToken<Object>() {}.getType();


    private Prefs1(Context context)
    {
        preferences = context.getSharedPreferences(
                "Prefs1", Context.MODE_PRIVATE);

        editor = preferences.edit();
    }

    public static Prefs1 getInstance(Context context)
    {

        if (instance == null)
        {
            instance = new Builder(context).build();
        }

        return instance;
    }

    /**
     * Saved with apply: visible to getBoolean at once, written to disk in the background.
     */
    public void putBoolean(String key,boolean value)
    {

        editor.putBoolean(key,value).apply();
    }

    public void putString(String key,String value)
    {

        editor.putString(key,value).apply();
    }

    /**
     * Returns defaultValue when the key is absent. SharedPreferences throws ClassCastException if
     * the key holds a non-boolean value.
     */
    public boolean getBoolean(String key, boolean defaultValue)
    {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue){

        return preferences.getString(key, defaultValue);
    }

    /**
     * Rejects a null context and keeps the application context for the singleton.
     */
    private static class Builder  {

        private final Context appContext;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            appContext = context.getApplicationContext();
        }

        public Prefs1 build() {
            return new Prefs1(appContext);
        }
    }

}
