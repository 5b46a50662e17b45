/*
 * Shows one album's hidden media in a swipeable pager and runs the toolbar and bottom-bar actions
 * on the current item. Share, external edit and wallpaper each decrypt the item into a temporary
 * file kept in mTmpFile and hand out a content URI for it. Picker and editor results come back
 * through onActivityResult. Media added or removed there update mMedias, the album's TempDbHelper
 * cache and the adapter, and the change is posted on EventBus. Users who have not purchased may
 * get an interstitial ad, which is loaded here and shown on back.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import butterknife.BindView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import mobi.meldalio.quikpic.GalleryApplication;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.MediaActionType;
import mobi.meldalio.quikpic.Resource.MediaType;
import mobi.meldalio.quikpic.billing.BillingHelper;
import mobi.meldalio.quikpic.controller.AdvancedLoader;
import mobi.meldalio.quikpic.controller.Loader;
import mobi.meldalio.quikpic.encrypt.CryptoUtils;
import mobi.meldalio.quikpic.eventbus.EventAlbumChangedPrivacy;
import mobi.meldalio.quikpic.eventbus.EventDeletedPrivacy;
import mobi.meldalio.quikpic.eventbus.EventEditedPrivacy;
import mobi.meldalio.quikpic.helper.ContentResolver;
import mobi.meldalio.quikpic.helper.PrivacyContentResolver;
import mobi.meldalio.quikpic.helper.TempDbHelper;
import mobi.meldalio.quikpic.interfaces.IDecrypTo;
import mobi.meldalio.quikpic.interfaces.ILoader;
import mobi.meldalio.quikpic.interfaces.IMediaListener;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Item;
import mobi.meldalio.quikpic.model.Media;
import mobi.meldalio.quikpic.util.DialogUtils;
import mobi.meldalio.quikpic.util.FileUtils;
import mobi.meldalio.quikpic.util.MediaUtils;
import mobi.meldalio.quikpic.util.PermissionUtils;
import mobi.meldalio.quikpic.util.Utils;

import org.greenrobot.eventbus.EventBus;

public class PrivacyImagePagerActivity extends BaseImagePagerActivity implements IMediaListener, Toolbar.OnMenuItemClickListener {

    /**
     * Assigned by PrivacyImagePagerActivity_ViewBinding from the layout's bottomNavigation view.
     */
    @BindView(R.id.bottomNavigation)
    public BottomNavigationView mBottomNavigationView;


    /**
     * Replaces the inherited bottom menu with the privacy one, and this activity handles both the
     * toolbar and the bottom bar.
     */
    @Override
    public void initView() {
        super.initView();
        mToolbar.setOnMenuItemClickListener(this);
        mBottomNavigationView.getMenu().clear();
        mBottomNavigationView.inflateMenu(R.menu.bottom_pager_privacy);
        mBottomNavigationView.setOnNavigationItemSelectedListener(this);
        if (!BillingHelper.isPurchased(mActivity)) {
            // nextInt(2) yields 0 or 1, so a non-purchaser gets an ad loaded about half the time,
            // and only while no full-screen ad has been flagged in PrivacyMainActivity.
            int sub = new Random().nextInt(2);
            if (!PrivacyMainActivity.sIsFullScreenAds && sub == 1) {
                loadInterstitial();
            }
        }
    }

    /**
     * The tag is built from the album id, so album id 12 gives "dataChanged_12".
     */
    @Override
    public void reLoad() {
        String tag = "dataChanged_" + mAlbum.getId();
        AdvancedLoader.getInstance().start(tag, mAlbum, 0, 5, this);
    }

    /**
     * The pager list is read from the TempDbHelper cache for this album rather than from storage.
     */
    @Override
    public ArrayList<Media> getLoadedMedias() {
        return TempDbHelper.getInstance().getMediasPrivacy(mAlbum.getId());
    }

    /**
     * Always returns false, so the tapped item is not shown as selected. A missing current media
     * ignores the tap. Delete passes this as listener, so removed media come back through
     * onResultMedias.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Media media = getCurrentMedia();
        if (media == null) return false;
        switch (item.getItemId()) {
            case R.id.action_edit:
                edit(media);
                break;
            case R.id.action_delete:
                MediaUtils.getInstance().delete(mActivity, media, this, true);
                break;
            case R.id.action_share:
                share(media);
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showInterstitialAds();
    }

    /**
     * Ad cleanup sits in a try that swallows any exception, so super.onDestroy and the temp-file
     * cleanup still run if destroy throws.
     */
    @Override
    public void onDestroy() {
        try {
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
            }
            if (mInterstitial != null) {
                mInterstitial.destroy();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
        if (mTmpFile != null) {
            mTmpFile.delete();
        }
        FileUtils.clearCache();
    }

    /**
     * Holds the latest decrypted copy. Each share, editVia or useAs overwrites it, so only the
     * most recent copy is deleted on share return or destroy.
     */
    public File mTmpFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 103, extra_action_picker selects the action. The values 1, 2 and 7 are the
        // ones onMenuItemClick passes to the pickers for move, copy and move to secure.
        if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                Album album = data.getParcelableExtra("extra_album");
                int actionPicker = data.getIntExtra("extra_action_picker", 0);
                // Takes the item at the pager position rather than calling getCurrentMedia.
                Media media = mMedias.get(mViewPager.getCurrentItem());
                if (actionPicker == 2) {
                    // A copy leaves this album unchanged, so only the target album is announced.
                    // Move and unhide pass this as listener, so the media that leave go through
                    // onResultMedias.
                    MediaUtils.getInstance().copyMove(mActivity, MediaActionType.COPY,
                            media, album.getName(), album.getPath(), new IMediaListener() {
                                @Override
                                public void onResultMedias(ArrayList<Media> medias) {
                                    EventAlbumChangedPrivacy albumChange = new EventAlbumChangedPrivacy();
                                    albumChange.changeOn(album);
                                    EventBus.getDefault().post(albumChange);
                                }
                            });
                } else if (actionPicker == 1) {
                    MediaUtils.getInstance().copyMove(mActivity, MediaActionType.MOVE,
                            media, album.getName(), album.getPath(), this);
                } else if (actionPicker == 7) {
                    MediaUtils.getInstance().unHide(mActivity, MediaUtils.getInstance().createHashSelected(media), album.getPath(), this);
                }
            }
        } else if (requestCode == Utils.REQUEST_SHARE) {
            // The shared decrypted copy is no longer needed once the share returns, so it is
            // deleted and the field cleared.
            if (mTmpFile != null) {
                mTmpFile.delete();
            }
            mTmpFile = null;
            GalleryApplication.sIsPass = false;
        } else if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri == null) return;
            Media media = getCurrentMedia();
            // A returned video is encrypted into a new unique file beside the original and the
            // edited file is then deleted, all inside the loader. Other types are added from the
            // returned path as they are.
            if (media != null && media.getMediaType() == MediaType.VIDEO) {
                Loader.getInstance().start(new ILoader() {
                    File fileOutEdited, fileEdited;

                    @Override
                    public void onLoadStart() {
                        DialogUtils.getInstance().showLoadingDialog(mActivity);
                    }

                    @Override
                    public Object doLoad() {
                        fileEdited = new File(uri.getPath());
                        fileOutEdited = FileUtils.getUniqueFileWithExtension(new File(media.getPath()));
                        // The thumbnail is taken from MediaStore by the edited file's own id.
                        Media edited = ContentResolver.getInstance().getMedia(uri);
                        CryptoUtils.getInstance().encrypt(fileEdited, fileOutEdited, true, edited == null ? null : edited.getId(), null);
                        FileUtils.deleteFile(mActivity, fileEdited);
                        return null;
                    }

                    @Override
                    public void onLoadCompleted(Object obj) {
                        DialogUtils.getInstance().dismissDialog();
                        onResultEdited(fileOutEdited);
                    }
                });
            } else {
                onResultEdited(new File(uri.getPath()));
            }
        }
    }

    /**
     * Adds the new item and sorts by time before writing the cache, so the cache keeps the pager
     * order. It notifies the adapter before swiping, so the new item's position exists, then posts
     * an edited event and an album-changed event for this album.
     */
    public final void onResultEdited(File fileOutEdited) {
        Item item = PrivacyContentResolver.getMedia(fileOutEdited);
        ((ArrayList) mMedias).add(item);
        Utils.sortbyTime(mMedias);
        TempDbHelper.getInstance().addMediasPrivacy(mAlbum.getId(), mMedias);
        mImagePagerAdapter.notifyDataSetChanged();
        swipeToPosition(item.getId());
        EventEditedPrivacy editedEvent = new EventEditedPrivacy();
        editedEvent.editOn(mAlbum);
        EventBus.getDefault().post(editedEvent);
        EventAlbumChangedPrivacy albumChange = new EventAlbumChangedPrivacy();
        albumChange.changeOn(mAlbum);
        EventBus.getDefault().post(albumChange);
    }

    /**
     * Receives media removed by delete, move or unhide. It drops them from the list and the cache
     * and announces the deletion. When the last item is gone, the screen closes with its exit
     * transition.
     */
    @Override
    public void onResultMedias(ArrayList<Media> medias) {
        mMedias.removeAll(medias);
        TempDbHelper.getInstance().removeMediasPrivacy(mAlbum.getId(), medias);
        mImagePagerAdapter.notifyDataSetChanged();
        EventDeletedPrivacy deletedEvent = new EventDeletedPrivacy();
        deletedEvent.deleteOn(mAlbum, medias);
        EventBus.getDefault().post(deletedEvent);
        if (mMedias.size() == 0) {
            supportFinishAfterTransition();
        }
    }

    /**
     * Returns false for every item. A null current media ignores the click. The picker codes
     * passed here come back as extra_action_picker in onActivityResult.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Media media = getCurrentMedia();
        if (media == null) return false;
        switch (item.getItemId()) {
            case R.id.action_edit_via:
                editVia(media.getPath(), media.getMediaType() == MediaType.VIDEO);
                break;
            case R.id.action_set_wallpaper:
                useAs(media.getPath());
                break;
            case R.id.action_move_to:
                PrivacyAlbumPickerActivity.start(mActivity, 1);
                break;
            case R.id.action_copy_to:
                PrivacyAlbumPickerActivity.start(mActivity, 2);
                break;
            case R.id.action_move_to_secure:
                AlbumPickerActivity.start(mActivity, 7);
                break;
            case R.id.action_detail:
                // Like the picker results, details use the pager position rather than
                // getCurrentMedia.
                InfoActivity.start(mActivity, mAlbum, mMedias.get(mViewPager.getCurrentItem()));
                break;
        }
        return false;
    }

    @Override
    public void initMenu(Media media) {
        mToolbar.getMenu().clear();
        if (media.getMediaType() == MediaType.VIDEO) {
            mToolbar.inflateMenu(R.menu.menu_pager_video_privacy);
        } else {
            mToolbar.inflateMenu(R.menu.menu_pager_privacy);
        }
    }

    /**
     * Decrypts the item into a fresh temp file and offers it to the system's use-as chooser. If
     * decryption produced no file, nothing is shown after the dialog closes.
     */
    public final void useAs(String path) {
        Loader.getInstance().start(new ILoader() {

            File input;

            @Override
            public void onLoadStart() {
                DialogUtils.getInstance().showLoadingDialog(mActivity);
            }

            @Override
            public Object doLoad() {
                input = new File(path);
                mTmpFile = FileUtils.generateTempFile(input);
                CryptoUtils.getInstance().decryp(input, mTmpFile, false, null);
                return null;
            }

            @Override
            public void onLoadCompleted(Object obj) {
                DialogUtils.getInstance().dismissDialog();
                if (mTmpFile.exists()) {
                    Uri mediaUri = Utils.createContentUri(mActivity, mTmpFile.getAbsolutePath());
                    Utils.useAs(mActivity, mediaUri);
                }
            }
        });
    }

    public final void share(Media media) {
        // 104857600 bytes is 100 × 1024 × 1024, a 100 MiB limit. Larger items get only a toast
        // that shows the formatted limit.
        long MAX_SIZE = 104857600L;
        if (media.getSize() > MAX_SIZE) {
            DialogUtils.getInstance().showToast(mActivity, getString(R.string.mgs_warning_share_privacy, Utils.formatFileSize(MAX_SIZE)), Toast.LENGTH_LONG);
            return;
        }
        // Only the first decrypted file is shared. It is kept in mTmpFile so the REQUEST_SHARE
        // branch of onActivityResult can delete it.
        MediaUtils.getInstance().decrypTo(mActivity, media, new IDecrypTo() {

            @Override
            public void onResult(ArrayList<File> fileOuts) {
                if (fileOuts.size() > 0) {
                    mTmpFile = fileOuts.get(0);
                    if (mTmpFile.exists()) {
                        Uri mediaUri = Utils.createContentUri(mActivity, mTmpFile.getAbsolutePath());
                        Utils.share(mActivity, mediaUri);
                    }
                }
            }
        });
    }


    /**
     * For a file on an external SD card without granted URI access, it only requests that
     * permission and stops, so the user must tap edit again. Otherwise the checks run in order:
     * the 100 MiB limit, free space at the media's path, then photos to EditPhotoActivity and
     * everything else to an external editor.
     */
    public final void edit(Media media) {
        if (FileUtils.isOnExtSdCard(mActivity, media.getPath()) && PermissionUtils.getUriPermission(mActivity, new File(media.getPath())) == null) {
            PermissionUtils.requestSdcardPermission(mActivity, media.getPath());
        } else {
            long MAX_SIZE = 104857600L;
            if (media.getSize() > MAX_SIZE) {
                String warning = getString(R.string.mgs_warning_edit_privacy, Utils.formatFileSize(MAX_SIZE));
                DialogUtils.getInstance().showToast(mActivity, warning, Toast.LENGTH_LONG);
            } else if (media.getSize() > FileUtils.getBytesAvailable(media.getPath())) {
                DialogUtils.getInstance().showToastStorageFull(mActivity);
            } else if (media.getMediaType() == MediaType.PHOTO) {
                EditPhotoActivity.start(mActivity, media);
            } else {
                editVia(media.getPath(), true);
            }
        }
    }

    /**
     * Uses the same decrypt-to-temp-file step as useAs and passes isVideo on so the external edit
     * intent matches the media type.
     */
    public final void editVia(String path, final boolean isVideo) {
        Loader.getInstance().start(new ILoader() {
            File input;

            @Override
            public void onLoadStart() {
                DialogUtils.getInstance().showLoadingDialog(mActivity);
            }

            @Override
            public Object doLoad() {
                input = new File(path);
                mTmpFile = FileUtils.generateTempFile(input);
                CryptoUtils.getInstance().decryp(input, mTmpFile, false, null);
                return null;
            }

            @Override
            public void onLoadCompleted(Object obj) {
                DialogUtils.getInstance().dismissDialog();
                if (mTmpFile.exists()) {
                    Uri mediaUri = Utils.createContentUri(mActivity, mTmpFile.getAbsolutePath());
                    Utils.editVia(mActivity, mediaUri, isVideo);
                }
            }
        });

    }

    /**
     * At most one of these is created per load: Facebook when available, otherwise MoPub, which is
     * also the fallback on a Facebook error.
     */
    public InterstitialAd mInterstitialAd;
    public MoPubInterstitial mInterstitial;

    @Override
    public boolean isNeedPassScreen() {
        return true;
    }

    /**
     * Puts the album and the selected media id in the intent. The media id doubles as the
     * shared-element transition name for the tapped item's ivMedia view.
     */
    public static void startWithTransition(Activity activity, View view, Album bucket, Media media) {
        Intent i = new Intent(activity, PrivacyImagePagerActivity.class);
        i.putExtra("extra_album", bucket);
        i.putExtra("extra_id_selected", media.getId());
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity, view.findViewById(R.id.ivMedia), media.getId());
        activity.startActivity(i, options.toBundle());
    }

    /**
     * Facebook is checked before MoPub. Setting the static sIsFullScreenAds before showing keeps
     * initView from loading another ad in later pager screens.
     */
    public final void showInterstitialAds() {
        if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
            PrivacyMainActivity.sIsFullScreenAds = true;
            mInterstitialAd.show();
        } else if (mInterstitial != null && mInterstitial.isReady()) {
            PrivacyMainActivity.sIsFullScreenAds = true;
            mInterstitial.show();
        }
    }

    /**
     * A loaded Facebook ad is not shown here, only later on back. Errors in either path are
     * swallowed, so a failed ad setup never blocks the screen.
     */
    public final void loadInterstitial() {
        try {
            if (Utils.isHasFacebook(mActivity)) {
                mInterstitialAd = new InterstitialAd(this, getString(R.string.facebook_interstitial_id));
                mInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A Facebook load error falls back to MoPub.
                        initMoPubInterstitial();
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
                mInterstitialAd.loadAd();
            } else {
                initMoPubInterstitial();
            }
        } catch (Exception e) {
        }
    }

    public final void initMoPubInterstitial() {
        mInterstitial = new MoPubInterstitial(this, getString(R.string.mopub_fullscreen));
        mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                // Unlike Facebook, a MoPub ad is shown as soon as it loads rather than waiting for
                // back.
                showInterstitialAds();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            }
        });
        mInterstitial.load();
    }

}
