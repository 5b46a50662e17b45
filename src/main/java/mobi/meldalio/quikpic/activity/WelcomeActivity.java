/*
 * Requests storage read and write permission and moves on to MainActivity once storage access is
 * held. The grant button, wired in WelcomeActivity_ViewBinding, starts the request. The result is
 * judged by asking PermissionUtils about storage access, not by reading the grant array. Leaving
 * the screen always uses a fade.
 */
package mobi.meldalio.quikpic.activity;

import android.Manifest;

import androidx.core.content.ContextCompat;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.util.PermissionUtils;

public class WelcomeActivity extends BaseActivity {
    @Override
    public int getContentView() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }

    @Override
    public int getSystemViewColor() {
        return ContextCompat.getColor(this, R.color.colorWhite);
    }

    public void onClickGrant() {
        // 105 is passed as the request code; the result handler below does not compare
        // requestCode.
        PermissionUtils.requestPermission(this
                , new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                , 105);
    }

    @Override
    public boolean isNavigationBack() {
        return false;
    }

    @Override
    public boolean isNoLimit() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If access is still missing, for example after a denial, the screen stays open so the
        // user can tap the grant button again.
        if (PermissionUtils.isStorage(mActivity)) {
            BaseActivity.start(mActivity, MainActivity.class);
            finish();
        }
    }

    @Override
    public void finish() {
        // The transition is set before super.finish so that the fade applies to this exit,
        // including the one after a successful grant.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.finish();
    }
}
