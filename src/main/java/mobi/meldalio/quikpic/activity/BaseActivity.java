/*
 * Abstract base for the app's screens that runs a fixed startup sequence. onCreate applies the
 * saved theme and the screenshot-blocking flag before the superclass call, inflates the subclass
 * layout, binds views into the public fields and fills in the toolbar, then runs init either at
 * once or after a notch check. init sizes and tints the status-bar and navigation-bar spacer views
 * for the current orientation, calls the subclass hooks initView and initData, then shows a banner
 * ad unless a purchase is recorded, trying a Facebook banner first and falling back to MoPub.
 * Subclasses steer all of this by overriding the boolean and getter hooks near the end of the
 * class, while onResume and onActivityResult share the static pass flag that decides when the
 * password screen appears.
 */
package mobi.meldalio.quikpic.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubView;

import java.util.Calendar;

import mobi.meldalio.quikpic.GalleryApplication;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.Theme;
import mobi.meldalio.quikpic.billing.BillingHelper;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.password.PasswordHelper;
import mobi.meldalio.quikpic.util.LocaleHelper;
import mobi.meldalio.quikpic.util.LogUtil;
import mobi.meldalio.quikpic.util.PermissionUtils;
import mobi.meldalio.quikpic.util.Utils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The view fields are filled by ButterKnife.bind in onCreate and stay null when the layout
     * lacks the matching id, so each use checks for null first.
     */
    public Toolbar mToolbar;

    public TextView mTvToolbar;

    /**
     * Set to this as the first step of onCreate and used as the context for ads, the password
     * screen and results.
     */
    public Activity mActivity;
    public AdView mAdView;
    /**
     * Captured in onCreate and replaced in onConfigurationChanged; its orientation decides window
     * flags, spacer sizes and navigation-bar visibility.
     */
    public Configuration mConfiguration;
    public MoPubView mMoPubView;

    public LinearLayout mBannerContainer;

    public AppBarLayout mAppBarLayout;

    public View mStatusBar;
    public View mViewToolbar;
    public View mNavigationBar;

    /**
     * Only set when setMyTheme runs, so it stays null on screens where isTheme is false; onResume
     * compares against it only on themed screens.
     */
    public Theme mCurrentTheme;

    /**
     * The intent carries no extras or flags, so callers passing a non-Activity context get no
     * new-task flag added here.
     */
    public static void start(Context context, Class<?> cls) {
        final Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

    @Override
    public void attachBaseContext(Context base) {
        // LocaleHelper may return a wrapped context; a null result falls back to the plain base so
        // the activity always gets a base context.
        Context context = LocaleHelper.onAttach(base);
        if (context != null) {
            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(base);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isTheme()) {
            Theme theme = SettingHelper.getInstance().getTheme();
            // A theme changed elsewhere takes effect by recreating, which runs setMyTheme again in
            // the new onCreate.
            if (mCurrentTheme != theme) {
                recreate();
            }
        }

        //screen pass
        if (GalleryApplication.sIsPass && isNeedPassScreen() && PasswordHelper.getInstance().isHasPassword()) {
            // onActivityResult runs before onResume, so results that clear the pass flag stop this
            // screen from reappearing on return.
            PasswordHelper.getInstance().start(mActivity);
        }
    }

    /**
     * A subclass size from getMoPubAdSize wins; otherwise taller screens get the 90 height and
     * others 50. Each call adds a new view to the banner container, and when it runs as the
     * Facebook fallback the failed Facebook view stays in the container.
     */
    public final void initMoPubAds() {
        MoPubView.MoPubAdSize moPubAdSize = getMoPubAdSize();
        if (moPubAdSize == null) {
            if (GalleryApplication.sIsLongHeight) {
                moPubAdSize = MoPubView.MoPubAdSize.HEIGHT_90;
            } else {
                moPubAdSize = MoPubView.MoPubAdSize.HEIGHT_50;
            }
        }

        mMoPubView = new MoPubView(mActivity);
        mMoPubView.setAdSize(moPubAdSize);
        mMoPubView.setAdUnitId(getString(R.string.mopub_banner));
        mMoPubView.loadAd(moPubAdSize);
        mBannerContainer.addView(mMoPubView);
    }

    /**
     * Must run before super.onCreate because a theme set later does not restyle the window. AUTO
     * picks by hour: 18:45 gives hour 18 and the light style, while 19:00 or 05:59 give the dark
     * one. A theme value matching none of the branches applies no style and keeps the manifest
     * theme.
     */
    public void setMyTheme(int lightStyle, int darkStyle) {
        mCurrentTheme = SettingHelper.getInstance().getTheme();
        if (mCurrentTheme == Theme.AUTO) {
            Calendar c = Calendar.getInstance();
            int time = c.get(Calendar.HOUR_OF_DAY);
            if (time >= 6 && time <= 18) {
                setTheme(lightStyle);
            } else {
                setTheme(darkStyle);
            }
        } else if (mCurrentTheme == Theme.LIGHT) {
            setTheme(lightStyle);
        } else if (mCurrentTheme == Theme.DARK) {
            setTheme(darkStyle);
        }
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        // this must be done before parent.onCreate
        if (isTheme()) {
            setMyTheme(R.style.AppTheme, R.style.AppTheme_Dark);
        }
        mConfiguration = getResources().getConfiguration();
        // The secure flag goes on before the window shows any content, so password-protected
        // screens are kept out of screenshots from the start.
        addSecureFlag();
        super.onCreate(savedInstanceState);

        if (isTransition()) {
            // Zero resources suppress the default window animation for screens using
            // shared-element transitions; other screens fade.
            overridePendingTransition(0, 0);
        } else {
            doActivityTransition();
        }

        // A return of 0 means the subclass supplies no layout here, and bind then finds no views.
        if (getContentView() != 0) {
            setContentView(getContentView());
        }

        // Binding must follow setContentView because it searches the inflated view tree.
        ButterKnife.bind(this);
        if (mToolbar != null) {
            if (mTvToolbar != null) {
                // A null title from getToolbarTitle leaves the text empty.
                mTvToolbar.setText(getToolbarTitle());
            } else {
                mToolbar.setTitle(getToolbarTitle());
            }

            if (!isMainActivity()) {
                // Removing the inset keeps the title next to the back icon instead of leaving a
                // gap after it.
                mToolbar.setContentInsetStartWithNavigation(0);
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNavigationOnClickListener();
                    }
                });
                if (isNavigationBack()) {
                    mToolbar.setNavigationIcon(R.drawable.ic_back);
                }
            }
            if (mAppBarLayout != null) {
                // A null outline provider removes the app bar's elevation shadow.
                mAppBarLayout.setOutlineProvider(null);
            }
        }

        // With the notch check, initView, initData and the ads run only once the callback fires,
        // after onCreate has returned.
        if (isRequestCheckNotch()) {
            SettingHelper.getInstance().checkNotch(this, new SettingHelper.OnCheckNotch() {
                @Override
                public void onCheckCompleted() {
                    init();
                }
            });
        } else {
            init();
        }
    }

    /**
     * Window and spacer setup come first so they use mConfiguration, tinting follows once the
     * spacers exist, the subclass builds its views next, and ads come last so the banner container
     * is in place. Analytics records the concrete class's simple name as the screen.
     */
    public final void init() {
        initWindow(mConfiguration);
        initNavigationBar();
        initStatusBar();
        setSystemViewColor();

        initView();
        initData();

        iniAdsView();

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), getClass().getSimpleName());
    }

    /**
     * The container is looked up again even for buyers, whose container stays as the layout set
     * it. The cast expects a LinearLayout parent; any exception here is caught, so ad setup never
     * interrupts screen startup.
     */
    public void iniAdsView() {
        mBannerContainer = findViewById(R.id.banner_container);

        if (BillingHelper.isPurchased(mActivity)) return;

        if (mBannerContainer != null) {
            try {
                mBannerContainer.setVisibility(View.VISIBLE);
                AdSize adSize = getAdSize();
                if (adSize == null) {
                    if (GalleryApplication.sIsLongHeight) {
                        adSize = AdSize.BANNER_HEIGHT_90;
                    } else {
                        adSize = AdSize.BANNER_HEIGHT_50;
                    }
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBannerContainer.getLayoutParams();

                // Only BANNER_HEIGHT_50 uses the small dimension; any other size, including a
                // subclass override, gets the 90 height.
                if (adSize == AdSize.BANNER_HEIGHT_50) {
                    params.height = getResources().getDimensionPixelSize(R.dimen.ads_banner_height);
                } else {
                    params.height = getResources().getDimensionPixelSize(R.dimen.ads_banner_height_90);
                }
                params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                mBannerContainer.setLayoutParams(params);

                // Without a usable Facebook setup, MoPub is loaded straight away.
                if (Utils.isHasFacebook(mActivity)) {
                    mAdView = new AdView(mActivity, getString(R.string.facebook_banner_id), adSize);
                    mBannerContainer.addView(mAdView);
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // fall back to MoPub when the Facebook banner fails
                            initMoPubAds();
                            LogUtil.log("onError", adError.getErrorMessage() + "");
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }
                    });
                    mAdView.loadAd();
                } else {
                    initMoPubAds();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Null means pick by screen height; overriding fixes one size for the screen.
     */
    public MoPubView.MoPubAdSize getMoPubAdSize() {
        return null;
    }

    public AdSize getAdSize() {
        return null;
    }

    /**
     * Only on screens with isNoLimit. In portrait, NO_LIMITS lets content draw under the system
     * bars, which the spacer views then pad. In landscape the flag is cleared so content stays
     * inside the bars, and a nonzero system view color tints the bars directly.
     */
    public void initWindow(Configuration config) {
        if (isNoLimit()) {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                int color = getSystemViewColor();
                if (color != 0) {
                    getWindow().setStatusBarColor(color);
                    getWindow().setNavigationBarColor(color);
                }
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    public void addSecureFlag() {
        if (isNeedPassScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Runs only when the activity handles the change itself rather than being recreated; it
     * refreshes window flags and spacer sizes, but not colors or views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mConfiguration = newConfig;
        initWindow(mConfiguration);
        initStatusBar();
        initNavigationBar();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the chosen exit animation replaces the default one.
        if (isTransition()) {
            overridePendingTransition(0, 0);
        } else {
            doActivityTransition();
        }
    }

    public void onNavigationOnClickListener() {
        if (isTransition()) {
            // Screens with transitions finish through the shared-element return animation.
            mActivity.finishAfterTransition();
        } else {
            mActivity.finish();
        }
    }

    public void doActivityTransition() {
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    abstract public int getContentView();

    abstract public void initView();

    abstract public void initData();

    /**
     * Zero means keep existing colors; setSystemViewColor and initWindow both skip tinting on 0.
     */
    public int getSystemViewColor() {
        return 0;
    }

    public void setSystemViewColor() {
        int color = getSystemViewColor();
        if (color != 0) {
            if (mToolbar != null) {
                mToolbar.setBackgroundColor(color);
            }

            if (mStatusBar != null) {
                mStatusBar.setBackgroundColor(color);
            }

            if (mNavigationBar != null) {
                mNavigationBar.setBackgroundColor(color);
            }
        }
    }

    public void initStatusBar() {
        if (mStatusBar != null && isNoLimit()) {
            // Portrait gives the system status bar height and landscape gives 0; these params
            // require a LinearLayout parent.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            mStatusBar.setLayoutParams(params);
        }
    }

    /**
     * Reads the platform's own status_bar_height dimension by name. Landscape returns 0 because
     * initWindow keeps content below the bar there.
     */
    public int getStatusBarHeight() {
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 0;
        }
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return getResources().getDimensionPixelSize(resourceId);
    }

    public void initNavigationBar() {
        if (mNavigationBar != null) {
            int orientation = mConfiguration.orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mNavigationBar.setVisibility(View.VISIBLE);
                // FrameLayout params require a FrameLayout parent; the height comes from
                // SettingHelper.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SettingHelper.getInstance().getNavigationBarHeight());
                mNavigationBar.setLayoutParams(params);
            } else {
                mNavigationBar.setVisibility(View.GONE);
            }
        }
    }

    public int getViewToolBarHeight() {
        // Example: in portrait this is the status bar height plus the toolbarHeight dimension; in
        // landscape it is the toolbar height alone.
        return getStatusBarHeight() + getResources().getDimensionPixelSize(R.dimen.toolbarHeight);
    }

    /**
     * True turns on the secure flag, the password check on resume, and on a failed request 107 a
     * return to the main app instead of finishing.
     */
    public boolean isNeedPassScreen() {
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Sets the class loader so custom Parcelable extras returned from a shared-element reenter
        // can be unmarshalled. A screen that set no result returns no Intent.
        if (data != null) {
            data.setExtrasClassLoader(getClassLoader());
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A failed result sends password-protected screens to the main app and closes any
            // other screen.
            case 107:
                if (resultCode != RESULT_OK) {
                    if (isNeedPassScreen()) {
                        MainActivity.startMainApp(mActivity);
                    } else {
                        finish();
                    }
                }
                break;
            case 110:
                // Clearing the flag before onResume keeps the password screen from showing when
                // returning from this request or from sharing; an OK result hands its data to
                // PermissionUtils.
                GalleryApplication.sIsPass = false;
                if (resultCode == RESULT_OK) {
                    PermissionUtils.onRequestPermissionSdcard(mActivity, data);
                }
                break;
            case Utils.REQUEST_SHARE:
                GalleryApplication.sIsPass = false;
                break;
        }
    }

    public boolean isMainActivity() {
        return false;
    }

    public boolean isNavigationBack() {
        return true;
    }

    public boolean isTheme() {
        return false;
    }

    public boolean isTransition() {
        return false;
    }

    public boolean isNoLimit() {
        return true;
    }

    /**
     * True defers init until SettingHelper finishes its notch check.
     */
    public boolean isRequestCheckNotch() {
        return false;
    }

    /**
     * Only hides the container; loaded ad views stay alive until onDestroy.
     */
    public void hideAds() {
        if (mBannerContainer != null) {
            mBannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void finishAfterTransition() {
        // Draws shared elements in the window overlay during the exit transition so parent views
        // do not clip them.
        getWindow().setSharedElementsUseOverlay(true);
        super.finishAfterTransition();
    }

    public String getToolbarTitle() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each ad view is released only if it was created, since buyers and screens without a
        // container never make one.
        if (mAdView != null) {
            mAdView.destroy();
        }

        if (mMoPubView != null) {
            mMoPubView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause and stop lifecycle events to the MoPub SDK.
        MoPub.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MoPub.onStop(this);
    }
}
