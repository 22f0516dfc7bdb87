package app;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Helpers shared by the tests and the start command. */
public final class TestSupport {

    /**
     * One server at a time; null when stopped.
     */
    private static BackendServer backend;

    private TestSupport() {
    }

    /** (Re)starts the backend stand-in with fresh state on the port that stubs/res names. */
    public static void startBackend() throws Exception {
        // Stopping first frees the fixed port before the new server binds it.
        stopBackend();
        backend = BackendServer.start(BackendServer.DEFAULT_PORT, new File("stubs/backend/data.json"));
    }

    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** Posts an action to the backend stand-in, as the app does, and returns its reply. */
    public static org.json.JSONObject backend(String json) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // getInputStream() throws IOException for an error status, so a rejected action fails the
        // test instead of returning a body.
        try (java.io.InputStream in = connection.getInputStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /**
     * Looper mode is PAUSED: Volley and Picasso deliver on the main looper, so it is idled (and the
     * virtual clock moved on) until the condition holds, bounded by real time.
     */
    public static void pumpUntil(BooleanSupplier done) {
        // Measured in real time, since idleFor moves only Robolectric's virtual clock.
        long deadline = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > deadline) fail("timed out waiting");
            // Each round runs the main-looper tasks due within the next 100 virtual ms, then
            // sleeps so that background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again and keeps pumping; the deadline still ends the
                // loop.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Idles the main looper for a while, for work that has no condition to wait on. */
    public static void pump(int rounds) {
        // pump(2) moves the virtual clock on 200 ms and waits at least 40 ms of real time.
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Writes a JPEG of one colour, with a red top-left quarter so that its orientation shows. */
    public static File writeJpeg(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The halves use integer division: for 40x20 the red block covers x 0 to 19 and y 0 to 9,
        // and odd sizes round it down.
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                bitmap.setPixel(x, y, 0xFFFF0000);
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 95 still leaves some colour error, which near() tolerates.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos));
        }
        return file;
    }

    /** The colour that the view draws at (x, y). */
    public static int pixel(View view, int x, int y) {
        // The view must be laid out first: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** Whether two colours differ by less than a JPEG's error in each channel. */
    public static boolean near(int a, int b) {
        // Shifts 0, 8 and 16 compare blue, green and red; alpha is not compared. 0xFF2196F3
        // against 0xFF2A90EC differs by 9, 6 and 7, so the two count as near.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) >= 24) return false;
        }
        return true;
    }

    /** Answers the activity's oldest pending permission request, as Android delivers the answer. */
    public static void answerPermissions(Activity activity, int... results) {
        // A permission request is recorded as a started-for-result intent; this takes the oldest
        // one off the queue, so successive calls answer requests in order.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        // The requested names are echoed back so that the results pair with them by index; pass
        // one result per requested permission.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(names, request.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** Draws the activity's window into a PNG (NATIVE graphics). */
    public static Bitmap screenshot(Activity activity, File out) throws IOException {
        // Runs pending main-looper work first, so the window shows its latest state.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless; the quality value does not affect it.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        return bitmap;
    }
}
