// Stand-in for Facebook's app events logger (the sign-in SDK is not rebuilt here): the two calls the
// activities make on resume and pause; nothing is sent anywhere.
package com.facebook.appevents;

import android.app.Activity;

public class AppEventsLogger {
    /**
     * Empty here, while the SDK logs activation events.
     */
    public static void activateApp(Activity activity) {
    }

    public static void deactivateApp(Activity activity) {
    }
}
