/*
 * Tests sign-in from the home screen, and the profile screen's grid and list tabs, against the
 * backend TestSupport starts around each test. The UserSession field works on the same Robolectric
 * application as the activities, so tests fill it before building a screen and read it back after
 * sign-in. Some tests stop the backend to check the error messages. The last test holds back the
 * backend's replies with a sleep, so that two deletes and a row rebind all happen before any reply
 * is handled.
 */
package com.quanelio.selfieexpert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.TestSupport;
import app.feed.FeedAdapter;
import app.prefs.UserSession;

@RunWith(RobolectricTestRunner.class)
public class LoginAndProfileTest {

    private final UserSession session = new UserSession(RuntimeEnvironment.getApplication());

    @Before
    public void startBackend() throws Exception {
        TestSupport.startBackend();
    }

    @After
    public void stopBackend() {
        TestSupport.stopBackend();
    }

    /**
     * Clicks the home screen's login tab and requires that the next started intent targets
     * LoginActivity. LoginActivity is then built from that same intent, so any extras the home
     * screen added reach it.
     */
    private LoginActivity openLoginFromHome(ActivityController<MainActivity> home) {
        home.get().findViewById(R.id.login_tab).performClick();
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, started).setup().get();
    }

    /**
     * Signing in with a name and e-mail through the Facebook button must finish the login screen.
     * After that, the session must hold user id "1", login id "100001" and mode "0", as returned
     * by the backend.
     */
    @Test
    public void signingInFillsTheSessionAndHomeShowsTheUserTab() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = openLoginFromHome(home);
        ((EditText) login.findViewById(R.id.name_field)).setText("Ava Stone");
        ((EditText) login.findViewById(R.id.email_field)).setText("ava@example.com");
        login.findViewById(R.id.facebook_button).performClick();
        TestSupport.pumpUntil(login::isFinishing);
        assertTrue(session.getLoginStatus());
        assertEquals("1", session.getUserId());
        assertEquals("100001", session.getUserLoginId());
        assertEquals("0", session.getMode());
        // The home screen was created while signed out, so it is paused and resumed before the
        // user tab and the "City, Country" text are checked.
        home.pause().resume();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.user_info_tab).getVisibility());
        assertEquals("Lisbon, Portugal", ((TextView) home.get().findViewById(R.id.profile_country)).getText().toString());
    }

    /**
     * Only the name is filled in, so the Google button must show the prompt toast, leave the
     * session signed out, and keep the login screen open.
     */
    @Test
    public void aMissingEmailIsRefused() {
        LoginActivity login = openLoginFromHome(Robolectric.buildActivity(MainActivity.class).setup());
        ((EditText) login.findViewById(R.id.name_field)).setText("Ava Stone");
        login.findViewById(R.id.google_button).performClick();
        TestSupport.pump(3);
        assertEquals("Please enter your name and e-mail address", ShadowToast.getTextOfLatestToast());
        assertFalse(session.getLoginStatus());
        assertFalse(login.isFinishing());
    }

    /**
     * User "1" must see 2 pictures in the grid tab. The list tab is checked only after the pager
     * moves to page 1, and it must also show 2 pictures, with the no-pictures text hidden.
     */
    @Test
    public void theProfileTabsShowTheUsersPicturesFromTheBackend() {
        session.setLoginStatus(true);
        session.setUserId("1");
        session.setProfilePictureUrl("http://127.0.0.1:8765/images/avatar_1.png");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        RecyclerView grid = profile.findViewById(R.id.grid_pictures_view);
        TestSupport.pumpUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        ((ViewPager) profile.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView list = profile.findViewById(R.id.list_pictures_view);
        TestSupport.pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, profile.findViewById(R.id.no_pictures_text).getVisibility());
    }

    @Test
    public void anEmptyAccountShowsNoPictures() {
        session.setLoginStatus(true);
        session.setUserId("4");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // User "4" has no pictures of their own, so the empty text must become visible.
        TestSupport.pumpUntil(() -> profile.findViewById(R.id.no_pictures_text).getVisibility() == View.VISIBLE);
    }

    /**
     * With the backend down, the grid's loading bar must reach GONE and the toast must appear. The
     * list tab's bar must show when that tab is reached and then also reach GONE.
     */
    @Test
    public void aProfileWhoseBackendIsDownStopsLoadingAndSaysSo() {
        TestSupport.stopBackend();
        session.setLoginStatus(true);
        session.setUserId("1");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        TestSupport.pumpUntil(() -> profile.findViewById(R.id.grid_loading_bar).getVisibility() == View.GONE);
        assertEquals("Couldn't retrieve pictures at this moment", ShadowToast.getTextOfLatestToast());
        ((ViewPager) profile.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.list_loading_bar).getVisibility());
        TestSupport.pumpUntil(() -> profile.findViewById(R.id.list_loading_bar).getVisibility() == View.GONE);
    }

    /** Lets the backend answer without running the main looper, so that the replies wait in its queue. */
    private static void letRepliesQueue() throws InterruptedException {
        Thread.sleep(400);
    }

    @Test
    public void picturesDeletedWhileRepliesWaitLeaveTheListRight() throws Exception {
        // Picture "2" is first given a comment by user "3", so that one of the two rows about to
        // be deleted carries a comment.
        TestSupport.backend("{\"action\":\"addUserPictureComments\",\"picture_id\":\"2\",\"user_id\":\"3\","
                + "\"comment\":\"Wow\",\"comment_date_time\":\"2026-12-15 10:00:00 UTC\"}");
        session.setLoginStatus(true);
        session.setUserId("1");
        session.setProfilePictureUrl("http://127.0.0.1:8765/images/avatar_1.png");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        ((ViewPager) profile.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView list = profile.findViewById(R.id.list_pictures_view);
        TestSupport.pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        // Extra pumps let the rows finish binding before the delete listeners run against them.
        TestSupport.pump(3);
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        // A PopupMenu is built from the feed's menu resource only to obtain the delete item that
        // the adapter's DeleteItemListener receives.
        PopupMenu menu = new PopupMenu(profile, list);
        menu.getMenuInflater().inflate(R.menu.feed_pop_up_menu, menu.getMenu());
        MenuItem delete = menu.getMenu().findItem(R.id.delete);
        // both pictures are deleted, and the first row is scrolled to the second picture, before any reply is handled
        adapter.new DeleteItemListener(0).onMenuItemClick(delete);
        adapter.new DeleteItemListener(1).onMenuItemClick(delete);
        letRepliesQueue();
        adapter.bindViewHolder((FeedAdapter.FeedViewHolder) list.findViewHolderForAdapterPosition(0), 1);
        letRepliesQueue();
        TestSupport.pump(3);
        // Both deletes must take effect even though their replies arrive after the first row was
        // rebound. The adapter must end empty, with the success toast shown.
        assertEquals(0, adapter.getItemCount());
        assertEquals("Picture deleted", ShadowToast.getTextOfLatestToast());
    }
}
