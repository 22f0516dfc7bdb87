/*
 * Checks MainActivity as the package's launcher opens it: the home tiles, whether the login tab or
 * the user tab shows depending on the session, what each navigation drawer item opens, and the
 * analytics lines that the app writes to the log. No backend is started. The one test that needs a
 * signed-in user fills UserSession directly before launching.
 */
package com.quanelio.selfieexpert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.TestSupport;
import app.prefs.UserSession;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Resolves the launch intent from the package manager and requires that it names MainActivity,
     * so moving the launcher to another activity fails here. The activity is then built from that
     * intent and pumped once.
     */
    private MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.pump(1);
        return activity;
    }

    /**
     * Nothing is written to the session, so the app starts signed out. Home must show 5 tiles and
     * the login tab, and hide the user tab.
     */
    @Test
    public void startsOnHomeWithFiveTilesAndTheLoginTabWhileSignedOut() {
        MainActivity activity = launch();
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        ListView tiles = activity.findViewById(R.id.home_grid_view);
        assertEquals(5, tiles.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_tab).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.user_info_tab).getVisibility());
    }

    /**
     * The session is filled before launch. The country line must join city and country with ", ".
     */
    @Test
    public void showsTheUserTabOnceSignedIn() {
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setLoginStatus(true);
        session.setUserName("Ava Stone");
        session.setUserCity("Lisbon");
        session.setUserCountry("Portugal");
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_info_tab).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_tab).getVisibility());
        assertEquals("Ava Stone", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("Lisbon, Portugal", ((TextView) activity.findViewById(R.id.profile_country)).getText().toString());
    }

    /**
     * Calls onNavigationItemSelected directly with items by index, rather than opening the drawer.
     * Item 2 must show "About us" and be checked, and item 3 must show "Notifications". Item 1
     * must start CollageSelecterActivity instead of changing the title, and item 0 must return to
     * "Home".
     */
    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity activity = launch();
        activity.onNavigationItemSelected(activity.navigationView.getMenu().getItem(2));
        TestSupport.pump(1);
        assertEquals("About us", activity.getSupportActionBar().getTitle());
        assertTrue(activity.navigationView.getMenu().getItem(2).isChecked());
        activity.onNavigationItemSelected(activity.navigationView.getMenu().getItem(3));
        TestSupport.pump(1);
        assertEquals("Notifications", activity.getSupportActionBar().getTitle());
        activity.onNavigationItemSelected(activity.navigationView.getMenu().getItem(1));
        assertEquals(CollageSelecterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onNavigationItemSelected(activity.navigationView.getMenu().getItem(0));
        TestSupport.pump(1);
        assertEquals("Home", activity.getSupportActionBar().getTitle());
    }

    /**
     * Tapping the tile at position 1 must log a tap event for "Filter_Button", next to the home
     * screen's screen-view line. Both are read from the lines ShadowLog captured under the
     * "Analytics" tag.
     */
    @Test
    public void screensAndTapsReachTheAnalyticsLog() {
        MainActivity activity = launch();
        ListView tiles = activity.findViewById(R.id.home_grid_view);
        tiles.performItemClick(tiles.getChildAt(1), 1, 1);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) logged.add(item.msg);
        assertTrue(logged.contains("screen Home_Screen"));
        assertTrue(logged.contains("event Filter_Button Button_Tapped"));
    }
}
