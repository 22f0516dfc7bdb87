/*
 * One end-to-end test carries three generated photos from the home tile through the layout picker,
 * the photo picker, the editor and the filter screen to a saved file. Each hop takes the intent
 * the previous screen started and builds the next activity from it. setUp installs FakeMediaStore
 * and grants storage permissions so the photo picker can list the photos and the save can write.
 * The end of the test turns the output folder into a plain file to force the save error.
 */
package com.quanelio.selfieexpert.activity;

import static app.TestSupport.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.colorpicker.ColorPickerDialog;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;
import com.xiaopo.flying.puzzle.PuzzleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.FakeMediaStore;
import app.TestSupport;

/** Home's Collage tile through the layout picker, the photo picker, the editor and the filter screen to the saved collage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        FakeMediaStore.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    /**
     * Down and up at the same point, 50 ms apart, so the view receives a tap.
     */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aCollageIsLaidOutEditedFilteredAndSaved() throws Exception {
        File gallery = RuntimeEnvironment.getApplication().getCacheDir();
        // Different sizes and colours; registered so that the photo picker lists them.
        FakeMediaStore.add(TestSupport.writeJpeg(new File(gallery, "a.jpg"), 80, 60, 0xFF2196F3));
        FakeMediaStore.add(TestSupport.writeJpeg(new File(gallery, "b.jpg"), 60, 80, 0xFF4CAF50));
        FakeMediaStore.add(TestSupport.writeJpeg(new File(gallery, "c.jpg"), 60, 60, 0xFFFFEB3B));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView tiles = home.findViewById(R.id.home_grid_view);
        // performItemClick takes the view, the position and the id; position 2 is the Collage
        // tile.
        tiles.performItemClick(tiles.getChildAt(2), 2, 2);
        Intent next = shadowOf(home).getNextStartedActivity();
        CollageLayoutPicker picker = Robolectric.buildActivity(CollageLayoutPicker.class, next).setup().get();
        RecyclerView layouts = picker.findViewById(R.id.collage_layout_view);
        layouts.getChildAt(0).performClick();
        next = shadowOf(picker).getNextStartedActivity();
        assertEquals(ImagePicker.class.getName(), next.getComponent().getClassName());
        // The first layout in the picker has two pieces.
        assertEquals(2, next.getIntExtra("piece_size", 0));

        ImagePicker imagePicker = Robolectric.buildActivity(ImagePicker.class, next).setup().get();
        RecyclerView photos = imagePicker.findViewById(R.id.camera_images);
        photos.getChildAt(0).findViewById(R.id.image_view).performClick();
        TestSupport.pump(1);
        imagePicker.findViewById(R.id.choose_icon).performClick();
        // One photo is not enough for a two-piece layout, so Choose only shows this toast.
        assertEquals("Please select more photos", ShadowToast.getTextOfLatestToast());
        photos.getChildAt(1).findViewById(R.id.image_view).performClick();
        TestSupport.pump(1);
        imagePicker.findViewById(R.id.choose_icon).performClick();
        next = shadowOf(imagePicker).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), next.getComponent().getClassName());

        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, next).setup().get();
        TestSupport.pump(2);
        PuzzleView puzzle = collage.findViewById(R.id.collage_view);
        int before = pixel(puzzle, puzzle.getWidth() / 4, puzzle.getHeight() / 4);
        // The tap selects the piece under the quarter point, so the buttons that follow act on
        // that piece.
        tap(puzzle, puzzle.getWidth() / 4f, puzzle.getHeight() / 4f);
        // Rotating or flipping a solid-colour photo leaves the sampled pixel unchanged, so the
        // pixel check below depends on the replacement with c.jpg's yellow.
        collage.findViewById(R.id.rotate_image_button).performClick();
        collage.findViewById(R.id.flip_horizontal_image_button).performClick();
        collage.findViewById(R.id.flip_vertical_image_button).performClick();
        collage.findViewById(R.id.change_image_button).performClick();
        Intent replace = shadowOf(collage).getNextStartedActivityForResult().intent;
        // c.jpg is registered again to get a URI for the replacement.
        shadowOf(collage).receiveResult(replace, Activity.RESULT_OK, new Intent().setData(FakeMediaStore.add(new File(gallery, "c.jpg"))));
        puzzle.clearHandling();
        assertNotEquals(before, pixel(puzzle, puzzle.getWidth() / 4, puzzle.getHeight() / 4));

        collage.findViewById(R.id.border_color_image_button).performClick();
        TestSupport.pump(1);
        ColorPickerDialog colors = (ColorPickerDialog) collage.getFragmentManager().findFragmentByTag("dialog");
        ViewGroup swatches = (ViewGroup) ((ViewGroup) colors.getDialog().findViewById(android.R.id.custom)).getChildAt(0);
        // The third swatch is expected to draw the border in 0xFFF44336.
        swatches.getChildAt(2).performClick();
        TestSupport.pump(1);
        // The sample at half height is expected to fall on the border between the two pieces.
        assertEquals(0xFFF44336, pixel(puzzle, puzzle.getWidth() / 4, puzzle.getHeight() / 2));

        collage.findViewById(R.id.frames_button).performClick();
        RecyclerView frames = collage.findViewById(R.id.collage_frame_view);
        // Frames arrive asynchronously, so the test waits for an adapter with at least one row.
        TestSupport.pumpUntil(() -> frames.getAdapter() != null && frames.getChildCount() > 0);
        frames.getChildAt(0).findViewById(R.id.frame_tab).performClick();
        ImageView frame = collage.findViewById(R.id.image_frame);
        // Waits until the chosen frame's image has loaded into image_frame.
        TestSupport.pumpUntil(() -> frame.getDrawable() != null);

        collage.findViewById(R.id.next_button).performClick();
        next = shadowOf(collage).getNextStartedActivity();
        assertEquals(CollageFilterActivity.class.getName(), next.getComponent().getClassName());
        CollageFilterActivity filter = Robolectric.buildActivity(CollageFilterActivity.class, next).setup().get();
        RecyclerView strip = filter.findViewById(R.id.collage_filter_view);
        View normal = strip.getChildAt(0).findViewById(R.id.filter_preview), hudson = strip.getChildAt(3).findViewById(R.id.filter_preview);
        assertNotEquals(pixel(normal, 20, 20), pixel(hudson, 20, 20)); // each tile shows the collage through its filter
        // The fourth tile is chosen before saving.
        strip.getChildAt(3).findViewById(R.id.filter_preview).performClick();
        filter.findViewById(R.id.save_icon).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.pump(1);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Collage Maker").listFiles();
        assertNotNull(saved);
        // The save writes exactly one file, named with the "collage_" prefix.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("collage_"));
        // After a save the filter screen goes back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());

        // a save that cannot be written says so
        File folder = saved[0].getParentFile();
        // Replacing the folder with a plain file of the same name makes the next write into it
        // fail; && stops at the first step that fails.
        assertTrue(saved[0].delete() && folder.delete() && folder.createNewFile());
        // next still holds the intent for the filter screen, so the screen is rebuilt with the
        // same collage.
        filter = Robolectric.buildActivity(CollageFilterActivity.class, next).setup().get();
        filter.findViewById(R.id.save_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.pump(1);
        assertEquals("There was an error while saving this collage", ShadowToast.getTextOfLatestToast());
    }
}
