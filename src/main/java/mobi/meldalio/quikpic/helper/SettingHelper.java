/*
 * Keeps screen measurements and wraps the app's stored preferences behind typed getters and
 * setters. The constructor records the display's real size once, with height always the longer
 * side. checkNotch later fills in the navigation-bar and cutout values, which stay at their
 * defaults until its posted task runs. Most other methods read or write Pref keys, turn stored
 * strings into enums or numbers, and supply a default when a key is absent. init must run before
 * getInstance returns anything but null.
 */
package mobi.meldalio.quikpic.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.List;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.AlbumType;
import mobi.meldalio.quikpic.Resource.SortType;
import mobi.meldalio.quikpic.Resource.Theme;
import mobi.meldalio.quikpic.password.LockMode;
import mobi.meldalio.quikpic.util.Pref;
import mobi.meldalio.quikpic.util.Utils;

public class SettingHelper {

    public static SettingHelper sInstance;
    public Context mContext;
    public int mHeight;
    public int mWidth;
    public boolean mIsNotch = false;
    public int mNotchHeight = 0;
    public int mNavigationBarHeight = 0;

    public SettingHelper(Context context) {
        mContext = context;
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        // getRealSize reports the full display including system bars. The swap below makes the
        // result independent of orientation: a landscape reading of 2400 x 1080 still gives
        // mHeight 2400 and mWidth 1080.
        display.getRealSize(size);
        int height = size.y;
        int width = size.x;
        if (height > width) {
            mHeight = height;
            mWidth = width;
        } else {
            mHeight = width;
            mWidth = height;
        }
    }

    public static void init(Context context) {
        if (sInstance == null) {
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to an activity.
            sInstance = new SettingHelper(context.getApplicationContext());
        }
    }

    public static SettingHelper getInstance() {

        return sInstance;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getAlbumListColumn() {
        return mContext.getResources().getInteger(R.integer.column_album_list);
    }

    public int getAlbumListColumnLandscape() {
        // Landscape layouts use twice the portrait column count, e.g. 3 becomes 6.
        return getAlbumListColumn() * 2;
    }

    public int getMediaCloumnLandscape() {
        return getMediaCloumn() * 2;
    }

    public int getMediaCloumn() {
        // A stored value, when present, overrides the resource default.
        return Pref.getInstance().getInt("key_pref_column", mContext.getResources().getInteger(R.integer.column_2));
    }

    public void setMediaColumn(int value) {
        Pref.getInstance().setInt("key_pref_column", value);
    }

    public void setAlbumGridColumn(int value) {
        Pref.getInstance().setInt("key_pref_column_album", value);
    }

    public int getAlbumGridColumn() {
        return Pref.getInstance().getInt("key_pref_column_album", mContext.getResources().getInteger(R.integer.column_album_gird_1));
    }

    public int getAlbumGridColumnLandscape() {
        return getAlbumGridColumn() * 2;
    }

    public AlbumType getAlbumType() {
        // Enum.valueOf throws IllegalArgumentException if the stored string is not a constant
        // name. GRID is used when nothing is stored.
        return AlbumType.valueOf(Pref.getInstance().getString("key_pref_album_type", String.valueOf(AlbumType.GRID)));
    }

    public SortType getSortType() {
        return SortType.valueOf(Pref.getInstance().getString("key_pref_sort_type", String.valueOf(SortType.NAME)));
    }

    public void setSortType(SortType type) {
        Pref.getInstance().setString("key_pref_sort_type", type.toString());
    }

    public boolean isNotch() {
        return mIsNotch;
    }

    public void checkNotch(Activity activity, final OnCheckNotch notch) {
        if (Utils.is24()) {

            View decorView = activity.getWindow().getDecorView();

            // Posting defers the work until the decor view is attached, since getRootWindowInsets
            // returns null for a view that is not attached.
            decorView.post(() -> {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                // Every path through the task, and the pre-N branch below, calls onCheckCompleted
                // exactly once, so callers can continue from the callback.
                if (windowInsets == null) {
                    notch.onCheckCompleted();
                    return;
                }

                // This is recorded before the cutout checks, so it is kept even when no cutout is
                // reported.
                mNavigationBarHeight = windowInsets.getSystemWindowInsetBottom();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    // With no cutout, mIsNotch and mNotchHeight keep their previous values.
                    if (displayCutout == null) {
                        notch.onCheckCompleted();
                        return;
                    }

                    List<Rect> cutoutBounds = displayCutout.getBoundingRects();
                    if (cutoutBounds == null || cutoutBounds.isEmpty()) {
                        mIsNotch = false;
                    } else {
                        mIsNotch = true;
                    }

                    // This is taken from the safe top inset even when the list of bounding rects
                    // is empty.
                    mNotchHeight = displayCutout.getSafeInsetTop();
                }
                notch.onCheckCompleted();
            });
        } else {
            notch.onCheckCompleted();
        }
    }

