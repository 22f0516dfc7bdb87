/*
 * Tests two app-wide services of GlobalApplication: turning server timestamps into "time ago"
 * text, and banner ads. The ad test checks that a banner hides after a no-fill failure, and that
 * no ad is even requested once ad removal is bought. The application under test is Robolectric's
 * own instance, cast to GlobalApplication.
 */
package com.quanelio.selfieexpert.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quanelio.selfieexpert.activity.CollageViewerActivity;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.TestSupport;
import app.prefs.BillingPreferences;

@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {

    private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();

    /**
     * Formats the time millisAgo before now as UTC "yyyy-MM-dd HH:mm:ss" with a trailing space.
     * That is the shape left after removing "UTC" from a server time such as "2026-12-15 10:00:00
     * UTC".
     */
    private static String serverTime(long millisAgo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - millisAgo)) + " ";
    }

    /**
     * Worked values: 90 000 ms is 1.5 minutes and reads "1 minute ago"; 3 hours plus 1 minute
     * reads "3 hours ago"; 50 hours reads "2 days ago". A string that is not a date must come back
     * unchanged.
     */
    @Test
    public void serverTimesReadBackAsTimeAgo() {
        assertEquals("just now", app.getTimeAgo(app, app.getCurrentDateTime().replace("UTC", "")));
        assertEquals("1 minute ago", app.getTimeAgo(app, serverTime(90_000)));
        assertEquals("3 hours ago", app.getTimeAgo(app, serverTime(3 * 3_600_000L + 60_000)));
        assertEquals("2 days ago", app.getTimeAgo(app, serverTime(50 * 3_600_000L)));
        assertEquals("yesterday-ish", app.getTimeAgo(app, "yesterday-ish"));
    }

    /**
     * Before any purchase, the CollageViewerActivity banner must end GONE after the "No fill"
     * failure is logged under "Ads". Marking the purchase and running onCreate again makes the app
     * pick up the flag. The log is cleared first, so that a second banner that is GONE with no
     * "Ads" lines shows no load was attempted.
     */
    @Test
    public void bannersHideAfterNoFillAndStayUnloadedOnceAdsAreBought() {
        assertFalse(app.adsRemoved);
        CollageViewerActivity shown = Robolectric.buildActivity(CollageViewerActivity.class).setup().get();
        TestSupport.pump(1);
        assertEquals(View.GONE, shown.findViewById(R.id.adView).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.equals("onAdFailedToLoad: No fill")));

        new BillingPreferences(app).setPurchased(true);
        app.onCreate();
        assertTrue(app.adsRemoved);
        ShadowLog.clear();
        CollageViewerActivity removed = Robolectric.buildActivity(CollageViewerActivity.class).setup().get();
        TestSupport.pump(1);
        assertEquals(View.GONE, removed.findViewById(R.id.adView).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
    }
}
