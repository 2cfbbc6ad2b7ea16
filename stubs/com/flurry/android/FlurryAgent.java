// Stand-in for Flurry analytics (com.flurry.android.FlurryAgent), not served: it sends nothing and
// keeps the logged events in memory (events) and the count of open sessions, for tests to read.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
    /** Each logged event: its id, then its parameters when it has any ("id {key=value}"). */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public static volatile int openSessions;
    private static volatile boolean logEvents = true;

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    public static synchronized void onStartSession(Context context) {
        openSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        openSessions--;
    }

    public static void onEvent(String eventId) {
        if (logEvents) {
            events.add(eventId);
        }
    }

    public static void onEvent(String eventId, Map<String, String> params) {
        if (logEvents) {
            events.add(eventId + " " + params);
        }
    }
}
