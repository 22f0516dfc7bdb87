/*
 * Drives the contest screens under Robolectric against the backend that TestSupport starts, with
 * native graphics so the like icons' drawables can be checked by resource id. Every test signs in
 * as user "4" in setUp before any activity is built; one test then switches to user "2". The tests
 * act on feed rows or on the screen's menu items, then check both the screen and the backend's own
 * state, which they read back with a raw getContestPictures request. Some tests stop the backend
 * partway through, so that the app's error path runs against a feed that is already loaded.
 */
package com.quanelio.selfieexpert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.FakeMediaStore;
import app.TestSupport;
import app.feed.ContestFeedAdapter;
import app.prefs.UserSession;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContestActivityTest {

    /**
     * The session is filled here, before any test builds an activity, so every screen opens signed
     * in as user "4". FakeMediaStore is installed for the test that picks and uploads a selfie.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        FakeMediaStore.install();
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setLoginStatus(true);
        session.setUserId("4");
    }

    /**
     * Runs after every test, including those that already stopped the backend to force failures.
     */
    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    /**
     * Builds a fresh ContestActivity and pumps until the feed has an adapter and at least one
     * laid-out child, so callers can use getChildAt(0) at once. Only the feed is returned; the
     * activity itself is not kept.
     */
    private RecyclerView openContest() {
        ContestActivity contest = Robolectric.buildActivity(ContestActivity.class).setup().get();
        RecyclerView feed = contest.findViewById(R.id.contest_feed_view);
        TestSupport.pumpUntil(() -> feed.getAdapter() != null && feed.getChildCount() > 0);
        return feed;
    }

    /**
     * Asks the backend for the contest as user "4" sees it and scans Pictures for the matching
     * picture_id. getInt also accepts a count sent as a numeric string. An absent id throws
     * AssertionError rather than returning 0, so a missing picture fails loudly instead of looking
     * like zero likes.
     */
    private static int likes(String pictureId) throws Exception {
        JSONObject reply = TestSupport.backend("{\"action\":\"getContestPictures\",\"user_id\":\"4\"}");
        for (int i = 0; i < reply.getJSONArray("Pictures").length(); i++) {
            JSONObject picture = reply.getJSONArray("Pictures").getJSONObject(i);
            if (picture.getString("picture_id").equals(pictureId)) return picture.getInt("liked_counter");
        }
        throw new AssertionError("no picture " + pictureId);
    }

    /**
     * Picture "1" is in row 0 and starts not liked by user 4. One click must raise its count to 3
     * and swap the icon, and a second click must bring the count back to 2.
     */
    @Test
    public void likingThenUnlikingChangesTheCountAndTheButton() throws Exception {
        RecyclerView feed = openContest();
        ImageView like = feed.getChildAt(0).findViewById(R.id.like_button);
        assertEquals(R.drawable.ic_not_liked, shadowOf(like.getDrawable()).getCreatedFromResId());
        like.performClick();
        // Polls the backend rather than the screen, because the new count reaches it
        // asynchronously. An exception while polling counts as "not yet". The pump(1) afterwards
        // lets the row rebind before it is read again.
        TestSupport.pumpUntil(() -> { try { return likes("1") == 3; } catch (Exception e) { return false; } });
        TestSupport.pump(1);
        // The button is looked up again because the row may have been rebound after the change.
        like = feed.getChildAt(0).findViewById(R.id.like_button);
        assertEquals(R.drawable.ic_like, shadowOf(like.getDrawable()).getCreatedFromResId());
        assertEquals("Liked by 3 people", ((TextView) feed.getChildAt(0).findViewById(R.id.like_info_text)).getText().toString());
        ImageView unlike = like;
        // The second click waits until the button is enabled again, so it is not made while the
        // button is still disabled from the first click.
        TestSupport.pumpUntil(unlike::isEnabled);
        unlike.performClick();
        TestSupport.pumpUntil(() -> { try { return likes("1") == 2; } catch (Exception e) { return false; } });
        TestSupport.pump(1);
        assertEquals(R.drawable.ic_not_liked,
                shadowOf(((ImageView) feed.getChildAt(0).findViewById(R.id.like_button)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Builds its own PopupMenu from the feed's menu resource and calls the adapter's
     * ReportMenuListener for position 2 directly, without going through the row's overflow button.
     */
    @Test
    public void reportingRaisesTheReportCount() throws Exception {
        RecyclerView feed = openContest();
        ContestFeedAdapter adapter = (ContestFeedAdapter) feed.getAdapter();
        PopupMenu menu = new PopupMenu(feed.getContext(), feed);
        menu.getMenuInflater().inflate(R.menu.contest_pop_up_menu, menu.getMenu());
        adapter.new ReportMenuListener(2).onMenuItemClick(menu.getMenu().findItem(R.id.report));
        // The toast is the signal that the report request finished. After it, entry 2 of the
        // backend's contest list must be picture "4", with an inappropriate_count of 2.
        TestSupport.pumpUntil(() -> "Image reported".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject picture = TestSupport.backend("{\"action\":\"getContestPictures\",\"user_id\":\"4\"}")
                .getJSONArray("Pictures").getJSONObject(2);
        assertEquals("4", picture.getString("picture_id"));
        assertEquals(2, picture.getInt("inappropriate_count"));
    }

    /**
     * Opens the upload flow from the contest's menu. The started intent must carry contest_id "3",
     * and the shared upload helper then runs on that intent. A freshly opened contest must
     * afterwards list 4 pictures, with the new one at position 3 under user 4's name.
     */
    @Test
    public void aSelfieEnteredFromTheContestIsListedInIt() throws Exception {
        ContestActivity contest = Robolectric.buildActivity(ContestActivity.class).setup().get();
        RecyclerView feed = contest.findViewById(R.id.contest_feed_view);
        // Waits only for the adapter, not for rows, because this test never touches the first
        // contest screen's feed.
        TestSupport.pumpUntil(() -> feed.getAdapter() != null);
        shadowOf(contest).clickMenuItem(R.id.enter_contest);
        Intent enter = shadowOf(contest).getNextStartedActivity();
        assertEquals("3", enter.getStringExtra("contest_id"));
        UploadSelfieTest.pickConfirmAndUpload(Robolectric.buildActivity(UploadSelfieActivity.class, enter).setup().get());
        RecyclerView again = openContest();
        TestSupport.pumpUntil(() -> again.getAdapter().getItemCount() == 4);
        // Scrolling and pumping lay out row 3; findViewHolderForAdapterPosition returns null for a
        // row that is not laid out, and the assertion would fail on it.
        again.scrollToPosition(3);
        TestSupport.pump(1);
        assertEquals("Dana New", ((TextView) again.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.profile_name)).getText().toString());
    }

    /**
     * The menu item must start PreviousWinnerSelfiesActivity, which is built here from the
     * captured intent and must show exactly two winners. The expected contest name keeps its
     * leading space because the text is compared exactly.
     */
    @Test
    public void previousWinnersListTheBackendsWinners() {
        ContestActivity contest = Robolectric.buildActivity(ContestActivity.class).setup().get();
        shadowOf(contest).clickMenuItem(R.id.previous_winners);
        PreviousWinnerSelfiesActivity winners = Robolectric.buildActivity(PreviousWinnerSelfiesActivity.class,
                shadowOf(contest).getNextStartedActivity()).setup().get();
        RecyclerView list = winners.findViewById(R.id.previous_winners_view);
        TestSupport.pumpUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("Ben Okafor", ((TextView) list.getChildAt(0).findViewById(R.id.profile_name)).getText().toString());
        assertEquals(" Autumn Colours", ((TextView) list.getChildAt(1).findViewById(R.id.contest_name)).getText().toString());
    }

    /**
     * Scrolls to the row and pumps once so its view holder exists before the lookup. Without the
     * scroll, rows off screen give a null holder.
     */
    private static ImageView likeButton(RecyclerView feed, int row) {
        feed.scrollToPosition(row);
        TestSupport.pump(1);
        return feed.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.like_button);
    }

    /**
     * Checks a row's icon by the resource id its drawable was created from, and checks the exact
     * "Liked by N people" text.
     */
    private static void assertRow(RecyclerView feed, int row, int likeDrawable, String likes) {
        View item = feed.findViewHolderForAdapterPosition(row).itemView;
        assertEquals(likeDrawable, shadowOf(((ImageView) item.findViewById(R.id.like_button)).getDrawable()).getCreatedFromResId());
        assertEquals(likes, ((TextView) item.findViewById(R.id.like_info_text)).getText().toString());
    }

    /**
     * As user "2", row 0 starts liked with 2 likes. The backend is stopped after the feed loads,
     * so only the like requests fail. The unlike must be rolled back and the error toast shown.
     * Liking row 1 must also leave it not liked, with 1 like.
     */
    @Test
    public void aLikeOrUnlikeThatFailsIsUndone() {
        // Overrides the user "4" set in setUp, before the contest is opened.
        new UserSession(RuntimeEnvironment.getApplication()).setUserId("2");
        RecyclerView feed = openContest();
        assertRow(feed, 0, R.drawable.ic_like, "Liked by 2 people");
        TestSupport.stopBackend();
        ImageView unlike = likeButton(feed, 0);
        unlike.performClick();
        // The button becoming enabled again marks the failed request as finished. pump(1) then
        // lets the row rebind before it is checked.
        TestSupport.pumpUntil(unlike::isEnabled);
        TestSupport.pump(1);
        assertRow(feed, 0, R.drawable.ic_like, "Liked by 2 people");
        assertEquals("Something went wrong while processing your request", ShadowToast.getTextOfLatestToast());
        ImageView like = likeButton(feed, 1);
        like.performClick();
        TestSupport.pumpUntil(like::isEnabled);
        TestSupport.pump(1);
        assertRow(feed, 1, R.drawable.ic_not_liked, "Liked by 1 people");
    }

    /**
     * The backend is stopped after the contest screen opens but before the winners screen is
     * built. The winners screen's loading bar must still reach GONE, and the error toast must
     * appear.
     */
    @Test
    public void previousWinnersThatCannotLoadStopTheLoadingBar() {
        ContestActivity contest = Robolectric.buildActivity(ContestActivity.class).setup().get();
        TestSupport.stopBackend();
        shadowOf(contest).clickMenuItem(R.id.previous_winners);
        PreviousWinnerSelfiesActivity winners = Robolectric.buildActivity(PreviousWinnerSelfiesActivity.class,
                shadowOf(contest).getNextStartedActivity()).setup().get();
        TestSupport.pumpUntil(() -> winners.findViewById(R.id.winners_picture_load_bar).getVisibility() == View.GONE);
        assertEquals("Something went wrong while processing your request", ShadowToast.getTextOfLatestToast());
    }
}
