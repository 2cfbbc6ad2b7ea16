/*
 * Wraps one private SharedPreferences file behind a lazily created singleton, with typed put and
 * get methods for strings, string sets, booleans, ints, floats and longs. No preferences object is
 * cached: every method looks the file up again through the application instance, so
 * RingtonesBoxApplication.getInstance() must return a live context before any call. Writes open a
 * fresh editor, put one value and commit; reads hand back the caller's default when the key is
 * absent.
 */
package org.galdalin.kwjzew.data;

import android.content.SharedPreferences;

import java.util.Set;

import org.galdalin.kwjzew.RingtonesBoxApplication;

public class SharedPreferencesManager {
    /**
     * Name of the preferences file every reader and writer here uses; changing it hides all values
     * saved under the old name.
     */
    private static final String Perferenceskey = "app_setting";





    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile SharedPreferencesManager instance = null;
    private SharedPreferencesManager(){

    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check, inside the
     * lock, stops two threads that both saw null from each creating one.
     */
    public static SharedPreferencesManager getInstance(){
        if(instance == null){
            synchronized (SharedPreferencesManager.class){
                if(instance == null){
                    instance = new SharedPreferencesManager();
                }
            }
        }

        return instance;
    }

    public void updateString(String key,String value){
        SharedPreferences preferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key,value);
        // commit() writes to storage synchronously on the calling thread; its boolean result is
        // dropped here.
        editor.commit();
    }

    public void updateStrings(String key,Set<String> strings){
        SharedPreferences preferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null set removes the key, as SharedPreferences does for putStringSet.
        editor.putStringSet(key, strings);
        editor.commit();
    }

    public void updateBoolean(String key,boolean value){
        SharedPreferences preferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void updateInt(String key,int value){
        SharedPreferences preferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void updateFloat(String key,float value){
        SharedPreferences preferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public void updateLong(String key,Long value){
        SharedPreferences preferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // value is a boxed Long that is unboxed for putLong, so passing null throws
        // NullPointerException.
        editor.putLong(key, value);
        editor.commit();
    }

    public String getString(String key,String defValue){
        SharedPreferences preferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        // A key saved under a different type makes this getter, like the others, throw
        // ClassCastException.
        return preferences.getString(key,defValue);
    }
    public Set<String> getStrings(String key,Set<String> defValue){
        SharedPreferences preferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        // The returned set belongs to SharedPreferences and must not be modified by the caller.
        return preferences.getStringSet(key, defValue);
    }
    public boolean getBoolean(String key,boolean defValue){
        SharedPreferences preferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        return preferences.getBoolean(key,defValue);
    }
    public int getInt(String key,int defValue){
        SharedPreferences preferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        return preferences.getInt(key,defValue);
    }
    public float getFloat(String key,float defValue){
        SharedPreferences preferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        return preferences.getFloat(key,defValue);
    }
    public long getLong(String key,long defValue){
        SharedPreferences preferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        return preferences.getLong(key,defValue);
    }
}
