/*
 * Walks from the home drawer to the collage selector, then through a gallery pick to the viewer.
 * The flow moves from screen to screen by taking each started intent from the shadow and building
 * the next activity with it. FakeMediaStore maps a picked content URI back to the saved file, and
 * the selector passes that file's path as "collage_path". It also checks a URI that no provider
 * answers, and the Back action.
 */
package com.quanelio.selfieexpert.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.FakeMediaStore;
import app.TestSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageMakerTest {

    @Test
    public void theDrawerOpensCollageMakerWhichShowsASavedCollage() throws Exception {
        // Installed before any activity queries media, together with storage permissions.
        FakeMediaStore.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 64 by 48 picture saved where the app keeps collages, under "Collage Maker" in external
        // storage.
        File saved = TestSupport.writeJpeg(new File(Environment.getExternalStorageDirectory(), "Collage Maker/collage_1.jpg"), 64, 48, 0xFF9C27B0);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second drawer item is the one that opens the collage selector.
        home.onNavigationItemSelected(home.navigationView.getMenu().getItem(1));
        Intent next = shadowOf(home).getNextStartedActivity();
        CollageSelecterActivity selecter = Robolectric.buildActivity(CollageSelecterActivity.class, next).setup().get();
        assertEquals("Collage Maker", selecter.getSupportActionBar().getTitle());
        selecter.findViewById(R.id.gallery_button).performClick();
        Intent pick = shadowOf(selecter).getNextStartedActivityForResult().intent;
        // Delivers the chooser's result as if the user had picked the registered file;
        // FakeMediaStore.add returns its content URI.
        shadowOf(selecter).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(FakeMediaStore.add(saved)));
        next = shadowOf(selecter).getNextStartedActivity();
        assertEquals(saved.getAbsolutePath(), next.getStringExtra("collage_path"));

        CollageViewerActivity viewer = Robolectric.buildActivity(CollageViewerActivity.class, next).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.collage_view)).getDrawable();
        // The 64-pixel-wide file is expected to be shown at 32 pixels, half its width.
        assertEquals(32, shown.getBitmap().getWidth());

        // a chooser whose provider answers no query opens an empty viewer
        selecter.findViewById(R.id.gallery_button).performClick();
        pick = shadowOf(selecter).getNextStartedActivityForResult().intent;
        shadowOf(selecter).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://no.such.provider/images/1")));
        // The viewer is still started, but without a path.
        assertNull(shadowOf(selecter).getNextStartedActivity().getStringExtra("collage_path"));

        // back goes home and leaves this screen
        selecter.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(selecter).getNextStartedActivity().getComponent().getClassName());
        // Back both starts MainActivity and finishes the selector.
        assertTrue(selecter.isFinishing());
    }
}
