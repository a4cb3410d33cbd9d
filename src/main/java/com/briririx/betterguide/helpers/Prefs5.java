/*
 * A singleton over a SharedPreferences file named "Prefs5" that stores only objects, as Gson JSON
 * strings. putObject writes and getObject reads back, using the class the caller passes.
 */
package com.briririx.betterguide.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class Prefs5 {

    /**
     * Created by the first getInstance call and shared from then on.
     */
    private static Prefs5 instance=null;
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    private static Gson gson = new Gson();
    Type objectType = new TypeToken<Object>() {}.getType();


    private Prefs5(Context context)
    {
        preferences = context.getSharedPreferences(
                "Prefs5", Context.MODE_PRIVATE);

        editor = preferences.edit();
    }

    public static Prefs5 getInstance(Context context)
    {

        if (instance == null)
        {
            instance = new Builder(context).build();
        }

        return instance;
    }


    /**
     * Throws IllegalArgumentException for a null object or a null or empty key. Otherwise stores
     * the object's JSON under the key with apply.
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
     * Returns null when nothing is stored under the key. A parse exception becomes an
     * IllegalArgumentException naming the key.
     */
    public <T> T getObject(String key, Class<T> classType)
    {

        String gsonString = preferences.getString(key, null);
        T object = null;
        if (gsonString != null)
        {
            try
            {
                object = gson.fromJson(gsonString, classType);
            }
            catch (Exception e)
            {
                throw new IllegalArgumentException("Object storaged with key " + key + " is instanceof other class");
            }
        }
        return object;
    }


    /**
     * Rejects a null context and keeps the application context.
     */
    private static class Builder  {

        private final Context appContext;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            appContext = context.getApplicationContext();
        }

        public Prefs5 build() {
            return new Prefs5(appContext);
        }
    }

}
