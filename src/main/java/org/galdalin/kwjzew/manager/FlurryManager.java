/*
 * Wraps FlurryAgent analytics calls in static methods that each catch any Throwable and return, so
 * an agent failure doesn't reach the caller. init turns on uncaught-exception capture, starts the
 * agent with an API key and applies the event-logging setting. Session start and end calls pass a
 * Context straight through. Events are logged by id alone, with a caller's map, or with a
 * one-entry map built from a key and a value. The public string constants are fixed labels that
 * callers pass in.
 */
package org.galdalin.kwjzew.manager;

import android.content.Context;
import android.os.SystemClock;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager
{
    /**
     * Passed to setLogEvents in init, so it switches the agent's event logging on or off.
     */
    public static final boolean ENABLE = true;
    
    public static final String RingtoneAction = "RingtoneAction";
    public static final String OpenApp = "OpenApp";
    public static final String SelectedTabCategory = "Category";
    public static final String SelectedTabEssence = "Essence";
    public static final String SelectedTabHome = "Home";
    public static final String SelectedTabMine = "Mine";
    public static final String SelectedTabSearch = "Search";
    
    public static final String SelectedTabCategoryAction = "CategoryAction";
    public static final String SelectedTabEssenceAction = "EssenceAction";
    public static final String SelectedTabHomeAction = "HomeAction";
    public static final String SelectedTabMineAction = "MineAction";
    public static final String SelectedTabSearchAction = "SearchAction";
    
    public static final String SelectedTabCategoryScrollPage = "CategoryScrollPage";
    public static final String SelectedTabEssenceScrollPage = "EssenceScrollPage";
    public static final String SelectedTabHomeScrollPage = "HomeScrollPage";
    public static final String SelectedTabMineScrollPage = "MineScrollPage";
    public static final String SelectedTabSearchScrollPage = "SearchScrollPage";
    
    public static final void init(Context cxt)
    {
        try
        {
            // The three agent calls run in this order inside one try; if one throws, the ones
            // after it are skipped without any log.
            FlurryAgent.setCaptureUncaughtExceptions(true);
            FlurryAgent.init(cxt, "YOUR_FLURRY_API_KEY");
            FlurryAgent.setLogEvents(ENABLE);
        }
        catch (Throwable t)
        {
            // A failure here leaves the agent uninitialised, and the later wrappers still swallow
            // their own errors.
            return;
        }
    }
    
    public static final void onStartSession(Context cxt)
    {
        try
        {
            FlurryAgent.onStartSession(cxt);
        }
        catch (Throwable t)
        {
            return;
        }
    }
    
    public static final void onEndSession(Context cxt)
    {
        try
        {
            FlurryAgent.onEndSession(cxt);
        }
        catch (Throwable t)
        {
            return;
        }
    }
    
    public static final void onEvent(String eventId)
    {
        try
        {
            FlurryAgent.onEvent(eventId);
        }
        catch (Throwable t)
        {
            return;
        }
    }
    
    public static final void onEventUseMap(String eventId, Map map)
    {
        try
        {
            // The raw Map is passed through as given, so callers are expected to fill it with
            // String keys and values.
            FlurryAgent.onEvent(eventId, map);
            
        }
        catch (Throwable t)
        {
            return;
        }
    }
    
    public static final void onEvent(String eventId, String paramValue)
    {
        try
        {
            Map<String, String> paramMap = new HashMap<String, String>();
            // The event id also serves as the parameter key, so onEvent("OpenApp", "x") logs
            // OpenApp with {OpenApp=x}.
            paramMap.put(eventId, paramValue);
            FlurryAgent.onEvent(eventId, paramMap);
        }
        catch (Throwable t)
        {
            return;
        }
    }
    
    public static final void onEvent(String eventId, String paramKey, String paramValue)
    {
        SystemClock.elapsedRealtime();
        try
        {
            Map<String, String> paramMap = new HashMap<String, String>();
            // Builds a one-entry map, so ("RingtoneAction", "type", "play") logs RingtoneAction
            // with {type=play}.
            paramMap.put(paramKey, paramValue);
            FlurryAgent.onEvent(eventId, paramMap);
            
        }
        catch (Throwable t)
        {
            return;
        }
    }
}
