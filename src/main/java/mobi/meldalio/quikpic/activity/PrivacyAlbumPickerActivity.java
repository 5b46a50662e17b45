/*
 * Picks, or creates, an album in the private area and returns it to the calling activity as a
 * result. start() launches it for result with request code 103 and the picker option in
 * "extra_action_picker", which becomes mAction. onCreate sends a user with no password into the
 * setup screens, initData loads albums through AdvancedLoader, and getBaseAlbumAdapter builds the
 * private album list. onPickAlbum either defers to the base picker or creates a new encrypted
 * folder, gated by a purchase check, and returns it in "extra_album". Non-OK results for requests
 * 106 and 107 close the screen when mAction is 8.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;

import mobi.meldalio.quikpic.GalleryApplication;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.Resource.ItemType;
import mobi.meldalio.quikpic.adapter.BaseAlbumAdapter;
import mobi.meldalio.quikpic.adapter.PrivacyAlbumPickerAdapter;
import mobi.meldalio.quikpic.billing.BillingHelper;
import mobi.meldalio.quikpic.controller.AdvancedLoader;
import mobi.meldalio.quikpic.encrypt.CryptoUtils;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.interfaces.IAdvancedLoader;
import mobi.meldalio.quikpic.interfaces.IItemClickListener;
import mobi.meldalio.quikpic.model.Album;
import mobi.meldalio.quikpic.model.Storage;
import mobi.meldalio.quikpic.password.PasswordHelper;
import mobi.meldalio.quikpic.util.DialogUtils;
import mobi.meldalio.quikpic.util.Pref;
import mobi.meldalio.quikpic.util.Utils;

public class PrivacyAlbumPickerActivity extends AlbumPickerActivity implements IAdvancedLoader, IItemClickListener {

    /**
     * Callers get the chosen album back through onActivityResult under request code 103.
     */
    public static void start(Activity context, int pickerOption) {
        Intent starter = new Intent(context, PrivacyAlbumPickerActivity.class);
        starter.putExtra("extra_action_picker", pickerOption);
        context.startActivityForResult(starter,
                103);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a password: if both access code and email are empty, setup starts at the email
        // screen; otherwise a stored email is copied into settings, and the
        // "key_pref_is_access_code" flag picks the password screen or the access-code screen.
        if (!PasswordHelper.getInstance().isHasPassword()) {
            String email = CryptoUtils.getInstance().getEmail();
            String code = SetupCodeActivity.getAccessCode();
            if (TextUtils.isEmpty(code) && TextUtils.isEmpty(email)) {
                BaseActivity.start(mActivity, SetupEmailActivity.class);
            } else {
                if (!TextUtils.isEmpty(email)) {
                    SettingHelper.getInstance().setEmail(email);
                }
                if (Pref.getInstance().getBool("key_pref_is_access_code", false)) {
                    BaseActivity.start(mActivity, SetupPassActivity.class);
                } else {
                    BaseActivity.start(mActivity, SetupCodeActivity.class);
                }
            }
        }
    }

    public int getSystemViewColor() { return ContextCompat.getColor(this, R.color.colorToolbarSecure); }

    public void initData() {
        // Albums load under the AlbumPickerActivity class name as the loader tag and report back
        // to this activity through IAdvancedLoader.
        AdvancedLoader.getInstance().start(AlbumPickerActivity.class.getName(), null, 0,
                1, this);
    }

    @Override
    public void initView() {
        super.initView();
        // Only picker option 8 sets GalleryApplication.sIsPass.
        if (mAction == 8) {
            GalleryApplication.sIsPass = true;
        }
    }

    public boolean isAutoHide() {
        return false;
    }

    @Override
    public boolean isTheme() {
        return false;
    }

    @Override
    public boolean isNeedPassScreen() {
        return true;
    }

    @Override
    public BaseAlbumAdapter getBaseAlbumAdapter() {
        // Options 1, 2, 7 and 8 make the adapter drop empty albums; every other option keeps them.
        boolean isRemoveEmptyAlbum =
                mAction == 1 || mAction == 2
                        || mAction == 8
                        || mAction == 7;
        return new PrivacyAlbumPickerAdapter(mActivity, mGlideRequests, mConfiguration,
                isRemoveEmptyAlbum, this);
    }

    @Override
    public void onPickAlbum(int pos) {
        final Album pickedAlbum = mBaseAlbumAdapter.getAlbums().get(pos);
        // An album with an empty id opens a naming dialog to create a new album instead of picking
        // an existing one.
        if (TextUtils.isEmpty(pickedAlbum.getId())) {
            DialogUtils.getInstance().showEditextDialog(mActivity, getString(R.string.create_album), getString(R.string.create), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Utils.forceHideKeyboard(mActivity);
                    // Without a purchase, creation is allowed only while the adapter lists fewer
                    // than 2 albums; with 2 or more, the user is sent to PremiumActivity and
                    // nothing is created.
                    if (!BillingHelper.isPurchased(mActivity) && mBaseAlbumAdapter.getAlbums().size() >= 2) {
                        BaseActivity.start(mActivity, PremiumActivity.class);
                    } else {
                        String albumName = DialogUtils.getInstance().getInput();
                        // An empty name closes the dialog without creating anything or finishing
                        // the picker.
                        if (!TextUtils.isEmpty(albumName)) {
                            Album album = new Album();
                            Storage storage = DialogUtils.getInstance().getStorage();
                            // A null storage selection passes a null base path to createFolder.
                            String storagePath = storage == null ? null : storage.getPath();
                            String folder = CryptoUtils.getInstance().createFolder(albumName, storagePath);
                            // Name and path come from the folder path createFolder returns, not
                            // directly from the typed text.
                            File file = new File(folder);
                            album.setName(file.getName());
                            album.setPath(file.getAbsolutePath());
                            album.setItemType(ItemType.PRIVACY);
                            // create album success
                            Intent intent = new Intent();
                            // The result echoes the original picker option, so the caller can tell
                            // which action the returned album is for.
                            intent.putExtra("extra_action_picker", mAction);
                            intent.putExtra("extra_album", album);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            });
        } else {
            super.onPickAlbum(pos);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from request 106 or 107 leaves the picker open; any other result finishes
        // it only when mAction is 8.
        if (requestCode == 106 || requestCode == 107) {
            if (resultCode == RESULT_OK) {
                // do nothing
            } else {
                if (mAction == 8)
                    finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
