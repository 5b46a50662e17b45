/*
 * Shows one album's media in a full-screen swipeable pager and runs shared-element transitions
 * into and out of it. Tapping through hideSystemUI and showSystemUI hides or shows the system bars
 * and slides the toolbar and bottom bar in step with them. initData finds the album and selected
 * id in one of three ways: from intent extras, from a content Uri, or from a file path under
 * FileUtils.ROOT. It then fills mMedias, builds the adapter and jumps to the selected item. Loader
 * callbacks replace mMedias and go back to the remembered id. On exit, onFinish shares the current
 * page's view and returns its id and the album as the result.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.adapter.ImagePagerAdapter;
import mobi.meldalio.quikpic.eventbus.EventAlbumChanged;
import mobi.meldalio.quikpic.fragment.BaseMediaFragment;
import mobi.meldalio.quikpic.helper.ContentResolver;
import mobi.meldalio.quikpic.helper.DbHelper;
import mobi.meldalio.quikpic.helper.PrivacyContentResolver;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.helper.TempDbHelper;
import mobi.meldalio.quikpic.interfaces.IAdvancedLoader;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Item;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.FileUtils;
import mobi.meldalio.quikpic.util.LogUtil;
import mobi.meldalio.quikpic.util.PermissionUtils;
import mobi.meldalio.quikpic.util.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Abstract pager screen: subclasses supply getLoadedMedias, reLoad and initMenu, and this class
 * rebuilds the menu for whichever page becomes current.
 */
public abstract class BaseImagePagerActivity extends BaseRegisterDataChangeActivity implements IAdvancedLoader, ViewPager.OnPageChangeListener, BottomNavigationView.OnNavigationItemSelectedListener {
    public ViewPager mViewPager;
    public BottomNavigationView mBottomNavigationView;

    public View mDecorView;
    public boolean mIsShowSystemUI = true;
    /**
     * Id of the media to show. Cleared by swipeToPosition and set again by onLoadStart, so a
     * reload lands back on the same item.
     */
    public String mIdSelected;
    /**
     * True only when opened with extra_album; the enter-transition listener clears it once the
     * transition ends.
     */
    public boolean mIsNeedTransition = false;
    public ArrayList<Media> mMedias = new ArrayList<>();

    public ImagePagerAdapter mImagePagerAdapter;

    /**
     * Set when a data Uri is handled without extra_album; onDestroy then clears the TempDbHelper
     * entries for the album.
     */
    public boolean mIsPicker = false;
    public boolean mIsFromMain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mDecorView = getWindow().getDecorView();
        // Called before super.onCreate so the shared-element enter transition waits until
        // startPostponedEnterTransition is called.
        postponeEnterTransition();
        super.onCreate(savedInstanceState);
        setWindowInsets();
        final Transition sharedElementEnterTransition = getWindow().getSharedElementEnterTransition();
        // The listener removes itself on the first end, so the current fragment gets
        // onSharedElementEnd once per enter.
        sharedElementEnterTransition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionEnd(final Transition transition) {
                ((BaseMediaFragment) getCurrentFragment()).onSharedElementEnd();
                mIsNeedTransition = false;
                sharedElementEnterTransition.removeListener(this);
            }

            @Override
            public void onTransitionStart(final Transition transition) {

            }

            @Override
            public void onTransitionCancel(final Transition transition) {
            }

            @Override
            public void onTransitionPause(final Transition transition) {
            }

