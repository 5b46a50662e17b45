/*
 * Fills the version label from the package info when the screen is set up. Each click handler
 * starts another app by intent: the store page, a mail draft to the feedback address with the app
 * name as subject, or a share sheet with the store link.
 */
package mobi.meldalio.quikpic.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import mobi.meldalio.quikpic.R;

/**
 * Shows the app version and offers rating on the store, mail feedback and sharing the store link.
 */
public class AboutActivity extends BaseActivity {

    public TextView mTvVersion;

    @Override
    public int getContentView() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        try {
            // The app's own versionName; the NameNotFoundException branch only logs, so the label
            // keeps whatever the layout gave it.
            mTvVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {

    }

    public void onClickRate() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    public void onClickFeedback() {
        // ACTION_SENDTO with a mailto: uri offers only apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(intent);
    }

    public void onClickShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(intent);
    }
}
