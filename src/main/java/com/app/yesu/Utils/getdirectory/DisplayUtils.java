/*
 * Holds the screen density and default display size in static fields, filled once when the class
 * loads from the application context, and converts dp values to whole pixels.
 */
package com.app.yesu.Utils.getdirectory;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.app.yesu.YesUApp;

public class DisplayUtils {

    public static float density = 1;
    public static Point displaySize = new Point();

    static {
        // Reads YesUApp.appContext when the class is first used, so that context must already be
        // set by then; density keeps its starting value of 1 until this line runs.
        density = YesUApp.appContext.getResources().getDisplayMetrics().density;
        loadDisplaySize();
    }

    public static int dpToPx(float value) {
        // Rounds up. At density 1.5, 10dp gives exactly 15px and 11dp gives 16.5, which becomes
        // 17px.
        return (int) Math.ceil(density * value);
    }

    public static void loadDisplaySize() {
        try {
            WindowManager manager = (WindowManager)YesUApp.appContext.getSystemService(Context.WINDOW_SERVICE);
            if (manager != null) {
                Display display = manager.getDefaultDisplay();
                if (display != null) {
                    // Display.getSize only exists from API 13, so older versions use the separate
                    // width and height getters.
                    if(Build.VERSION.SDK_INT < 13) {
                        displaySize.set(display.getWidth(), display.getHeight());
                    } else {
                        display.getSize(displaySize);
                    }
                    Log.e("tmessages", "display size = " + displaySize.x + " " + displaySize.y);
                }
            }
        } catch (Exception e) {
            // Failures are only logged, and displaySize keeps its earlier value, which is (0,0) if
            // nothing was loaded yet.
            Log.e("tmessages", e.toString());
        }
    }

}
