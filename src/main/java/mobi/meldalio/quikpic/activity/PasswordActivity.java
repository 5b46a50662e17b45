/*
 * Runs the lock screen, either setting up a new PIN or pattern or checking an entered one, based
 * on the intent action and type extra that the static launchers set. PIN entry goes through
 * ClassicLockView, which reports back through the OnPassListener callbacks. Pattern entry ends in
 * onComplete, which runs a draw-then-confirm sequence during setup and an MD5 comparison during
 * unlock. In unlock mode the fingerprint helper listens between onResume and onPause, and a match
 * counts as a correct password. Every success path clears GalleryApplication.sIsPass, returns
 * RESULT_OK and finishes.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;

import java.util.List;

import mobi.meldalio.quikpic.GalleryApplication;
import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.fingerprint.FingerprintUiHelper;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.password.ClassicLockView;
import mobi.meldalio.quikpic.password.LockMode;
import mobi.meldalio.quikpic.password.Md5;
import mobi.meldalio.quikpic.password.OnPassListener;
import mobi.meldalio.quikpic.password.PasswordHelper;

public class PasswordActivity extends BaseActivity implements OnPassListener, PatternLockViewListener, FingerprintUiHelper.Callback {

    /**
     * True only when the launch action is "action_setup_password"; it selects the setup or unlock
     * branch in nearly every method below.
     */
    public boolean mIsSetup;
    /**
     * -1 means the caller gave no level; initViewPass then replaces it with the stored PIN digit
     * count or pattern grid size.
     */
    public int mPasswordLevel = -1;

    public TextView mTvInfo;
    public View mView;
    public View mViewInput;
    public ClassicLockView mClassicLockView;
    public PatternLockView mPatternLockView;
    public ImageView mIvBackSpace;
    public EditText mEPass;
    public View mDividerInput;

    public LockMode mPasswordType;
    /**
     * First pattern drawn during setup, held until the second drawing confirms it; empty or null
     * means the next drawing is the first.
     */
    public String mTmpPattern;

    /**
     * In landscape the status and navigation bars also take the main color, on top of the base
     * window setup.
     */
    @Override
    public void initWindow(Configuration config) {
        super.initWindow(config);
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorMain));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorMain));
        }
    }

    @Override
    public int getSystemViewColor() {
        return ContextCompat.getColor(this, R.color.colorMain);
    }

    /**
     * Starts setup with request code 106 and no level extra, so the stored setting decides the PIN
     * length or grid size.
     */
    public static void setup(Activity activity, LockMode passwordType) {
        Intent intent = new Intent(activity, PasswordActivity.class);
        intent.setAction("action_setup_password");
        intent.putExtra("extra_password_type", passwordType.toString());
        activity.startActivityForResult(intent, 106);
    }

    /**
     * Same as the setup launcher above but fixes the level; CLEAR_TOP also drops any activities
     * above an existing PasswordActivity in the task.
     */
    public static void setup(Activity activity, LockMode passwordType, int passwordLevel) {
        Intent intent = new Intent(activity, PasswordActivity.class);
        intent.setAction("action_setup_password");
        intent.putExtra("extra_password_type", passwordType.toString());
        intent.putExtra("extra_password_level", passwordLevel);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, 106);
    }

    /**
     * Unlock launcher with request code 107; with no action set, mIsSetup stays false.
     */
    public static void start(Activity activity, LockMode passwordType) {
        Intent intent = new Intent(activity, PasswordActivity.class);
        intent.putExtra("extra_password_type", passwordType.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, 107);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_password;
    }

    /**
     * The intent is read before super.onCreate so that any override the base class runs during
     * creation already sees the mode and level. The type extra must name a LockMode constant; if
     * it is missing or unknown, valueOf throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();
        if ("action_setup_password".equals(intent.getAction())) {
            mIsSetup = true;
        }

        mPasswordType = LockMode.valueOf(intent.getStringExtra("extra_password_type"));
        mPasswordLevel = intent.getIntExtra("extra_password_level", -1);
        super.onCreate(savedInstanceState);

        initAdsPaddding(getResources().getConfiguration());
    }

    /**
     * In portrait the banner's bottom margin equals the navigation bar height from SettingHelper;
     * in landscape it is zero. Nothing happens without a banner container, and the cast requires
     * the container to sit in a LinearLayout.
     */
    public final void initAdsPaddding(Configuration config) {
        if (mBannerContainer != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBannerContainer.getLayoutParams();
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.setMargins(0, 0, 0, SettingHelper.getInstance().getNavigationBarHeight());
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied on rotation because the margin depends on orientation.
        initAdsPaddding(newConfig);
    }

    @Override
    public void initData() {
        initDataPass();
    }

    /**
     * Relies on initViewPass having looked up the view for the current type; the view for the
     * other type is never found and stays null.
     */
    public final void initDataPass() {
        if (mPasswordType == LockMode.PIN) {
            mClassicLockView.setIsSetup(mIsSetup);
            mClassicLockView.setOnPassListener(this);
            if (mIsSetup) {
                mTvInfo.setText(R.string.setup_password);
            } else {
                mTvInfo.setText(R.string.enter_password);
            }
        } else {
            mPatternLockView.addPatternLockListener(this);
            if (mIsSetup) {
                mTvInfo.setText(R.string.msg_draw_an_unlock_pattern);
            } else {
                mTvInfo.setText(R.string.msg_draw_pattern_to_unlock);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fingerprint is only offered when unlocking and only if the setting enables it.
        if (!mIsSetup && SettingHelper.getInstance().isFingerprint()) {
            registerFinger();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume: listening stops on every pause in unlock mode.
        if (!mIsSetup) {
            unRegisterFinger();
        }
    }

    @Override
    public void initView() {
        mView = findViewById(R.id.view);
        mViewInput = findViewById(R.id.viewInput);
        mTvInfo = findViewById(R.id.tvInfo);
        mIvBackSpace = findViewById(R.id.ivBackSpace);
        mEPass = findViewById(R.id.ePass);

        // The reset-password menu appears only in unlock mode; returning false leaves the click
        // unconsumed.
        if (!mIsSetup) {
            mToolbar.inflateMenu(R.menu.menu_pass);
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.action_reset_password) {
                        BaseActivity.start(mActivity, ResetPasswordActivity.class);
                    }
                    return false;
                }
            });
        }

        initViewPass();
    }

    /**
     * Only the input for the chosen LockMode is found and shown. A PIN gets the divider, text
     * field and backspace icon, plus a random key layout when unlocking. A pattern gets its dot
     * count from the level and uses stealth mode, taken from the invisible-mode setting, only when
     * unlocking.
     */
    public final void initViewPass() {
        mTvInfo.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBrown));
        if (mPasswordType == LockMode.PIN) {
            mDividerInput = findViewById(R.id.dividerInput);
            mClassicLockView = findViewById(R.id.viewClassicLock);
            mClassicLockView.setDivider(mDividerInput);
            mClassicLockView.setEPass(mEPass);
            mClassicLockView.setIvBackSpace(mIvBackSpace);
            mViewInput.setVisibility(View.VISIBLE);
            mClassicLockView.setVisibility(View.VISIBLE);

            if (mPasswordLevel == -1) {
                mPasswordLevel = SettingHelper.getInstance().getPasswordNumbers();
            }
            mClassicLockView.setPasswordLevel(mPasswordLevel);
            if (!mIsSetup) {
                mClassicLockView.setRandomKeyboard();
            }
            mClassicLockView.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBrown));
        } else {
            mPatternLockView = findViewById(R.id.viewPatternLock);
            mPatternLockView.setVisibility(View.VISIBLE);

            if (mPasswordLevel == -1) {
                mPasswordLevel = SettingHelper.getInstance().getMatrixNumbers();
            }

            mPatternLockView.setDotCount(mPasswordLevel);
            if (!mIsSetup) {
                mPatternLockView.setInStealthMode(SettingHelper.getInstance().isInvisibleMode());
            }
            mPatternLockView.setNormalStateColor(ContextCompat.getColor(mActivity, R.color.buttonDefault));
            mPatternLockView.setCorrectStateColor(ContextCompat.getColor(mActivity, R.color.buttonDefault));
            mPatternLockView.setWrongStateColor(ContextCompat.getColor(mActivity, R.color.pomegranate));
        }

    }

    /**
     * Same steps as onCorrectPassword: clear sIsPass, return RESULT_OK with an empty intent, and
     * finish.
     */
    public final void onSetupPasswordSucces() {
        GalleryApplication.sIsPass = false;
        Intent intent = new Intent();
        mActivity.setResult(RESULT_OK, intent);
        mActivity.finish();
    }

    public final void onCorrectPassword() {
        GalleryApplication.sIsPass = false;
        Intent intent = new Intent();
        mActivity.setResult(RESULT_OK, intent);
        mActivity.finish();
    }

    public final void onWrongPassword() {
        mTvInfo.setText(mActivity.getString(R.string.wrong_pass));
    }

    /**
     * The callbacks below come from ClassicLockView for PIN entry; they forward to the shared
     * handlers or update the prompt.
     */
    @Override
    public void onSetupSucces() {
        onSetupPasswordSucces();
    }

    @Override
    public void onWrongPass() {
        onWrongPassword();
    }

    @Override
    public void onCorrectPass() {
        onCorrectPassword();
    }

    @Override
    public void onDonMatchPass() {
        mTvInfo.setText(R.string.password_dont_match);
    }

    @Override
    public void onReTypePass() {
        mTvInfo.setText(R.string.re_type_password);
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onProgress(List<PatternLockView.Dot> progressPattern) {
        // Shows the release hint on every progress update while a pattern is being drawn.
        mTvInfo.setText(R.string.msg_release_finger_when_done);
    }

    /**
     * The pattern is turned into a string with PatternLockUtils. In setup, the first drawing is
     * stored and the user is asked to redraw; a matching second drawing is saved through
     * PasswordHelper and setup ends, while a mismatch resets mTmpPattern to null and restarts. In
     * unlock mode the stored password is compared with the MD5 of the drawn string, and a wrong
     * pattern clears the grid and shows a retry message.
     */
    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
        String password = PatternLockUtils.patternToString(mPatternLockView, pattern);
        if (mIsSetup) {
            if (TextUtils.isEmpty(mTmpPattern)) {
                mTmpPattern = password;
                mTvInfo.setText(R.string.msg_redraw_pattern_to_confirm);
                mPatternLockView.clearPattern();
            } else {
                if (mTmpPattern.equals(password)) {
                    PasswordHelper.getInstance().setPassword(password);
                    onSetupPasswordSucces();
                } else {
                    mTmpPattern = null;
                    mTvInfo.setText(R.string.msg_draw_an_unlock_pattern);
                    mPatternLockView.clearPattern();
                }
            }
        } else {
            if (PasswordHelper.getInstance().getPassword().equals(Md5.md5(password))) {
                onCorrectPassword();
            } else {
                mPatternLockView.clearPattern();
                mTvInfo.setText(R.string.msg_try_again);
            }
        }
    }

    @Override
    public void onCleared() {

    }

    /**
     * Uses the helper instance for this activity with this class as callback; unRegisterFinger
     * stops that same helper.
     */
    public final void registerFinger() {
        FingerprintUiHelper helper = FingerprintUiHelper.getInstance(mActivity);
        helper.startListening(this);
    }

    public final void unRegisterFinger() {
        FingerprintUiHelper helper = FingerprintUiHelper.getInstance(mActivity);
        helper.stopListening();
    }

    @Override
    public void onAuthenticated() {
        // A fingerprint match takes the same path as a correct PIN or pattern.
        onCorrectPass();
    }

    @Override
    public void onError() {

    }
}
