// Stand-in for the support-desk SDK (com.helpshift; its server cannot be had), under the names the
// app calls: a(activity, config) opens the FAQs that match the config, a(activity) opens a
// conversation; both in the stand-in ParentActivity.
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.helpshift.support.activities.ParentActivity;

import java.util.Map;

public class u {

    /** The contact-us setting of a config ("enableContactUs"). */
    public enum b_2 {
        b
    }

    public static void a(Activity activity, Map<String, Object> config) {
        activity.startActivity(new Intent(activity, ParentActivity.class).putExtras(toBundle(config)));
    }

    public static void a(Activity activity) {
        activity.startActivity(new Intent(activity, ParentActivity.class).putExtra("support_mode", 1));
    }

    @SuppressWarnings("unchecked")
    private static Bundle toBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                bundle.putBundle(entry.getKey(), toBundle((Map<String, Object>) value));
            } else if (value instanceof String[]) {
                bundle.putStringArray(entry.getKey(), (String[]) value);
            } else {
                bundle.putString(entry.getKey(), String.valueOf(value));
            }
        }
        return bundle;
    }
}
