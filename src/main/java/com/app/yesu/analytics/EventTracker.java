/*
 * Sends analytics events and user-profile updates through the shared client in YesUApp.mixpanel,
 * reading identity and contact data from YesUApp.preferenceHelper. Most tracking methods follow
 * one pattern. They skip everything when the client is null, build a JSON property map with
 * DeviceType "Android", and add UserID when a userId is stored. They then call
 * setUserProperty("UserID", ...) to alias the user and rewrite the profile, and send one named
 * event. setUserProperty is the shared profile writer and does no null check of its own. Each
 * tracking method catches its own failures and only prints them.
 */
package com.app.yesu.analytics;

import android.os.Build;

import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;

import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so all state lives in YesUApp's static client and
 * preference helper, and any method may be called at any time in any order.
 */
public class EventTracker {

    /**
     * Sends the same property map under three event names: "Android", the API-level name, and
     * "Installed". It writes no DeviceType profile property of its own; that comes only from the
     * UserID branch of setUserProperty when a userId is stored.
     */
    public static void trackInstalled() {

        // JSONObject.put declares the checked JSONException, so the catch is needed to compile. It
        // also swallows any runtime failure, so a tracking error only prints a stack trace and
        // never reaches the caller.
        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                // The userId is read up to three times rather than cached, each read going back to
                // preferenceHelper. When CommonUtils.isEmpty reports it empty, UserID is left out
                // of the event and the profile refresh is skipped.
                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");

                YesUApp.mixpanel.track("Android", props);

                // The API level is part of the event name, for example SDK_INT 33 gives "Android
                // 33", so each OS level appears as its own event rather than as a property value.
                String androidVersion = "Android " + Build.VERSION.SDK_INT;
                YesUApp.mixpanel.track(androidVersion, props);

                YesUApp.mixpanel.track("Installed", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes name, email and phone both into the event map and, key by key, into the profile. The
     * UserID call comes first, so aliasing happens before the single-key writes. When a userId
     * exists, that call already writes FullName, $email and PhoneNumber, so the later calls write
     * the same values again.
     */
    public static void trackSignUp(String role) {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");
                setUserProperty("DeviceType", "Android");

                // FullName joins first and last name with one space, for example Name "Ann" and
                // LastName "Lee" give "Ann Lee". The same string is built again for the profile
                // call.
                props.put("FullName", YesUApp.preferenceHelper.getString("Name") + " " + YesUApp.preferenceHelper.getString("LastName"));
                setUserProperty("FullName", YesUApp.preferenceHelper.getString("Name") + " " + YesUApp.preferenceHelper.getString("LastName"));

                props.put("Email", YesUApp.preferenceHelper.getString("email"));
                // The event property is "Email" but the profile key is "$email", the same key the
                // UserID branch of setUserProperty also writes.
                setUserProperty("$email", YesUApp.preferenceHelper.getString("email"));

                props.put("PhoneNumber", YesUApp.preferenceHelper.getString("phoneNumber"));
                setUserProperty("PhoneNumber", YesUApp.preferenceHelper.getString("phoneNumber"));

                // Only role "1" counts as a student, and any other string, such as "2", is
                // reported as a parent or advisor sign-up. A null role throws NullPointerException
                // here, after the profile writes above are done, and the catch below ends the
                // method without an event.
                if (role.equals("1"))
                    YesUApp.mixpanel.track("Student sign ups.", props);
                else
                    YesUApp.mixpanel.track("Parent/Advisor sign up.", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The "UserID" key links the user and refreshes the whole profile; other keys set a single property.
    public static void setUserProperty(String key, String value) {

        // Assumes YesUApp.mixpanel is non-null. With a null client the first call here throws
        // NullPointerException, which every caller in this class catches. In the UserID branch the
        // value is used only for the alias, and every profile field is reread from
        // preferenceHelper.
        if (key.equals("UserID")) {
            // The second argument is null, so no original identity is named here. Every tracker
            // with a stored userId passes through this line, so the alias call repeats on each
            // event.
            YesUApp.mixpanel.alias(value, null);
            YesUApp.mixpanel.getPeople().set("DeviceType", "Android");
            // The combined name is written under both "FullName" and "$first_name". Email and
            // phone likewise go under a plain key and a "$"-prefixed key, giving each value two
            // profile entries.
            YesUApp.mixpanel.getPeople().set("FullName", YesUApp.preferenceHelper.getString("Name") + " " + YesUApp.preferenceHelper.getString("LastName"));
            YesUApp.mixpanel.getPeople().set("$first_name", YesUApp.preferenceHelper.getString("Name") + " " + YesUApp.preferenceHelper.getString("LastName"));
            YesUApp.mixpanel.getPeople().set("Email", YesUApp.preferenceHelper.getString("email"));
            YesUApp.mixpanel.getPeople().set("$email", YesUApp.preferenceHelper.getString("email"));
            YesUApp.mixpanel.getPeople().set("PhoneNumber", YesUApp.preferenceHelper.getString("phoneNumber"));
            YesUApp.mixpanel.getPeople().set("$phone", YesUApp.preferenceHelper.getString("phoneNumber"));

            // Account linked is derived from whether linkedUserId is stored: any non-empty value
            // gives "Yes", otherwise "No". It is recomputed on every UserID refresh and is not set
            // by the link-account trackers.
            if (CommonUtils.isNotEmpty(YesUApp.preferenceHelper.getString("linkedUserId"))) {
                YesUApp.mixpanel.getPeople().set("Account linked", "Yes");
            } else {
                YesUApp.mixpanel.getPeople().set("Account linked", "No");
            }
        } else
            YesUApp.mixpanel.getPeople().set(key, value);
    }

    /**
     * Maps the rating to an event name: 1 gives "Happy", 2 gives "Nuetral" as spelled, and any
     * other value, such as 0 or 3, gives "Sad". The mapping runs before the client check, so it
     * happens even when nothing is sent.
     */
    public static void trackMood(String moodId, String missionId, int rateByStudent) {

        try {
            String mood;

            if (rateByStudent == 1) {
                mood = "Happy";
            } else if (rateByStudent == 2) {
                mood = "Nuetral";
            } else {
                mood = "Sad";
            }

            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");

                // The mood word itself is the event name, so each rating shows up as a separate
                // event and no rating property is attached.
                YesUApp.mixpanel.track(mood, props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records an "opens" event. With a stored userId, each open also rewrites the whole profile
     * from preferences through setUserProperty.
     */
    public static void trackAppOpen() {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");

                YesUApp.mixpanel.track("opens", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The event name stays fixed and actionName goes into the "Task Name" property. Steps are
     * therefore told apart by property value, unlike trackMissionCompleted, which puts the number
     * into the event name.
     */
    public static void trackReviewSteps(String actionName) {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");

                props.put("Task Name", actionName);
                YesUApp.mixpanel.track("Review Steps", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the map and writes profile properties before checking the client, and only the final
     * track call is guarded. With a null client the StateName profile write throws, and the catch
     * ends the method before any event.
     */
    public static void trackStateResidence(String stateName, String profileImageUrl) {

        try {

            JSONObject props = new JSONObject();
            props.put("StateName", stateName);
            setUserProperty("StateName", stateName);

            if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
            }

            props.put("DeviceType", "Android");

            // DateOfBirth comes from the date_of_birth preference, not from a parameter, and is
            // sent as stored.
            props.put("DateOfBirth", YesUApp.preferenceHelper.getString("date_of_birth"));
            setUserProperty("DateOfBirth", YesUApp.preferenceHelper.getString("date_of_birth"));

            // An image URL that CommonUtils.isEmpty reports empty is left out of both the event
            // and the profile rather than sent blank.
            if (!CommonUtils.isEmpty(profileImageUrl)) {
                props.put("ProfileImageURL", profileImageUrl);
                setUserProperty("ProfileImageURL", profileImageUrl);
            }

            if (YesUApp.mixpanel != null)
                YesUApp.mixpanel.track("State user resides in", props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides the "IAP complete" event, marks the profile with License activated set to "Yes".
     * Nothing in this class sets it back.
     */
    public static void trackPurchase() {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");
                setUserProperty("License activated", "Yes");
                YesUApp.mixpanel.track("IAP complete", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The mission number becomes part of the event name, for example "3" gives "Mission 3
     * Completed", so each mission is a distinct event.
     */
    public static void trackMissionCompleted(String missionNumber) {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");
                YesUApp.mixpanel.track("Mission " + missionNumber + " Completed", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both values pass through as strings without parsing, so the time's format is whatever the
     * caller supplies. The event name is fixed and the task goes in TaskName.
     */
    public static void trackTaskCompletionTime(String taskName, String completionTime) {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");

                props.put("CompletionTime", completionTime);
                props.put("TaskName", taskName);
                YesUApp.mixpanel.track("Task completion time for each task", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackLicenseCodeEntered() {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");
                YesUApp.mixpanel.track("license code entered", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The event name is built from the argument, for example "Transcript" gives "Transcript
     * uploaded". A null argument gives "null uploaded" through Java string concatenation.
     */
    public static void trackUpload(String uploadType) {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");
                YesUApp.mixpanel.track(uploadType + " uploaded", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like trackMissionCompleted, the number goes into the name, for example "3" gives "Mission 3
     * Completion Time". The time travels separately in CompletionTime.
     */
    public static void trackMissionCompletionTime(String missionNumber, String completionTime) {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");

                props.put("CompletionTime", completionTime);
                YesUApp.mixpanel.track("Mission " + missionNumber + " Completion Time", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackLinkAccountSent() {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");
                YesUApp.mixpanel.track("link account sent", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generic form of the shared pattern: the caller's string is used verbatim as the event name,
     * with only UserID and DeviceType attached. The fixed-name trackers below differ from it only
     * in the name they pass.
     */
    public static void trackEvent(String event) {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");
                YesUApp.mixpanel.track(event, props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the trackers after it, sends a literal event name. Any change to that string sends
     * under a different event name.
     */
    public static void trackLinkAccountSuccess() {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");
                YesUApp.mixpanel.track("link account successfull", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches no detail about which help option was chosen; only the event name records the
     * action.
     */
    public static void trackGetHelpSelected() {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");
                YesUApp.mixpanel.track("GetHelp selected", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records only that the help line call was started from the app, as an event with the shared
     * properties and no call details.
     */
    public static void trackFedAidHelpCall() {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");
                YesUApp.mixpanel.track("Fed Aid Help Line called", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a fixed "FAQ selected" event with no property for which question was opened.
     */
    public static void trackFaqSelected() {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");
                YesUApp.mixpanel.track("FAQ selected", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed-name event; the dictionary entry viewed is not recorded.
     */
    public static void trackDictionarySelected() {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");
                YesUApp.mixpanel.track("Dictionary selected", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an event is recorded. No login state is checked here, so callers decide when a login
     * counts.
     */
    public static void trackDocVaultLogin() {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");
                YesUApp.mixpanel.track("Doc Vault login", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a fixed "Task FSA ID completed" event with no task name or time attached, unlike
     * trackTaskCompletionTime.
     */
    public static void trackFsaTaskCompleted() {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");
                YesUApp.mixpanel.track("Task FSA ID completed", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the choice only as an event and writes no profile property for the sound setting.
     */
    public static void trackSoundsOff() {

        try {
            if (YesUApp.mixpanel != null) {
                JSONObject props = new JSONObject();

                if (!CommonUtils.isEmpty(YesUApp.preferenceHelper.getString("userId"))) {
                    props.put("UserID", YesUApp.preferenceHelper.getString("userId"));
                    setUserProperty("UserID", YesUApp.preferenceHelper.getString("userId"));
                }

                props.put("DeviceType", "Android");
                YesUApp.mixpanel.track("Task & Mission complete sounds off", props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
