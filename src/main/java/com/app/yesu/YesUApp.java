/*
 * Application object created once per process. onCreate fills the static fields every screen
 * reads: it opens the preference store, picks the backend URL, builds the typefaces and gets the
 * analytics client. appContext, preferenceHelper, the typefaces and mixpanel stay null until
 * onCreate runs. The list fields start empty when the class loads, except dictionaryTerms, which
 * stays null until setDictionaryTerms is called.
 */
package com.app.yesu;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.app.yesu.model.DictionaryTerm;
import com.app.yesu.model.Mission;
import com.app.yesu.model.SchoolInfo;
import com.app.yesu.model.StudentSurvey;
import com.app.yesu.model.UserNotificationSetting;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;

/**
 * The application: holds the state the screens share (preferences, the getting-started answers,
 * the user's schools, missions, dictionary and notification settings), the typefaces, the backend
 * base URL and the analytics client.
 */
public class YesUApp extends Application {

    public static Context appContext;
    public static PreferenceHelper preferenceHelper;
    /** Backend base URL, read from the service_url setting unless set before onCreate. */
    public static String serviceUrl;
    public static MixpanelAPI mixpanel;

    public static StudentSurvey dataService = new StudentSurvey();
    public static ArrayList<SchoolInfo> userSchools = new ArrayList<SchoolInfo>();
    public static ArrayList<Mission> missions = new ArrayList<Mission>();
    public static ArrayList<UserNotificationSetting> notificationSettings = new ArrayList<UserNotificationSetting>();
    public static ArrayList<DictionaryTerm> dictionaryTerms;

    public static Typeface regularTypeface;
    public static Typeface semiboldTypeface;
    public static Typeface lightTypeface;
    public static Typeface lightTypefaceAlt;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        preferenceHelper = new PreferenceHelper(this);
        if (serviceUrl == null) {
            serviceUrl = getString(R.string.service_url);
        }

        regularTypeface = Typeface.DEFAULT;
        // Semibold maps to the platform's default bold face and the alternate light face to
        // sans-serif-medium. Typeface.create falls back to a default face when a family is
        // missing.
        semiboldTypeface = Typeface.DEFAULT_BOLD;
        lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        lightTypefaceAlt = Typeface.create("sans-serif-medium", Typeface.NORMAL);

        // The Mixpanel client is fetched for the token stored in resources and kept for every
        // screen to use.
        mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_token));
    }

    public static ArrayList<DictionaryTerm> getDictionaryTerms() {
        return dictionaryTerms;
    }

    public static void setDictionaryTerms(ArrayList<DictionaryTerm> list) {
        dictionaryTerms = list;
    }

    /**
     * The app's one preference store. A missing key reads as "", false or 0.
     */
    public static class PreferenceHelper {
        private final SharedPreferences preferences;

        public PreferenceHelper(Context context) {
            // Private file named YesUPreferences; every helper method reads and writes only this
            // file.
            preferences = context.getSharedPreferences("YesUPreferences", Context.MODE_PRIVATE);
        }

        public String getString(String key) {
            return preferences.getString(key, "");
        }

        public boolean getBoolean(String key) {
            return preferences.getBoolean(key, false);
        }

        /** For flags that hold until they are first cleared, such as isFirstTimeUser. */
        public boolean getBooleanDefaultTrue(String key) {
            // Returns true for a key that was never written; once putBoolean stores false, it
            // reads false from then on.
            return preferences.getBoolean(key, true);
        }

        public int getInt(String key) {
            return preferences.getInt(key, 0);
        }

        public void putString(String key, String value) {
            // apply writes to disk in the background but updates the in-memory store at once, so a
            // get that follows sees the new value.
            preferences.edit().putString(key, value).apply();
        }

        public void putBoolean(String key, boolean value) {
            preferences.edit().putBoolean(key, value).apply();
        }

        public void putInt(String key, int value) {
            preferences.edit().putInt(key, value).apply();
        }
    }
}
