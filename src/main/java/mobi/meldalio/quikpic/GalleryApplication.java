/*
 * Sets up app-wide helpers once at process start and keeps static flags that screens read.
 * onCreate stores the context, the system locale and the screen shape, then initialises the
 * helpers. The lifecycle callbacks count started activities, so that when the last one stops for a
 * real leave, not a rotation, sIsPass is set back to true.
 */
package mobi.meldalio.quikpic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

import mobi.meldalio.quikpic.controller.AdvancedLoader;
import mobi.meldalio.quikpic.encrypt.CryptoUtils;
import mobi.meldalio.quikpic.helper.ContentResolver;
import mobi.meldalio.quikpic.helper.DbHelper;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.util.LangConfig;

public class GalleryApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public static Context sContext;
    /**
     * True while protected screens must ask for the password. It is set again whenever the app
     * leaves the foreground.
     */
    public static boolean sIsPass = true;
    /**
     * A screen taller than 16:9, which gets the taller banner.
     */
    public static boolean sIsLongHeight;
    /**
     * The system locale, which the language setting's "default" follows.
     */
    public static Locale sDefaultLocale;

    /**
     * Activities between onActivityStarted and onActivityStopped; zero means none of the app's
     * screens is visible.
     */
    public int mStartedActivities;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        sDefaultLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
        // SettingHelper has to be ready before the next line reads the screen size from it.
        SettingHelper.init(this);
        // Compares height/width with 16/9 by cross-multiplying integers: 2340 x 1080 gives 21060 >
        // 17280, so true, while 1920 x 1080 gives 17280 = 17280, so false.
        sIsLongHeight = SettingHelper.getInstance().getHeight() * 9 > SettingHelper.getInstance().getWidth() * 16;
        DbHelper.init(this);
        ContentResolver.init(this);
        AdvancedLoader.init(this);
        CryptoUtils.init(this);
        LangConfig.init(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedActivities--;
        // A rotation stops and restarts an activity with the count briefly at zero; the
        // isChangingConfigurations check keeps that from asking for the password again.
        if (mStartedActivities == 0 && !activity.isChangingConfigurations()) {
            sIsPass = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
