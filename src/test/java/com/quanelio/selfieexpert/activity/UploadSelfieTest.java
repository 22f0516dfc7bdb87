/*
 * Runs the whole selfie upload path as user "4": picking an image, choosing a filter, confirming
 * and uploading. Each screen is built from the intent the previous one started. The pick step is
 * answered with a JPEG registered in FakeMediaStore, and native graphics are on so that image can
 * be decoded and filtered. ContestActivityTest reuses the package-private helper with an intent
 * that carries a contest id.
 */
package com.quanelio.selfieexpert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.FakeMediaStore;
import app.TestSupport;
import app.prefs.UserSession;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadSelfieTest {

    /**
     * FakeMediaStore is installed before any pick, so the URI returned to the upload screen
     * resolves to the written file. The avatar URL points at the backend's images path for user 4.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        FakeMediaStore.install();
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setLoginStatus(true);
        session.setUserId("4");
        session.setProfilePictureUrl("http://127.0.0.1:8765/images/avatar_4.png");
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    /** Picks a selfie on the upload screen, confirms it on the filter screen and uploads it. */
    static UploadImageViewerActivity pickConfirmAndUpload(UploadSelfieActivity upload) throws Exception {
        upload.findViewById(R.id.pick_button).performClick();
        // The pick button must start an activity for result. The test answers it with RESULT_OK
        // and the URI that FakeMediaStore.add gives for a 64 by 64 JPEG written to the cache
        // directory.
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        File selfie = TestSupport.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "selfie.jpg"), 64, 64, 0xFFFF9800);
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(FakeMediaStore.add(selfie)));

        // The filter screen comes from the intent the upload screen started after receiving the
        // result. The preview at index 1 is tapped, which relies on setup having laid out at least
        // two filter rows.
        ImageFilterActivity filters = Robolectric.buildActivity(ImageFilterActivity.class,
                shadowOf(upload).getNextStartedActivity()).setup().get();
        ((RecyclerView) filters.findViewById(R.id.image_filter_view)).getChildAt(1).findViewById(R.id.filter_preview).performClick();
        filters.findViewById(R.id.confirm_button).performClick();

        // The viewer is built from the filter screen's confirm intent. Upload counts as done once
        // the viewer is finishing and the success toast is the latest.
        UploadImageViewerActivity viewer = Robolectric.buildActivity(UploadImageViewerActivity.class,
                shadowOf(filters).getNextStartedActivity()).setup().get();
        viewer.findViewById(R.id.upload_button).performClick();
        TestSupport.pumpUntil(viewer::isFinishing);
        assertEquals("User picture uploaded successfully.", ShadowToast.getTextOfLatestToast());
        return viewer;
    }

    /**
     * The backend's contest must still hold 3 pictures afterwards, so an upload without a contest
     * id does not enter the running contest. The viewer then opens the profile, whose grid must
     * show user 4's single new picture.
     */
    @Test
    public void aPickedAndFilteredSelfieIsUploadedAndShowsInTheProfile() throws Exception {
        // home's Upload tile starts the upload screen with no contest id
        UploadImageViewerActivity viewer = pickConfirmAndUpload(Robolectric.buildActivity(UploadSelfieActivity.class).setup().get());
        assertEquals(3, TestSupport.backend("{\"action\":\"getContestPictures\",\"user_id\":\"4\"}").getJSONArray("Pictures").length());

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        RecyclerView grid = profile.findViewById(R.id.grid_pictures_view);
        TestSupport.pumpUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
    }
}
