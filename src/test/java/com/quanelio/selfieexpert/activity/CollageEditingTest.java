package com.quanelio.selfieexpert.activity;

import static com.quanelio.selfieexpert.activity.CollageJobTest.pixel;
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
import com.quanelio.selfieexpert.model.TextView2;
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

import java.io.File;
import java.util.ArrayList;

import app.TestSupport;
import app.shared.core.sticker.StickerImageView;

/** The collage editor's text, sticker and round-corner controls, and a snapshot without handles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditingTest {

    private CollageActivity collage;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(TestSupport.writeJpeg(new File(dir, "a.jpg"), 80, 60, 0xFF2196F3).getAbsolutePath());
        photos.add(TestSupport.writeJpeg(new File(dir, "b.jpg"), 80, 60, 0xFF4CAF50).getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putExtra("type", 1).putExtra("piece_size", 2).putExtra("theme_id", 1)
                .putStringArrayListExtra("photos_array", photos);
        collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        TestSupport.pump(2);
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void textSizeAndColourChangeTheSelectedText() {
        collage.findViewById(R.id.text_button).performClick();
        TextView2 text = (TextView2) collage.texts.get(0);
        assertTrue(((ViewGroup) collage.findViewById(R.id.collage_layout)).indexOfChild(text) >= 0);
        EditText field = (EditText) text.getChildAt(0);
        ((SeekBar) collage.findViewById(R.id.text_size_seekbar)).setProgress(40);
        assertEquals(40 * collage.getResources().getDisplayMetrics().scaledDensity, field.getTextSize(), 0.5f);
        text.getChildAt(1).performClick(); // its Edit control selects it and opens the text bar
        assertEquals(View.VISIBLE, collage.findViewById(R.id.text_edit_bar).getVisibility());
        assertTrue(text.hasFocus());
        collage.findViewById(R.id.text_color_button).performClick();
        TestSupport.pump(1);
        ColorPickerDialog colors = (ColorPickerDialog) collage.getFragmentManager().findFragmentByTag("dialog");
        ((ViewGroup) ((ViewGroup) colors.getDialog().findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(3).performClick();
        assertEquals(0xFFE91E63, field.getCurrentTextColor());
    }

    @Test
    public void dragOnTheRoundCornerScaleRoundsThePieces() {
        PuzzleView puzzle = collage.findViewById(R.id.collage_view);
        int corner = pixel(puzzle, 12, 12);
        collage.findViewById(R.id.collage_edit_bar_button).performClick();
        collage.findViewById(R.id.round_corner_image_button).performClick();
        TestSupport.pump(1);
        DegreeSeekBar scale = collage.findViewById(R.id.round_corner_measure_seekbar);
        assertEquals(View.VISIBLE, scale.getVisibility());
        drag(scale, 300, 0);
        assertNotEquals(corner, pixel(puzzle, 12, 12));
        assertEquals(0xFFE0E0E0, pixel(puzzle, 12, 12));
    }

    @Test
    public void aStickerBroadcastAddsAStickerAndTheSnapshotHasNoHandles() {
        collage.sendBroadcast(new Intent("sticker_broadcast").putExtra("sticker_url", "http://127.0.0.1:8765/images/hat_1.png"));
        TestSupport.pump(3);
        StickerImageView sticker = collage.stickerImageView;
        assertTrue(collage.stickers.contains(sticker));
        ViewGroup layout = collage.findViewById(R.id.collage_layout);
        assertEquals(layout, sticker.getParent());
        // the sticker's "X" control sits at its top-left corner, which is the layout's
        int handle = 0xFFE53935;
        assertEquals(handle, pixel(layout, 3, 3));
        collage.findViewById(R.id.next_button).performClick();
        byte[] jpeg = shadowOf(collage).getNextStartedActivity().getByteArrayExtra("byte_array");
        Bitmap snapshot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int shot = snapshot.getPixel(3, 3);
        assertTrue("handle in the snapshot", Math.abs(((shot >> 16) & 0xff) - 0xE5) > 40 || Math.abs((shot & 0xff) - 0x35) > 40);
        assertEquals(View.VISIBLE, sticker.getChildAt(1).getVisibility());
    }
}
