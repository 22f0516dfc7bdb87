/*
 * Runs the comments screen for picture 1 against the backend, signed in as user 1 through
 * UserSession. The tests open the screen with picture and owner ids and wait until the list has as
 * many rows as they expect. One test posts and deletes a comment. One rebinds a row to check that
 * the long-press delete depends on who wrote the comment. One stops the backend to check the error
 * path.
 */
package com.quanelio.selfieexpert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.TestSupport;
import app.feed.CommentAdapter;
import app.prefs.UserSession;

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // The session is written before any activity starts, so the screen sees a signed-in user
        // 1.
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setLoginStatus(true);
        session.setUserId("1");
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    @Test
    public void commentsLoadPostAndDelete() {
        CommentsActivity activity = openPictureOne();
        RecyclerView list = activity.findViewById(R.id.comments_view);
        // Waits for the two comments loaded from the backend; pump(1) then lets their rows lay out
        // before they are read.
        TestSupport.pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        TestSupport.pump(1);
        assertEquals("Great light!", ((TextView) list.getChildAt(0).findViewById(R.id.comment)).getText().toString());
        assertEquals("Ben Okafor", ((TextView) list.getChildAt(0).findViewById(R.id.profile_name)).getText().toString());

        EditText field = activity.findViewById(R.id.write_comment_field);
        // Text made only of spaces counts as empty, so no post is sent.
        field.setText("   ");
        activity.findViewById(R.id.post_button).performClick();
        assertEquals("Please write something in order to comment", ShadowToast.getTextOfLatestToast());

        field.setText("Lovely");
        activity.findViewById(R.id.post_button).performClick();
        // A successful post grows the list to three and clears the field.
        TestSupport.pumpUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("", field.getText().toString());

        // the signed-in user's own comment offers "delete" on a long press
        CommentAdapter adapter = (CommentAdapter) list.getAdapter();
        // This menu is inflated only to get the delete MenuItem that the listener expects; the
        // long-press menu itself is never opened.
        PopupMenu menu = new PopupMenu(activity, list);
        menu.getMenuInflater().inflate(R.menu.feed_pop_up_menu, menu.getMenu());
        MenuItem delete = menu.getMenu().findItem(R.id.delete);
        // The listener is built for adapter position 2, the third row, and removing it brings the
        // count back to two.
        adapter.new DeleteCommentListener(2).onMenuItemClick(delete);
        TestSupport.pumpUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Comment deleted", ShadowToast.getTextOfLatestToast());
    }

    private static CommentsActivity openPictureOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                .putExtra("picture_id", "1").putExtra("picture_owner_id", "1");
        return Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
    }

    @Test
    public void aRowReboundToSomeoneElsesCommentOffersNoDelete() {
        // Switches the signed-in user to 2 before the screen opens.
        new UserSession(RuntimeEnvironment.getApplication()).setUserId("2");
        RecyclerView list = openPictureOne().findViewById(R.id.comments_view);
        TestSupport.pumpUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        // row 0 is this user's own comment, row 1 the picture owner's
        CommentAdapter.CommentViewHolder row = (CommentAdapter.CommentViewHolder) list.findViewHolderForAdapterPosition(0);
        View layout = row.itemView.findViewById(R.id.comment_layout);
        assertNotNull(shadowOf(layout).getOnLongClickListener());
        ((CommentAdapter) list.getAdapter()).bindViewHolder(row, 1);
        assertNull(shadowOf(layout).getOnLongClickListener());
    }

    @Test
    public void commentsThatCannotLoadStopTheSpinnerAndSaySo() {
        // The backend is stopped first, so the load fails; the test waits for the spinner to be
        // hidden.
        TestSupport.stopBackend();
        CommentsActivity activity = openPictureOne();
        TestSupport.pumpUntil(() -> activity.findViewById(R.id.comments_load_bar).getVisibility() == View.GONE);
        assertEquals("Something went wrong while processing your request", ShadowToast.getTextOfLatestToast());
    }
}