    public boolean isFingerprint() {
        return Pref.getInstance().getBool("keyFinger", true);
    }

    public LockMode getLockMode() {
        return LockMode.valueOf(Pref.getInstance().getString("keyLockMode", LockMode.PIN.toString()));
    }

    public int getValuePasswordNumbers() {
        // The level is stored as text, so a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(Pref.getInstance().getString("keyPassLevelClassic", "0"));
    }

    public int getValueMatrixNumbers() {
        return Integer.valueOf(Pref.getInstance().getString("keyPassLevelPattern", "0"));
    }

    /**
     * Maps the stored level to a count: 0 gives 3, 1 gives 4, and any other value, including
     * negatives, gives 5.
     */
    public int getMatrixNumbers() {
        int level = getValueMatrixNumbers();
        if (level == 0) {
            return 3;
        } else if (level == 1) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * Uses the same mapping with larger counts: 0 gives 4, 1 gives 5, and anything else gives 6.
     */
    public int getPasswordNumbers() {
        int level = getValuePasswordNumbers();
        if (level == 0) {
            return 4;
        } else if (level == 1) {
            return 5;
        } else {
            return 6;
        }
    }

    public boolean isRandomKeyboard() {
        return Pref.getInstance().getBool("keyRandomKeyboard", false);
    }

    public boolean isInvisibleMode() {
        return Pref.getInstance().getBool("keyInvisibleMode", false);
    }

    public int getIndexLang() {
        return Integer.parseInt(Pref.getInstance().getString("keyLanguage", "0"));
    }

    public String getEmail() {
        return Pref.getInstance().getString("key_pref_email", null);
    }

    public void setEmail(String email) {
        Pref.getInstance().setString("key_pref_email", email);
    }

    /**
     * The address of the remote config that names the mail service's endpoint and key.
     */
    public String getConfigUrl() {
        return Pref.getInstance().getString("key_pref_config_url", "https://photoapp.example/config.json");
    }

    public void setConfigUrl(String url) {
        Pref.getInstance().setString("key_pref_config_url", url);
    }

    public void setLockMode(LockMode lockMode) {
        Pref.getInstance().setString("keyLockMode", lockMode.toString());
    }

    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    public Theme getTheme() {
        // If forName resolves the stored name to null, the theme falls back to DARK, although an
        // absent key defaults to LIGHT.
        Theme t = Theme.forName(Pref.getInstance().getString("keyTheme", Theme.LIGHT.toString()));
        if (t == null) {
            t = Theme.DARK;
        }
        return t;
    }

    public void setTheme(Theme theme) {
        Pref.getInstance().setString("keyTheme", theme.toString());
    }

    public boolean isTrash() {
        return Pref.getInstance().getBool("prefTrash", false);
    }

    public boolean isShowHiddenAlbums() {
        return Pref.getInstance().getBool("prefIsShowHiddenAlbum", false);
    }

    /**
     * The callback for checkNotch runs on the UI thread when the check went through the posted
     * task, and otherwise runs directly in the caller.
     */
    public interface OnCheckNotch {
        void onCheckCompleted();
    }
}
