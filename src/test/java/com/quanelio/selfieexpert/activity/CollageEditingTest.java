/*
 * Drives the collage editor built from two solid-colour JPEGs, using the same type, piece_size and
 * theme_id extras that the layout picker sends. Each test clicks or drags controls and then checks
 * pixels of the live views or of a snapshot. snapshot presses Next, takes the JPEG byte array from
 * the next started intent and decodes it. Each call therefore consumes one started intent. The
 * backend runs for every test, from setUp to tearDown.
 */
package com.quanelio.selfieexpert.activity;

import static app.TestSupport.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.android.colorpicker.ColorPickerDialog;
import com.quanelio.selfieexpert.model.DegreeSeekBar;
import com.quanelio.selfieexpert.model.CollageTextView;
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
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

import app.TestSupport;
import app.shared.core.sticker.StickerImageView;

/** The collage editor's text, sticker and round-corner controls, and a snapshot without handles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditingTest {

    /**
     * Kept so that a test can drive lifecycle steps itself, as the sticker test does with pause
     * and resume.
     */
    private ActivityController<CollageActivity> controller;
    private CollageActivity collage;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        ArrayList<String> photos = new ArrayList<>();
        // Solid colours of 80 by 60 pixels let a sampled pixel show which photo a piece holds.
        photos.add(TestSupport.writeJpeg(new File(dir, "a.jpg"), 80, 60, 0xFF2196F3).getAbsolutePath());
        photos.add(TestSupport.writeJpeg(new File(dir, "b.jpg"), 80, 60, 0xFF4CAF50).getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putExtra("type", 1).putExtra("piece_size", 2).putExtra("theme_id", 1)
                .putStringArrayListExtra("photos_array", photos);
        controller = Robolectric.buildActivity(CollageActivity.class, intent).setup();
        collage = controller.get();
        TestSupport.pump(2);
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    /**
     * Sends down at fromX, a single move to toX, and up at toX, 20 ms apart, all at y = 10.
     */
    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    private Bitmap snapshot() {
        collage.findViewById(R.id.next_button).performClick();
        // Only the "byte_array" extra is used; a null extra here would fail on jpeg.length.
        byte[] jpeg = shadowOf(collage).getNextStartedActivity().getByteArrayExtra("byte_array");
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void textSizeAndColourChangeTheSelectedText() {
        collage.findViewById(R.id.text_button).performClick();
        // Pressing Text adds a CollageTextView and records it as the first entry of collage.texts.
        CollageTextView text = (CollageTextView) collage.texts.get(0);
        assertTrue(((ViewGroup) collage.findViewById(R.id.collage_layout)).indexOfChild(text) >= 0);
        // Child 0 is the EditText; child 1 is the Edit control clicked below.
        EditText field = (EditText) text.getChildAt(0);
        ((SeekBar) collage.findViewById(R.id.text_size_seekbar)).setProgress(40);
        // Progress is taken as a size in sp: 40 times scaledDensity, so at a scaledDensity of 2.0
        // the field must report 80 px, within 0.5.
        assertEquals(40 * collage.getResources().getDisplayMetrics().scaledDensity, field.getTextSize(), 0.5f);
        text.getChildAt(1).performClick(); // its Edit control selects it and opens the text bar
        assertEquals(View.VISIBLE, collage.findViewById(R.id.text_edit_bar).getVisibility());
        assertTrue(text.hasFocus());
        collage.findViewById(R.id.text_color_button).performClick();
        TestSupport.pump(1);
        // The picker is looked up by the tag "dialog" in the framework fragment manager; pump(1)
        // first lets its commit run.
        ColorPickerDialog colors = (ColorPickerDialog) collage.getFragmentManager().findFragmentByTag("dialog");
        ((ViewGroup) ((ViewGroup) colors.getDialog().findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(3).performClick();
        assertEquals(0xFFE91E63, field.getCurrentTextColor());
    }

    @Test
    public void dragOnTheRoundCornerScaleRoundsThePieces() {
        PuzzleView puzzle = collage.findViewById(R.id.collage_view);
        // The pixel at 12,12 lies in the puzzle's top-left corner, where rounding shows most.
        int corner = pixel(puzzle, 12, 12);
        int height = collage.findViewById(R.id.collage_layout).getHeight();
        collage.findViewById(R.id.collage_edit_bar_button).performClick();
        collage.findViewById(R.id.round_corner_image_button).performClick();
        TestSupport.pump(1);
        DegreeSeekBar scale = collage.findViewById(R.id.round_corner_measure_seekbar);
        assertEquals(View.VISIBLE, scale.getVisibility());
        // A leftward sweep of 300 px across the degree scale.
        drag(scale, 300, 0);
        assertNotEquals(corner, pixel(puzzle, 12, 12));
        assertEquals(0xFFE0E0E0, pixel(puzzle, 12, 12));
        // the open panels are drawn over the collage, which keeps its size and so does the saved picture
        assertEquals(height, collage.findViewById(R.id.collage_layout).getHeight());
        // Both the layout after the panels open and the saved picture must keep the original
        // height.
        assertEquals(height, snapshot().getHeight());
    }

    @Test
    public void aTextIsSavedWithoutTheFieldsUnderlineOrCursor() {
        // A baseline taken before any text exists; the field's area in the later snapshot must
        // match it pixel for pixel within TestSupport.near.
        Bitmap without = snapshot();
        collage.findViewById(R.id.text_button).performClick();
        CollageTextView text = (CollageTextView) collage.texts.get(0);
        EditText field = (EditText) text.getChildAt(0);
        // Without a hint the empty field draws no text, so any difference can only come from its
        // underline or cursor.
        field.setHint(null);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
        // Zero margins put the text view at the layout's origin, so the field's own bounds are
        // also its coordinates in the snapshot.
        params.leftMargin = 0;
        params.topMargin = 0;
        text.setLayoutParams(params);
        TestSupport.pump(1);
        text.getChildAt(1).performClick(); // focused, so its cursor blinks
        Bitmap with = snapshot();
        // Bounded by the snapshot's size so that a field reaching past the picture is not sampled
        // out of range.
        for (int y = field.getTop(); y < Math.min(field.getBottom(), with.getHeight()); y++) {
            for (int x = field.getLeft(); x < Math.min(field.getRight(), with.getWidth()); x++) {
                assertTrue("field drawn at " + x + "," + y, TestSupport.near(with.getPixel(x, y), without.getPixel(x, y)));
            }
        }
        // The cursor must still be shown in the live editor after saving.
        assertTrue(field.isCursorVisible());
    }

    @Test
    public void aStickerBroadcastAddsAStickerAndTheSnapshotHasNoHandles() {
        // The broadcast below must then add exactly one sticker; a receiver registered twice would
        // add two.
        controller.pause().resume(); // as after Replace's chooser: still one receiver
        collage.sendBroadcast(new Intent("sticker_broadcast").putExtra("sticker_url", "http://127.0.0.1:8765/images/hat_1.png"));
        // Gives the download and the receiver's work three rounds to finish before the checks.
        TestSupport.pump(3);
        StickerImageView sticker = collage.stickerImageView;
        assertEquals(1, collage.stickers.size());
        assertTrue(collage.stickers.contains(sticker));
        ViewGroup layout = collage.findViewById(R.id.collage_layout);
        assertEquals(layout, sticker.getParent());
        // the sticker's "X" control sits at its top-left corner, which is the layout's
        int handle = 0xFFE53935;
        // The live layout shows the handle colour at 3,3.
        assertEquals(handle, pixel(layout, 3, 3));
        int shot = snapshot().getPixel(3, 3);
        // A JPEG pixel can't be compared exactly, so the snapshot passes when its red or blue
        // channel is more than 40 away from the handle's 0xE5 or 0x35. A white pixel, for example,
        // has a blue of 0xFF, which is 202 away.
        assertTrue("handle in the snapshot", Math.abs(((shot >> 16) & 0xff) - 0xE5) > 40 || Math.abs((shot & 0xff) - 0x35) > 40);
        // The handle control is visible again after the snapshot.
        assertEquals(View.VISIBLE, sticker.getChildAt(1).getVisibility());
    }
}
