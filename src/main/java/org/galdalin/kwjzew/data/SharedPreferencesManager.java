package org.galdalin.kwjzew.data;

import android.content.SharedPreferences;

import java.util.Set;

import org.galdalin.kwjzew.RingtonesBoxApplication;

/**
 * Reads and writes the single private preferences file named by Perferenceskey; the instance holds
 * no other state.
 */
public class SharedPreferencesManager {
    private static final String Perferenceskey = "app_setting";





    /**
     * Volatile so that another thread never sees a half-constructed instance through the unlocked
     * first check.
     */
    private static volatile SharedPreferencesManager instance = null;
    private SharedPreferencesManager(){

    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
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

    /**
     * Each update re-fetches the same preferences file and commits it. Commit writes synchronously
     * on the calling thread, and its boolean result is ignored.
     */
    public void updateString(String key,String value){
        SharedPreferences localSharedPreferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.putString(key,value);
        localEditor.commit();
    }

    /**
     * A later update under the same key replaces the whole set rather than merging into it.
     */
    public void updateStrings(String key,Set<String> strings){
        SharedPreferences localSharedPreferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.putStringSet(key, strings);
        localEditor.commit();
    }

    public void updateBoolean(String key,boolean value){
        SharedPreferences localSharedPreferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.putBoolean(key, value);
        localEditor.commit();
    }

    public void updateInt(String key,int value){
        SharedPreferences localSharedPreferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.putInt(key, value);
        localEditor.commit();
    }

    public void updateFloat(String key,float value){
        SharedPreferences localSharedPreferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.putFloat(key, value);
        localEditor.commit();
    }

    /**
     * The boxed value is unboxed for putLong.
     */
    public void updateLong(String key,Long value){
        SharedPreferences localSharedPreferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.putLong(key, value);
        localEditor.commit();
    }

    /**
     * Each getter returns defValue only when the key is absent. A key stored under another type
     * makes SharedPreferences throw ClassCastException instead.
     */
    public String getString(String key,String defValue){
        SharedPreferences localSharedPreferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        return localSharedPreferences.getString(key,defValue);
    }
    /**
     * Android's contract forbids changing the returned set, so copy it before editing.
     */
    public Set<String> getStrings(String key,Set<String> defValue){
        SharedPreferences localSharedPreferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        return localSharedPreferences.getStringSet(key, defValue);
    }
    public boolean getBoolean(String key,boolean defValue){
        SharedPreferences localSharedPreferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        return localSharedPreferences.getBoolean(key,defValue);
    }
    public int getInt(String key,int defValue){
        SharedPreferences localSharedPreferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        return localSharedPreferences.getInt(key,defValue);
    }
    public float getFloat(String key,float defValue){
        SharedPreferences localSharedPreferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        return localSharedPreferences.getFloat(key,defValue);
    }
    public long getLong(String key,long defValue){
        SharedPreferences localSharedPreferences = RingtonesBoxApplication.getInstance().getSharedPreferences(Perferenceskey,android.content.Context.MODE_PRIVATE);
        return localSharedPreferences.getLong(key,defValue);
    }
}
