/*
 * Helpers that let Robolectric tests walk through the app the way Android would: start the
 * launcher, follow the splash to MainActivity, pick an image from a faked gallery and run a
 * started IntentService to its end. Work the app hands to another thread is awaited by polling
 * while idling the main looper, so posted UI work gets to run.
 */
package com.dorriren.fbapptemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.dorriren.fbapptemplate.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.io.File;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

public final class TestSupport {
    private TestSupport() {
    }

    /** Idles the main looper until the condition holds, for up to ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so one that already holds returns without sleeping.
        // Otherwise the assertion fails at i = 100, after 100 sleeps of 100 ms, which is ten
        // seconds.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 100);
            Thread.sleep(100);
            // Idling runs what other threads posted to the main looper, such as runOnUiThread
            // blocks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the service that the app was last asked to start, as Android would, to its end. */
    public static void runStartedService(Class<? extends IntentService> type) throws Exception {
        // Delivers queued broadcasts first, so that receivers get to start the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // startCommand hands the intent to the IntentService, which works on its own thread and
        // stops itself after its last intent.
        IntentService service = Robolectric.buildService(type, started).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Starts the manifest's launcher activity, as Android does. */
    public static Activity startLauncher() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
    }

    /** Waits for the splash to hand over and starts the activity that it asked for. */
    public static MainActivity handOver(Activity splash) throws Exception {
        Intent[] main = new Intent[1];
        // A one-element array lets the lambda hand the found intent out.
        await(() -> (main[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
    }

    /** Picks an image file through the gallery, as the media provider answers with its path. */
    public static File pickFromGallery(Activity activity) throws Exception {
        File file = File.createTempFile("picked", ".png");
        Files.write(file.toPath(), image("ic_launcher_appicon.png"));
        Uri content = Uri.parse("content://test.gallery/images/7");
        RoboCursor cursor = new RoboCursor();
        // The cursor offers only the DATA column holding the temp file's path, which is how the
        // picked Uri resolves to a file.
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][] {{file.getPath()}});
        shadowOf(activity.getContentResolver()).setCursor(content, cursor);

        activity.findViewById(R.id.ib_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result carries the content Uri that the cursor was registered for.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(content));
        return file;
    }

    public static byte[] image(String name) throws Exception {
        // The path is relative to the working directory, so tests must run from the module root.
        return Files.readAllBytes(Paths.get("src/main/res/drawable", name));
    }
}
