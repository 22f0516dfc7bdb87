package com.quanelio.selfieexpert.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MenuItem;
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                .putExtra("picture_id", "1").putExtra("picture_owner_id", "1");
        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.comments_view);
        TestSupport.pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        TestSupport.pump(1);
        assertEquals("Great light!", ((TextView) list.getChildAt(0).findViewById(R.id.comment)).getText().toString());
        assertEquals("Ben Okafor", ((TextView) list.getChildAt(0).findViewById(R.id.profile_name)).getText().toString());

        EditText field = activity.findViewById(R.id.write_comment_field);
        field.setText("   ");
        activity.findViewById(R.id.post_button).performClick();
        assertEquals("Please write something in order to comment", ShadowToast.getTextOfLatestToast());

        field.setText("Lovely");
        activity.findViewById(R.id.post_button).performClick();
        TestSupport.pumpUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("", field.getText().toString());

        // the signed-in user's own comment offers "delete" on a long press
        CommentAdapter adapter = (CommentAdapter) list.getAdapter();
        PopupMenu menu = new PopupMenu(activity, list);
        menu.getMenuInflater().inflate(R.menu.feed_pop_up_menu, menu.getMenu());
        MenuItem delete = menu.getMenu().findItem(R.id.delete);
        adapter.new DeleteCommentListener(2).onMenuItemClick(delete);
        TestSupport.pumpUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Comment deleted", ShadowToast.getTextOfLatestToast());
    }
}
