package mobi.meldalio.quikpic;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.anjlab.android.iab.v3.BillingProcessor;

import host.media.MediaStoreProvider;
import mobi.meldalio.quikpic.billing.BillingHelper;
import mobi.meldalio.quikpic.util.FileUtils;

import org.greenrobot.eventbus.EventBus;

import butterknife.internal.DebouncingOnClickListener;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part in the tests, as in the start run: one mounted storage root with the media
 * store stand-in over it, storage access allowed, and pictures put into it.
 */
public final class TestHost {

    public static File phone() {
        // The app keeps the storage root in constants (FileUtils.ROOT), so every test gets that one, emptied;
        // the camera folder (FileUtils.CAMERA_ALBUM) is the one in it, as on a phone
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera").mkdirs();
        File storage = FileUtils.ROOT;
        deleteContents(storage);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
        freshProcess();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return storage;
    }

    /**
     * Robolectric keeps the app's classes, and so their singletons, from one test to the next; a
     * phone starts each process afresh: the singletons are dropped and the application starts again.
     */
    private static void freshProcess() {
        try {
            // Robolectric loads the classes without a code source: the folder is found from the class file
            String self = TestHost.class.getClassLoader().getResource("mobi/meldalio/quikpic/GalleryApplication.class").getPath();
            File classes = new File(self.substring(0, self.length() - "mobi/meldalio/quikpic/GalleryApplication.class".length()));
            List<File> files = new ArrayList<>();
            collect(new File(classes, "mobi/meldalio/quikpic"), files);
            for (File f : files) {
                String name = f.getPath().substring(classes.getPath().length() + 1).replace(".class", "").replace('/', '.');
                Class<?> cls = Class.forName(name, false, TestHost.class.getClassLoader());
                for (Field field : cls.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == cls) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            // ButterKnife's guard against double taps, left shut if a test ended right after a tap
            Field taps = DebouncingOnClickListener.class.getDeclaredField("enabled");
            taps.setAccessible(true);
            taps.set(null, true);
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        GalleryApplication.sIsPass = true;
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) collect(f, out);
            else if (f.getName().endsWith(".class")) out.add(f);
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) deleteContents(f);
            f.delete();
        }
    }

    /**
     * The purchase as the billing library keeps it once Google Play reports it owned: an entry in
     * the library's product cache, which BillingHelper.isPurchased reads. Only tests call this.
     */
    public static void ownPremium() {
        try {
            BillingProcessor processor = BillingProcessor.newBillingProcessor(
                    RuntimeEnvironment.getApplication(), BillingHelper.LICENSE_KEY, null);
            Field field = BillingProcessor.class.getDeclaredField("cachedProducts");
            field.setAccessible(true);
            Object cache = field.get(processor);
            Method put = cache.getClass().getDeclaredMethod("put", String.class, String.class, String.class);
            put.setAccessible(true);
            String pro = "mobi.meldalio.quikpic.pro";
            put.invoke(cache, pro, "{\"productId\":\"" + pro + "\",\"purchaseToken\":\"t\"}", "signature");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A real JPEG of one colour at path (relative to the storage root), as a camera leaves it. */
    public static File picture(String path, int width, int height, int rgb) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Lets background loads (AsyncTask, Glide) finish and reach the main thread, the clock moving. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
