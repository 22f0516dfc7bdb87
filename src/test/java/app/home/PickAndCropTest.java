package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.selfieexpert.activity.ImageFilterActivity;
import com.quanelio.selfieexpert.activity.MainActivity;
import com.quanelio.selfieexpert.activity.StickerActivity;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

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
import app.shared.core.sticker.StickerImageView;

/** The Filters and Sticker tiles: pick a gallery picture, crop it, then edit it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickAndCropTest {

    /**
     * The folder the editors save into; tests delete it or replace it with a file to check how
     * saving copes.
     */
    private File edited;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // A fresh store, so the picture added below gets id 1.
        FakeMediaStore.install();
        // Granted by default, so a tile tap goes straight to the chooser with no permission
        // request.
        grantStorage();
        edited = new File(Environment.getExternalStorageDirectory(), "Selfie Expert/Edited Pictures");
    }

    @After
    public void tearDown() {
        TestSupport.stopBackend();
    }

    private static void tap(MainActivity home, int tile) {
        ListView tiles = home.findViewById(R.id.home_grid_view);
        tiles.performItemClick(tiles.getChildAt(tile), tile, tile);
    }

    /** Taps the tile, picks a 60x40 gallery picture, crops it and returns what HomeFragment starts next. */
    private Intent pickAndCrop(int tile) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home, tile);
        return pickAndCrop(home);
    }

    /** Picks and crops from the gallery picker that home has just opened. */
    private Intent pickAndCrop(MainActivity home) throws Exception {
        ShadowActivity shadow = shadowOf(home);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // The picker is wrapped in a chooser, so the result below stands in for the user's choice.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // The same cache file on every call; 60x40, so the crop has a non-square picture to work
        // on.
        File file = TestSupport.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg"), 60, 40, 0xFF4CAF50);
        Uri picked = FakeMediaStore.add(file);
        // The picked uri comes back as the result data, the way a gallery app returns it.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        Intent cropRequest = shadow.getNextStartedActivityForResult().intent;
        // Builds the crop screen from the exact request home sent.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        // The control at child index 1 of the crop layout; its click must finish the crop screen,
        // as asserted next.
        layout.getChildAt(1).performClick();
        assertTrue(crop.isFinishing());
        // Hands the crop screen's own result back to home, as Android would on return.
        shadow.receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Whatever home starts after the crop result is the editor that the tile leads to.
        return shadow.getNextStartedActivity();
    }

    /**
     * Tile 1 must open the filter editor flagged from_filters, save a file 20 pixels wide, and
     * report a save that fails.
     */
    @Test
    public void filtersTilePicksCropsFiltersAndSaves() throws Exception {
        Intent editor = pickAndCrop(1);
        assertEquals(ImageFilterActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("from_filters", false));
        ImageFilterActivity filters = Robolectric.buildActivity(ImageFilterActivity.class, editor).setup().get();
        RecyclerView strip = filters.findViewById(R.id.image_filter_view);
        strip.getChildAt(1).findViewById(R.id.filter_preview).performClick();
        assertTrue(edited.delete()); // the folder is made again when it is missing
        filters.findViewById(R.id.save_button).performClick();
        File[] saved = edited.listFiles();
        // The folder was deleted above, so one file here also shows that saving recreated it.
        assertEquals(1, saved.length);
        // the crop is the centred 40x40 square, decoded at half size
        assertEquals(20, BitmapFactory.decodeFile(saved[0].getAbsolutePath()).getWidth());

        // a save that cannot be written says so
        assertTrue(saved[0].delete() && edited.delete() && edited.createNewFile());
        // The folder path is now a plain empty file, so the next save cannot write into it.
        filters = Robolectric.buildActivity(ImageFilterActivity.class, editor).setup().get();
        filters.findViewById(R.id.save_button).performClick();
        // ShadowToast keeps the latest toast text, so the message is checked without the toast
        // being shown.
        assertEquals("There was an error while saving this image", ShadowToast.getTextOfLatestToast());
    }

    /** Home after the tile asked for storage and the user refused it. */
    private static MainActivity storageRefusedFor(int tile) {
        // The denial is set before home is built, so the tile's check fails and a request is
        // queued.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home, tile);
        // Two refusals, for the two storage permissions the tile asks for.
        TestSupport.answerPermissions(home, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        return home;
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * After the refusal, the dialog's positive button asks again; granting that second request
     * must open the picker.
     */
    @Test
    public void stickerStorageGrantedThroughTheDialogOpensThePicker() throws Exception {
        MainActivity home = storageRefusedFor(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.pump(1);
        grantStorage();
        TestSupport.answerPermissions(home, PackageManager.PERMISSION_GRANTED);
        // pickAndCrop(home) carries on from the picker this home opened, without tapping again.
        assertEquals(StickerActivity.class.getName(), pickAndCrop(home).getComponent().getClassName());
    }

    /**
     * A refused filter request left pending must not steer a later sticker tap to the filter
     * editor.
     */
    @Test
    public void aStickerPickedAfterARefusedFilterRequestGoesToTheStickerScreen() throws Exception {
        MainActivity home = storageRefusedFor(1);
        grantStorage();
        // Storage is granted now, so tile 3 goes straight to the chooser without the old request
        // being answered.
        tap(home, 3);
        assertEquals(StickerActivity.class.getName(), pickAndCrop(home).getComponent().getClassName());
    }

    @Test
    public void stickerTilePicksCropsAddsStickersAndSaves() throws Exception {
        Intent editor = pickAndCrop(3);
        assertEquals(StickerActivity.class.getName(), editor.getComponent().getClassName());
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, editor).setup().get();
        RecyclerView categories = stickers.findViewById(R.id.stickers_category_view);
        // Two rounds, using the first two categories and the first sticker of each.
        for (int round = 0; round < 2; round++) {
            categories.getChildAt(round).findViewById(R.id.category_tab).performClick();
            TestSupport.pump(1);
            // The sticker grid lives in a dialog fragment, found by its tag once the pump has
            // committed it.
            DialogFragment dialog = (DialogFragment) stickers.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
            RecyclerView grid = dialog.getDialog().findViewById(R.id.stickers_view);
            // The grid fills asynchronously, so this waits for an adapter and at least one child.
            TestSupport.pumpUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
            grid.getChildAt(0).findViewById(R.id.sticker_tab).performClick();
            // Gives the tap time to add its sticker before the next round opens another category.
            TestSupport.pump(2);
        }
        ViewGroup layout = stickers.findViewById(R.id.sticker_layout);
        int added = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Only sticker views count; other children of the layout are skipped.
            if (layout.getChildAt(i) instanceof StickerImageView) added++;
        }
        assertEquals(2, added);
        stickers.findViewById(R.id.save_button).performClick();
        File[] saved = edited.listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the dimensions, without decoding the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getAbsolutePath(), size);
        // The sticker save keeps the full 40x40 crop, unlike the filter save's half size.
        assertEquals(40, size.outWidth);
        assertEquals(40, size.outHeight);
    }
}
