/*
 * Launches the app's launcher activity under Robolectric with native graphics and writes a PNG of
 * its first screen. The activity class comes from the package manager's launch intent, so
 * whichever activity the manifest marks as launcher is the one that starts. The backend is started
 * before the launch and stopped after the screenshot. The output path is read from the start.out
 * system property.
 */
package app.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.TestSupport;

/**
 * Not a test (surefire's default includes skip it): starts the app under Robolectric from the
 * manifest's launcher intent, with the backend stand-in running, and saves a screenshot.
 * Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Called before the screenshot so that work queued during startup has a chance to run.
        TestSupport.pump(10);
        File out = new File(System.getProperty("start.out", "target/start/home.png"));
        TestSupport.screenshot(activity, out);
        TestSupport.stopBackend();
        System.out.println("started " + launcher.getSimpleName() + "; screenshot at " + out.getAbsolutePath());
    }
}
