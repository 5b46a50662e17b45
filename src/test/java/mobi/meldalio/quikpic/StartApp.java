/*
 * Starts the app's launcher activity on a simulated phone, optionally filled with the pictures and
 * videos of a folder, and walks it to the first screen that needs no answer. Storage is mounted,
 * media is copied and the media provider is registered before the launcher is resolved. A loop
 * then lets background work settle and takes at most one step per pass: it answers a pending
 * permission request, starts an activity the current one launched, or taps the grant button once.
 * When no step applies, the final screen's visible texts are printed and its decor view is drawn
 * to a PNG.
 */
package mobi.meldalio.quikpic;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import host.media.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): `mvn -B test -Dtest=StartApp -Dphotos=DIR`. It does the phone's part only: the
 * pictures and videos of DIR go into the external storage, which is mounted, and the phone's decoder
 * reads the videos (TestHost.registerVideo); the media store is registered; the launcher activity
 * is started; a user taps "allow" where the app asks for storage access. Then it prints the texts
 * on the screen and saves a screenshot. It is not part of the suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The phone's storage is laid out before the app's process starts
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The same root serves as the storage and as the copy target, so copied media ends up
        // where the app's folders resolve.
        File storage = Environment.getExternalStorageDirectory();
        // One storage root, as on a phone: the public folders (DCIM, ...) are inside it
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The property is optional: when it is absent or empty, the storage is left as it is and
        // the app starts with no media.
        String photos = System.getProperty("photos");
        if (photos != null && !photos.isEmpty()) {
            copyMedia(new File(photos), storage);
        }
        // "media" is the authority of the platform's MediaStore, so the app's queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // If the package declares no launcher activity, launcher is null and the next line throws
        // a NullPointerException.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        // The component is set explicitly because start() reads it to load the activity class.
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ActivityController<? extends Activity> controller = start(intent);
        // The button is tapped at most once, so the loop still ends if the button stays shown
        // after the tap.
        boolean tapped = false;
        while (true) {
            settle();
            Activity activity = controller.get();
            ShadowActivity shadow = shadowOf(activity);
            // The last request stays set after it is answered, so the granted() check is what
            // keeps the same request from being answered on every pass.
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            Intent next;
            View grant = activity.findViewById(R.id.btnGrant);
            if (request != null && !granted(activity, request.requestedPermissions)) {
                // The user taps "allow" on the system's dialog
                System.out.println("[start] allow: " + String.join(", ", request.requestedPermissions));
                // Granting through the application shadow first makes checkSelfPermission report
                // these permissions as granted, both in the activity's callback and in the next
                // pass.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // One PERMISSION_GRANTED result per requested permission, in the same order.
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            } else if ((next = shadow.getNextStartedActivity()) != null) {
                ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
                if (target == null) {
                    // The system's permission dialog (answered above), or another app's screen
                    // (store, browser, ...), none of which is installed here
                    if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                        System.out.println("[start] no app on the phone for: " + next);
                    }
                    // Nothing is started here; the next pass settles again and looks at the same
                    // activity.
                    continue;
                }
                // Only a finishing activity is taken through pause, stop and destroy. Otherwise
                // the old controller is simply dropped, and its activity is never paused.
                if (activity.isFinishing()) {
                    controller.pause().stop().destroy();
                }
                controller = start(next.setClassName(target.activityInfo.packageName, target.activityInfo.name));
            } else if (grant != null && grant.isShown() && !tapped) {
                System.out.println("[start] tap: " + activity.getResources().getResourceEntryName(R.id.btnGrant));
                tapped = true;
                grant.performClick();
            } else {
                break;
            }
        }

        Activity activity = controller.get();
        System.out.println("[start] screen: " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        File png = new File(System.getProperty("build.dir", "target"), "start-screen.png");
        screenshot(decor, png);
        System.out.println("[start] screenshot: " + png.getAbsolutePath());
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // This requires an explicit component, because an intent without one throws a
        // NullPointerException here. setup() takes the activity through create, start and resume
        // until it is visible.
        System.out.println("[start] activity: " + intent.getComponent().getClassName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * An empty permission array counts as granted.
     */
    private static boolean granted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Lets the app's background loads (AsyncTask, Glide) finish and their results reach the main
     * thread, with the clock moving as on a phone.
     */
    private static void settle() throws InterruptedException {
        // There are 30 rounds, each advancing the main looper's clock by 100 ms and sleeping 100
        // ms of real time. This gives 3 s on the simulated clock and about 3 s of wall time,
        // during which background threads can post back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static void copyMedia(File from, File to) throws IOException {
        // listFiles returns null for a path that is not a readable directory, so then nothing is
        // copied.
        File[] files = from.listFiles();
        if (files == null) return;
        for (File f : files) {
            // The type is guessed from the file extension alone. For example, "a.jpg" gives
            // image/jpeg and is copied, while "notes.txt" gives text/plain and is skipped.
            String type = URLConnection.guessContentTypeFromName(f.getName());
            if (f.isDirectory()) {
                // Subfolders are mirrored by name, but a target folder is created only when a
                // media file is copied into it, so empty or media-free folders do not appear.
                copyMedia(f, new File(to, f.getName()));
            } else if (type != null && (type.startsWith("image/") || type.startsWith("video/"))) {
                to.mkdirs();
                File copy = new File(to, f.getName());
                // COPY_ATTRIBUTES keeps the file times. Without REPLACE_EXISTING, the copy throws
                // if a file of that name is already in the storage.
                Files.copy(f.toPath(), copy.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
                if (type.startsWith("video/")) {
                    // Registration is keyed by the copy's absolute path, so it must use the copy
                    // and not the source file.
                    TestHost.registerVideo(copy);
                }
                System.out.println("[start] storage: " + copy);
            }
        }
    }

    /**
     * Prints the text of every shown TextView, one line per RecyclerView item.
     */
    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so nothing below it is printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Only the item views currently attached to the list are printed, not every adapter item.
        // Each item prints as one line, for example "- item 0: [Camera] [12]".
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder item = new StringBuilder();
                collectTexts(list.getChildAt(i), item);
                System.out.println("- item " + i + ":" + item);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Appends every non-empty text that is shown under view, depth-first, each one in brackets.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void screenshot(View decor, File png) throws IOException {
        // With the class's qualifiers (360x640 dp at hdpi, 1.5 px per dp), this gives a 540x960
        // bitmap.
        int width = decor.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out at exact screen size before drawing makes the decor fill the
        // whole bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // png was built with a parent folder, so getParentFile is not null here; mkdirs creates
        // the build folder if it is missing.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
