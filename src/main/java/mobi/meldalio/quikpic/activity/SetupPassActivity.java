/*
 * Lets the user pick a PIN or pattern lock and hands that mode to PasswordHelper for the actual
 * setup. The choice is kept in mLockMode until a result arrives in onActivityResult. Only an OK
 * result with a chosen mode saves the mode to SettingHelper and closes this screen. Back and
 * toolbar navigation both go to the main app.
 */
package mobi.meldalio.quikpic.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.password.LockMode;
import mobi.meldalio.quikpic.password.PasswordHelper;
import mobi.meldalio.quikpic.util.Utils;

public class SetupPassActivity extends BaseActivity implements View.OnClickListener {

    public TextView mTvTitle;

    /**
     * Stays null until a lock button is tapped; onActivityResult relies on this so that a result
     * without a choice saves nothing.
     */
    public LockMode mLockMode;

    @Override
    public int getSystemViewColor() {
        return ContextCompat.getColor(this, R.color.colorMain);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_setup_password;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        String title = getString(R.string.setup_password);
        mTvTitle.setText(Utils.capitalize(title));

        findViewById(R.id.btnPIN).setOnClickListener(this);
        findViewById(R.id.btnPattern).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case stores the mode before starting setup, because the result handler reads this
        // field rather than anything in the returned Intent.
        switch (v.getId()) {
            case R.id.btnPIN:
                mLockMode = LockMode.PIN;
                PasswordHelper.getInstance().setup(mActivity, mLockMode);
                break;
            case R.id.btnPattern:
                mLockMode = LockMode.PATTERN;
                PasswordHelper.getInstance().setup(mActivity, mLockMode);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel, leaves the screen open and the saved lock mode
        // unchanged.
        if (resultCode == RESULT_OK && mLockMode != null) {
            SettingHelper.getInstance().setLockMode(mLockMode);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        MainActivity.startMainApp(mActivity);
    }

    @Override
    public void onNavigationOnClickListener() {
        MainActivity.startMainApp(mActivity);
    }
}
