// Stand-in for com.appstarter.prefs.PrefsHelper of the unpublished in-house com.appstarter
// library: the app's private SharedPreferences file of the given name, through the app Context
// kept by com.appstarter.a_2.
package com.appstarter.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.appstarter.a_2;

public class PrefsHelper {

    public static SharedPreferences getPreferences(String name) {
        return a_2.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
