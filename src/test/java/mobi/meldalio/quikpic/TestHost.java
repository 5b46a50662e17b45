package mobi.meldalio.quikpic;

import android.Manifest;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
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

    /**
     * Sets up the phone for one test: the storage root emptied and mounted with room to spare, a
     * fresh process, the media store, and storage access granted. Returns the storage root.
     */
    public static File phone() {
        // The app keeps the storage root in constants (FileUtils.ROOT), so every test gets that one, emptied;
        // the camera folder (FileUtils.CAMERA_ALBUM) is the one in it, as on a phone
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera").mkdirs();
        File storage = FileUtils.ROOT;
        // Empties what earlier tests left in the root; the root itself is kept.
        deleteContents(storage);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks in total, all free and available, so any free-space check finds
        // room.
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
        // Runs once the storage is in place, so the application's onCreate sees the mounted root.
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
            // Strips the class's own path from the end, e.g.
            // ".../classes/mobi/meldalio/quikpic/GalleryApplication.class" gives ".../classes/".
            File classes = new File(self.substring(0, self.length() - "mobi/meldalio/quikpic/GalleryApplication.class".length()));
            List<File> files = new ArrayList<>();
            collect(new File(classes, "mobi/meldalio/quikpic"), files);
            for (File f : files) {
                // E.g. ".../classes/mobi/meldalio/quikpic/util/FileUtils.class" gives
                // "mobi.meldalio.quikpic.util.FileUtils"; nested classes keep their "$" name, as
                // Class.forName expects.
                String name = f.getPath().substring(classes.getPath().length() + 1).replace(".class", "").replace('/', '.');
                // Loaded without initializing, so no static initializer runs just for the scan.
                Class<?> cls = Class.forName(name, false, TestHost.class.getClassLoader());
                for (Field field : cls.getDeclaredFields()) {
                    // Only static, non-final fields of the class's own type are reset. Final ones
                    // cannot be reset this way, and other statics are left as they are.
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
            // With the default bus gone, EventBus.getDefault() builds a new one with no
            // subscribers left from the last test.
            bus.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Set before onCreate runs again, so that run sees it.
        GalleryApplication.sIsPass = true;
        // onCreate runs again on the same Application object; Robolectric makes no new one here.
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

    /**
     * Deletes depth-first, since File.delete removes a folder only once it is empty. A file that
     * cannot be deleted is left without error.
     */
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
            // The cache's put(productId, details JSON, signature) is not public, so it is found
            // and opened by reflection.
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
        // TYPE_INT_RGB because the JPEG writer takes no alpha channel. The top byte of rgb is
        // ignored, so 0xff0000 is pure red.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        // Replaces any file already at path.
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * A real video at path (relative to the storage root): the test data clip.mp4, H.264, 3 s,
     * 320x240, as a camera leaves it, with what the phone's decoder reads from it (registerVideo).
     */
    public static File mp4(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (InputStream in = TestHost.class.getResourceAsStream("/clip.mp4")) {
            // Files.copy fails if a file already exists at path.
            Files.copy(in, file.toPath());
        }
        registerVideo(file);
        return file;
    }

    /**
     * What a phone's decoder reads from a video placed in the storage, registered with
     * Robolectric's retriever, which knows only what it is told: from an MP4/3GP file's own header,
     * its duration (the moov box's mvhd timescale and duration) and the video track's width and
     * height (its tkhd), and a frame, a plain placeholder because no video decoder runs here (the
     * first one, and the media store's thumbnail). A file in another container stays unknown.
     */
    public static void registerVideo(File video) throws IOException {
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(video.toPath()));
        ByteBuffer moov = box(file, "moov");
        ByteBuffer mvhd = moov == null ? null : box(moov, "mvhd");
        // Without an ftyp box and a moov box holding mvhd, nothing is registered and the retriever
        // knows nothing of the file.
        if (box(file, "ftyp") == null || mvhd == null) return;
        // Version 1 of mvhd has 64-bit creation and modification times. That moves timescale from
        // offset 12 to 20 and makes duration 8 bytes at 24.
        boolean v1 = mvhd.get(0) == 1;
        long timescale = mvhd.getInt(v1 ? 20 : 12) & 0xffffffffL;
        long duration = v1 ? mvhd.getLong(24) : mvhd.getInt(16) & 0xffffffffL;
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(duration * 1000 / timescale));
        for (ByteBuffer trak : boxes(moov, "trak")) {
            ByteBuffer mdia = box(trak, "mdia");
            ByteBuffer hdlr = mdia == null ? null : box(mdia, "hdlr");
            ByteBuffer tkhd = box(trak, "tkhd");
            // hdlr's handler type follows 4 bytes of version and flags and 4 of pre_defined. Only
            // a "vide" track gives width, height and a frame.
            if (hdlr == null || tkhd == null || !"vide".equals(type(hdlr, 8))) continue;
            // Offset of tkhd's width: 76 in version 0, 88 in version 1, where the two times and
            // the duration take 8 bytes each.
            int at = tkhd.get(0) == 1 ? 88 : 76;
            // Width and height are 16.16 fixed point: 320 is stored as 0x01400000, and the shift
            // keeps 320.
            int width = tkhd.getInt(at) >>> 16;
            int height = tkhd.getInt(at + 4) >>> 16;
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(android.graphics.Color.BLUE);
            ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
            // The thumbnail stub is one for all files, so the last video registered sets it.
            ShadowMediaStore.setStubBitmapForThumbnails(frame);
            // Only the first video track is used.
            return;
        }
    }

    /** The contents of the first box of that type directly in parent, or null. */
    private static ByteBuffer box(ByteBuffer parent, String type) {
        List<ByteBuffer> found = boxes(parent, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The contents of each box of that type directly in parent (an MP4 file or box). */
    private static List<ByteBuffer> boxes(ByteBuffer parent, String type) {
        List<ByteBuffer> found = new ArrayList<>();
        // A box needs at least its 8-byte size and type to be read.
        for (int at = 0; at + 8 <= parent.limit(); ) {
            long size = parent.getInt(at) & 0xffffffffL;
            int header = 8;
            // Size 1 means a 64-bit size follows the type, making the header 16 bytes. Size 0
            // means the box runs to the end of parent.
            if (size == 1 && at + 16 <= parent.limit()) {
                size = parent.getLong(at + 8);
                header = 16;
            } else if (size == 0) {
                size = parent.limit() - at;
            }
            // A size shorter than its header or past parent's end empties the whole list, so a
            // damaged parent yields no boxes at all.
            if (size < header || at + size > parent.limit()) return Collections.emptyList();
            if (type.equals(type(parent, at + 4))) {
                ByteBuffer box = parent.duplicate();
                box.position(at + header);
                box.limit(at + (int) size);
                // The slice starts at the box's contents, so offsets used on it count from just
                // after the header. The duplicate leaves parent's position and limit untouched.
                found.add(box.slice());
            }
            at += size;
        }
        return found;
    }

    private static String type(ByteBuffer buffer, int at) {
        byte[] type = new byte[4];
        // Bytes past the end stay 0, so a cut-off type matches no real type.
        for (int i = 0; i < 4 && at + i < buffer.limit(); i++) type[i] = buffer.get(at + i);
        return new String(type, StandardCharsets.US_ASCII);
    }

    /** Lets background loads (AsyncTask, Glide) finish and reach the main thread, the clock moving. */
    public static void settle() {
        // 20 rounds give 2 s of main-looper time and 1 s of real time for the app's own threads.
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
