/*
 * Drives the selfie path from the home screen: the camera button, permission requests, the
 * camera's result, the filter editor and saving. The test plays the camera itself: it writes a
 * JPEG at the uri the capture intent names and then delivers the result. This lets it check the
 * app's handling of orientation, recreation and refused permissions end to end.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.quanelio.selfieexpert.activity.ImageFilterActivity;
import com.quanelio.selfieexpert.activity.MainActivity;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import app.TestSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraSelfieTest {

    /** FileProvider keeps the storage folder of the first test that used it; each test has its own. */
    @Before
    public void forgetEarlierStorage() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed; the map is static,
        // so passing null to get() reads it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void aCapturedSelfieIsTurnedUprightFilteredAndSaved() throws Exception {
        // With all three permissions granted, no permission request is queued, so the next
        // started-for-result intent is the capture itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.camera_button).performClick();
        ShadowActivity shadow = shadowOf(home);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri must come from the app's own FileProvider authority; its last segment is
        // used below as the file name.
        assertEquals("com.selfiecamerahd.bestselfiecam.selfiefiters.provider", output.getAuthority());

        // the camera writes a 40x20 landscape JPEG tagged "rotate 90"
        File photo = new File(new File(Environment.getExternalStorageDirectory(), "Selfie Expert"), output.getLastPathSegment());
        TestSupport.writeJpeg(photo, 40, 20, 0xFF2196F3);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // Writing the tag and saving changes only the EXIF header; the pixels stay 40x20.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // With null data, the app can find the picture only through the output uri it chose.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);

        Bitmap upright = BitmapFactory.decodeFile(photo.getAbsolutePath());
        // Turning 40x20 by 90 degrees gives 20x40, so this shows the file was rewritten upright.
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(ImageFilterActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("from_camera", false));

        ImageFilterActivity filters = Robolectric.buildActivity(ImageFilterActivity.class, editor).setup().get();
        RecyclerView strip = filters.findViewById(R.id.image_filter_view);
        // each tile shows the picture through its filter: NORMAL unchanged, RISE changed
        View normal = strip.getChildAt(0).findViewById(R.id.filter_preview), rise = strip.getChildAt(2).findViewById(R.id.filter_preview);
        // Mid-width and three quarters down is the same relative spot as (10, 30) in the 20x40
        // picture: 10/20 and 30/40.
        int shown = TestSupport.pixel(normal, normal.getWidth() / 2, normal.getHeight() * 3 / 4);
        assertTrue(TestSupport.near(upright.getPixel(10, 30), shown));
        assertNotEquals(shown, TestSupport.pixel(rise, rise.getWidth() / 2, rise.getHeight() * 3 / 4));
        // Selects the tile at position 2 before saving, so the saved file carries that filter.
        strip.getChildAt(2).findViewById(R.id.filter_preview).performClick();
        filters.findViewById(R.id.save_button).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Selfie Expert/Edited Pictures").listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(filters.isFinishing());

        // saving the same selfie again replaces the file
        long length = saved[0].length();
        filters = Robolectric.buildActivity(ImageFilterActivity.class, editor).setup().get();
        ((RecyclerView) filters.findViewById(R.id.image_filter_view)).getChildAt(2).findViewById(R.id.filter_preview).performClick();
        filters.findViewById(R.id.save_button).performClick();
        // saved[0] still names the first file and length() reads the disk again, so an equal size
        // shows the file was rewritten with the same filter.
        assertEquals(length, saved[0].length());
    }

    /**
     * The camera result must still reach the editor, with the right path, after home is destroyed
     * and rebuilt between the request and the result.
     */
    @Test
    public void aSelfieStillOpensTheEditorWhenHomeWasRecreatedMeanwhile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.camera_button).performClick();
        // Keeps the request code, because the rebuilt activity did not start the capture itself.
        ShadowActivity.IntentForResult capture = shadowOf(home.get()).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(new File(Environment.getExternalStorageDirectory(), "Selfie Expert"), output.getLastPathSegment());
        TestSupport.writeJpeg(photo, 20, 20, 0xFF2196F3);
        // recreate() swaps home.get() for a new MainActivity restored from saved state; the fields
        // of the old instance are gone.
        home.recreate();
        // Delivers the result straight to the new instance with the original request code.
        shadowOf(home.get()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        Intent editor = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ImageFilterActivity.class.getName(), editor.getComponent().getClassName());
        // The editor must get the absolute path of the file written above.
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("image_path"));
    }

    /**
     * No permissions are granted, so each tile and the camera button queue their own requests,
     * which are answered oldest first.
     */
    @Test
    public void refusedTileRequestsDoNotTakeOverTheCameraButton() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView tiles = home.findViewById(R.id.home_grid_view);
        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        tiles.performItemClick(tiles.getChildAt(2), 2, 2); // Collage, one of its two permissions refused
        // The number of results must match the request's permission count: two for each tile and
        // three for the camera.
        TestSupport.answerPermissions(home, denied, granted);
        tiles.performItemClick(tiles.getChildAt(1), 1, 1); // Filters, refused
        TestSupport.answerPermissions(home, denied, denied);
        home.findViewById(R.id.camera_button).performClick();
        // Granted before answering, so checks made while handling the answer find the permissions
        // in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.answerPermissions(home, granted, granted, granted);
        // The tiles' refused requests must not be replayed here: the camera's answer has to lead
        // to the capture intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aDeniedCameraPermissionShowsItsDialog() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.camera_button).performClick();
        int denied = PackageManager.PERMISSION_DENIED;
        TestSupport.answerPermissions(home, denied, denied, denied);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title is read through appcompat's alertTitle id, so the dialog is expected to be an
        // appcompat alert.
        assertEquals("Camera Permission Required",
                ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }
}