            @Override
            public void onTransitionResume(final Transition transition) {
            }
        });
        mStatusBar.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorTransparent));
    }

    @Override
    public void initWindow(Configuration newConfig) {
        // On Android P and later, lets content draw into the display cutout along the short edges.
        if (Utils.isAndroidP()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // Content is laid out behind the status and navigation bars while both bars stay visible;
        // the stable flag keeps insets from changing when they later hide.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setWindowInsets is called again because its listener removes itself after the first
        // dispatch.
        setWindowInsets();
    }

    public void hideSystemUI() {
        // IMMERSIVE with the hide flags keeps the bars hidden until the user swipes from an edge.
        // The layout flags match showSystemUI, so content does not shift.
        mDecorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        showUI(false);

    }

    public void showSystemUI() {
        mDecorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );
        showUI(true);

    }

    public final void showUI(boolean isShow) {
        // The toolbar moves up by its own height. The bottom bar moves down by its height plus the
        // navigation bar height, because its bottom margin equals the bottom inset. Example: a
        // 56px bar and 48px navigation bar give a 104px translation.
        float toolBarAnimToY = isShow ? 0 : -mToolbar.getHeight();
        mToolbar.animate().translationY(toolBarAnimToY)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

        float bottomBarAnimToY = isShow ? 0 : mBottomNavigationView.getHeight() + SettingHelper.getInstance().getNavigationBarHeight();
        mBottomNavigationView.animate().translationY(bottomBarAnimToY)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * Installs a one-shot insets listener. The status bar height becomes the top inset, and the
     * toolbar gets side padding for left and right insets. The bottom bar gets a bottom margin
     * equal to the bottom inset, plus side insets added to the small padding. Example: a left
     * inset of 80 and padding of 8 give a left padding of 88.
     */
    public final void setWindowInsets() {
        ViewGroup rootView = findViewById(R.id.rootView);
        rootView.setOnApplyWindowInsetsListener((v, insets) -> {
            int button_pad_small = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
            mStatusBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, insets.getSystemWindowInsetTop()));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.toolbarHeight));
            mToolbar.setLayoutParams(params);
            mToolbar.setPadding(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), 0);
            CoordinatorLayout.LayoutParams params_bottomNV = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params_bottomNV.bottomMargin = insets.getSystemWindowInsetBottom();
            params_bottomNV.gravity = Gravity.BOTTOM;
            mBottomNavigationView.setLayoutParams(params_bottomNV);
            mBottomNavigationView.setPadding(insets.getSystemWindowInsetLeft() + (button_pad_small),
                    button_pad_small,
                    (insets.getSystemWindowInsetRight() + button_pad_small),
                    button_pad_small);
            // Every registered page fragment gets the same insets so its own content can avoid the
            // bars.
            if (getRegisteredFragment() != null && getRegisteredFragment().size() > 0) {
                for (int i = 0; i < getRegisteredFragment().size(); i++) {
                    BaseMediaFragment photoFragment = (BaseMediaFragment) getRegisteredFragment().valueAt(i);
                    if (photoFragment != null) {
                        photoFragment.setWindowInsets(insets);
                    }
                }
            }
            // The listener detaches itself and consumes the insets, so child views do not receive
            // them again.
            rootView.setOnApplyWindowInsetsListener(null);
            return insets.consumeSystemWindowInsets();
        });
    }

    public Fragment getCurrentFragment() {
        return mImagePagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
    }

    public SparseArray<Fragment> getRegisteredFragment() {
        return mImagePagerAdapter.getRegisteredFragments();
    }


    /**
     * A null result means nothing is cached, and initData then calls reLoad instead.
     */
    public abstract ArrayList<Media> getLoadedMedias();

    public abstract void reLoad();


    @Override
    public void initView() {
        mBottomNavigationView.setOnNavigationItemSelectedListener(this);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("extra_start_from_main")) {
            mIsFromMain = true;
        }
        // Normal entry from inside the app: the album and selected id come as extras.
        if (intent.hasExtra("extra_album")) {

            mAlbum = intent.getParcelableExtra("extra_album");
            mIdSelected = intent.getStringExtra("extra_id_selected");
            mIsNeedTransition = true;
        } else {
            // Opened with a data Uri, for example from another app. The album id comes from the
            // resolved media, and the album path is the parent folder of its file.
            Uri uri = intent.getData();
            if (uri != null) {
                mIsPicker = true;
                Media media = ContentResolver.getInstance().getMedia(uri);
                if (media != null) {
                    mAlbum = new Album();
                    mAlbum.setId(media.getIdAlbum());

                    File file = new File(media.getPath());
                    mAlbum.setPath(file.getParent());

                    mIdSelected = media.getId();
                }
            }
        }

        // Fallback when no album id was found: with storage permission, the Uri path is treated as
        // a file path relative to FileUtils.ROOT.
        if (mAlbum == null || TextUtils.isEmpty(mAlbum.getId())) {
            if (PermissionUtils.isStorage(mActivity)) {
                try {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        mAlbum = new Album();
                        String path = uri.getPath();
                        if (!TextUtils.isEmpty(path)) {
                            // A leading "/files" segment is removed first, so "/files/DCIM/a.jpg"
                            // becomes ROOT plus "/DCIM/a.jpg".
                            if (path.startsWith("/files")) {
                                path = path.replaceFirst("/files", "");
                            }
                            String realPath = FileUtils.ROOT.getAbsolutePath() + path;
                            File realFile = new File(realPath);
                            // The file is added only when its canonical path is ROOT or lies under
                            // it.
                            if (isInsideFolder(FileUtils.ROOT, realFile)) {
                                Item item = PrivacyContentResolver.getMedia(realFile);
                                item.setItemType(ItemType.NORMAL);
                                item.setPath(realPath);
                                mMedias.add((Media) item);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            } else {
                // Without storage permission the screen hands over to the welcome flow and stops.
                MainActivity.startWelcome(BaseImagePagerActivity.this);
                finish();
                return;
            }
        } else {
            ArrayList<Media> loadedMedias = getLoadedMedias();
            if (loadedMedias != null) {
                mMedias.addAll(loadedMedias);
            } else {
                reLoad();
            }
        }
        // Reached with a null album when neither the extras nor the Uri produced one.
        if (mAlbum == null) {
            finish();
            return;
        }

        mImagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mAlbum, mMedias);
        mViewPager.setAdapter(mImagePagerAdapter);
        // getCurrentPosition gives 0 when the id is null or absent, so the pager then opens on the
        // first item.
        mViewPager.setCurrentItem(getCurrentPosition(mIdSelected));
        // The menu is built only when there is a media item to describe.
        if (mMedias.size() > 0) {
            initMenu(mMedias.get(mViewPager.getCurrentItem()));
        }


    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks, and throws IOException if that
     * fails. The separator suffix stops "/root2/x" from counting as inside "/root".
     */
    private static boolean isInsideFolder(File folder, File file) throws java.io.IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(folderPath)) {
            return true;
        }
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Returns null on an empty list; otherwise the item at the pager's current index.
     */
    public Media getCurrentMedia() {
        if (mMedias != null && mMedias.size() > 0) {
            return mMedias.get(mViewPager.getCurrentItem());
        }
        return null;
    }

    public void swipeToPosition(String id) {
        // The jump happens without a smooth scroll. Clearing the id afterwards means a later load
        // does not re-select it unless onLoadStart sets it again.
        mViewPager.setCurrentItem(getCurrentPosition(id), false);
        mIdSelected = null;
    }

    /**
     * Linear search by id. The matched item also decides the overlay setting before its index is
     * returned.
     */
    public int getCurrentPosition(String id) {
        for (int i = 0; i < mMedias.size(); i++) {
            Media media = mMedias.get(i);
            if (media.getId().equals(id)) {
                setSharedElementsUseOverlay(media);
                return i;
            }
        }
        return 0;
    }

    public abstract void initMenu(Media media);

    /**
     * Turns off the shared-element overlay for tall media whose height-to-width ratio is at least
     * 1.7. For example, 1080x1920 gives about 1.78 and turns it off, while 1920x1080 gives 0.5625
     * and changes nothing. A width of zero or less returns early, which avoids dividing by zero.
     */
    public final void setSharedElementsUseOverlay(Media media) {
        if (media.getWidth() <= 0) {
            return;
        }
        float ratio = (float) media.getHeight() / media.getWidth();
        if (ratio >= 17f / 10f) {
            getWindow().setSharedElementsUseOverlay(false);
        }

    }

    @Override
    public boolean isTransition() {
        return true;
    }

    @Override
    public void finishAfterTransition() {

        // When opened from the main screen, an item past the first row of the album grid takes a
        // different exit. With 3 columns, that means index 3 or later. The screen opens
        // DetailAlbumActivity from the current preview view instead of returning, then finishes
        // after 250 ms unless it is already finishing.
        if (mIsFromMain && mViewPager.getCurrentItem() > SettingHelper.getInstance().getAlbumListColumn() - 1) {
            View view = ((BaseMediaFragment) getCurrentFragment()).getTransitionPreviewView();
            if (getCurrentMedia() != null) {
                final String id = getCurrentMedia().getId();
                view.setTransitionName(id);
                DetailAlbumActivity.startWithTransitionFromPager(mActivity, view, mAlbum,
                        id);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }, 250);
            }
            return;
        }
        // The mapping callback is installed before the return transition starts, so the transition
        // targets the current page.
        onFinish();
        super.finishAfterTransition();
    }

    @Override
    public void setSystemViewColor() {
        if (mToolbar != null) {
            mToolbar.setBackgroundResource(R.drawable.gradient_top_to_bottom);
        }
    }

    /**
     * When no fragment exists, the result is OK with empty data. Otherwise only the current page's
     * view is shared, renamed to its media id. A STAR item that DbHelper no longer has gets no
     * shared element, so the return transition has nothing to match.
     */
    public final void onFinish() {
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(
                    List<String> names,
                    Map<String, View> sharedElements) {
                super.onMapSharedElements(names, sharedElements);
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment == null) {
                    setExitSharedElementCallback((SharedElementCallback) null);
                    Intent data = new Intent();
                    setResult(Activity.RESULT_OK, data);
                    return;
                }
                View sharedElement = ((BaseMediaFragment) currentFragment).getTransitionView();
                if (sharedElement == null) return;
                LogUtil.log("onFinish", "onFinish");
                sharedElement.setTransitionName(mMedias.get(mViewPager.getCurrentItem()).getId());
                // Both collections are cleared so that at most one element, the current page's
                // view, is shared.
                names.clear();
                sharedElements.clear();
                Item item = getCurrentMedia();
                if (item != null) {
                    if (item.getItemType() == ItemType.STAR && !DbHelper.getInstance().isExists(item.getId())) {
                        return;
                    }
                    String name = sharedElement.getTransitionName();
                    names.add(name);
                    sharedElements.put(name, sharedElement);
                    setExitSharedElementCallback((SharedElementCallback) null);
                    Intent data = new Intent();
                    // The result carries the selected id and album for the calling activity.
                    data.putExtra("extra_id_selected", item.getId());
                    data.putExtra("extra_album", mAlbum);
                    setResult(Activity.RESULT_OK, data);

                }
            }
        });
    }


    @Override
    public void onLoadStart() {
        if (mMedias != null && mMedias.size() > 0 && mViewPager != null) {
            mIdSelected = mMedias.get(mViewPager.getCurrentItem()).getId();
        }
    }

    @Override
    public void onLoadCompleted(ArrayList<?> medias) {
        // The old list is replaced with the loaded one. The jump, the EventAlbumChanged post and
        // the menu rebuild happen only when an id was remembered.
        mMedias.clear();
        mMedias.addAll((ArrayList<Media>) medias);
        mImagePagerAdapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(mIdSelected) && mMedias.size() > 0) {
            swipeToPosition(mIdSelected);
            EventAlbumChanged eventAlbumChanged = new EventAlbumChanged();
            eventAlbumChanged.changeOn(mAlbum);
            EventBus.getDefault().post(eventAlbumChanged);
            initMenu(mMedias.get(mViewPager.getCurrentItem()));
        }
    }

    @Override
    public void onNavigationOnClickListener() {
        // Goes through finishAfterTransition, so toolbar navigation uses the same exit paths as
        // back.
        supportFinishAfterTransition();
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    @Override
    public int getContentView() {
        return R.layout.pager_activity;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each newly selected page rebuilds the menu for its media item.
        initMenu(mMedias.get(position));
    }

    @Override
    public boolean isNoLimit() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only picker mode with a non-empty album id clears the album's TempDbHelper data.
        if (mIsPicker) {
            if (mAlbum != null && !TextUtils.isEmpty(mAlbum.getId())) {
                TempDbHelper.getInstance().clear(mAlbum.getId());
            }
        }
    }
}
