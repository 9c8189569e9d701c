/*
 * Sends every analytics call to Firebase Analytics, and all but user properties also to one shared
 * Google Analytics Tracker. logEvent logs a parameterless Firebase event and records the same name
 * as a Google Analytics screen view. logEventWithParams puts all pairs into a Firebase Bundle and
 * maps the first three pair values onto a Google Analytics event's action, label and value. The
 * tracker is created lazily, once per process, by the synchronized getTracker.
 */
package com.solsalio.lychee.analytics;

import android.os.Bundle;
import android.support.v4.util.Pair;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solsalio.lychee.LycheeApplication;
import com.solsalio.lychee.util.PreferenceHelper;
import com.solsalio.privatedownloader.R;

public class AnalyticsTracker {
    /**
     * Null until the first Google Analytics send. Read it only through getTracker, which creates
     * it under the class lock.
     */
    private static Tracker tracker;


    /**
     * Produces two hits for one call: a Firebase event with no parameters and a Google Analytics
     * screen view named eventName.
     */
    public static void logEvent(String eventName){
        /* Log events to Firebase */
        FirebaseAnalytics.getInstance(LycheeApplication.getAppContext()).logEvent(eventName, null);

        /* Log screen views too */
        trackScreen(eventName);
    }

    private static void trackScreen(String screenName) {
        Tracker _tracker = getTracker();

        _tracker.setScreenName(screenName);
        _tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Category is the event name. Action and label may be null when logEventWithParams received
     * too few pairs or null values.
     */
    private static void sendEvent(String category, String action, String label, Long value) {
        Tracker _tracker = getTracker();

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label);

        if (value != null) {
            builder.setValue(value);
        }

        _tracker.send(builder.build());
    }

    /**
     * Synchronized so that concurrent first calls build only one tracker. The stored user id is
     * read only at creation, so an id saved later is not applied to the existing tracker.
     */
    private synchronized static Tracker getTracker() {
        GoogleAnalytics manager = GoogleAnalytics.getInstance(LycheeApplication.getAppContext());

        if (tracker == null) {
            tracker = manager.newTracker(R.xml.app_tracker);
            String id = PreferenceHelper.getDefaultPreferences(LycheeApplication.getAppContext()).getString("google_analytics_userid", "");
            // The empty default means no stored id, and the tracker is then sent without a user
            // id.
            if(id != null && id.length() > 0) {
                tracker.set("&uid", id);
            }
        }

        return tracker;
    }

    /**
     * Example: (type,"video"), (action,"open"), (value,"5") gives a Bundle with three string
     * entries and a Google Analytics event with action "video", label "open" and value 5. Pairs
     * after the third go only to Firebase.
     */
    public static void logEventWithParams(String eventName, Pair<String, String>... params){
        Long eventValue = null;
        int paramCount = params.length;
        String label = null, action = null;

        Bundle bundle = new Bundle();

        for(int n = 0; n < paramCount; n++){
            Pair<String, String> keyval = params[n];
            bundle.putString(keyval.first, keyval.second);
            // A null value is still put in the Bundle but leaves its action, label or value slot
            // unset.
            if(keyval.second != null) {
                if(n == 0)
                    action = keyval.second;
                else if (n == 1)
                    label = keyval.second;
                else if(n == 2) {
                    // A non-numeric third value, such as "abc", is caught, and the event is sent
                    // without a value.
                    try {
                        eventValue = Long.valueOf(keyval.second);
                    } catch (NumberFormatException e) {
                        eventValue = null;
                    }
                }
            }
        }

        /* Log event to FireBase */
        FirebaseAnalytics.getInstance(LycheeApplication.getAppContext()).logEvent(eventName, bundle);

        /* Log event to Google Analytics */
        sendEvent(eventName, action, label, eventValue);
    }

    public static void setUserProperty(String propertyName, String value){
        FirebaseAnalytics.getInstance(LycheeApplication.getAppContext()).setUserProperty(propertyName, value);
    }
}
