/*
 * Settings screen: hosts SettingFragment under the settings title and owns a BillingHelper. The
 * helper is created and synced in onCreate, released in onDestroy and offered every activity
 * result first. buy starts a purchase of one fixed product id.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.billing.BillingHelper;
import mobi.meldalio.quikpic.fragment.SettingFragment;

public class SettingActivity extends BaseContentActivity {

    public SettingFragment mSettingFragment;

    public BillingHelper mBillingHelper;

    @Override
    public String getToolbarTitle() {
        return mActivity.getString(R.string.setting);
    }

    @Override
    public Fragment getFragment() {
        // Created on first request and reused, so repeated calls return the same fragment
        // instance.
        if (mSettingFragment == null) {
            mSettingFragment = new SettingFragment();
        }
        return mSettingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBillingHelper = new BillingHelper();
        mBillingHelper.sync(mActivity, new BillingHelper.BillingListener() {
            @Override
            public void onRecheck() {
            }
        });
    }

    public void buy() {
        mBillingHelper.buy("mobi.meldalio.quikpic.pro");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check because the helper exists only once onCreate has run.
        if (mBillingHelper != null) {
            mBillingHelper.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the billing helper handles (true) stop here; the rest go to the default
        // handling.
        if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
