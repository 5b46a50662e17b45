/*
 * Hosts PasswordSettingFragment under the password title, sets GalleryApplication.sIsPass when
 * created, and passes every activity result on to the fragment.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import mobi.meldalio.quikpic.GalleryApplication;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.fragment.PasswordSettingFragment;

public class PasswordSettingActivivty extends BaseContentActivity {

    public PasswordSettingFragment mPasswordSettingFragment;

    @Override
    public String getToolbarTitle() {
        return mActivity.getString(R.string.password);
    }

    @Override
    public Fragment getFragment() {
        // Each call makes a new fragment and the field keeps the latest one; onActivityResult
        // depends on this having run.
        mPasswordSettingFragment = new PasswordSettingFragment();
        return mPasswordSettingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GalleryApplication.sIsPass = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results such as request code 106 from PasswordActivity.setup to the fragment,
        // which gets them through this call.
        mPasswordSettingFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isNeedPassScreen() {
        return true;
    }
}
