/*
 * Writes each screen name, or each event category and action, as one info line in the Android log,
 * formatted "screen <name>" or "event <category> <action>"; the constructor keeps nothing.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Records screens and button events under the log tag "Analytics"; no analytics service is
 * attached.
 */
public class AnalyticsTracker {

    private static final String TAG = "Analytics";

    public AnalyticsTracker(Context context) {
    }

    public void trackEvent(String category, String action) {
        Log.i(TAG, "event " + category + " " + action);
    }

    public void trackScreen(Activity activity, String name) {
        Log.i(TAG, "screen " + name);
    }
}
