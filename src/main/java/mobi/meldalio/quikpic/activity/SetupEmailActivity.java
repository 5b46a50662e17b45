/*
 * Collects an email address and, once it passes a format check, sends a four-digit access code to
 * it through MailGun, then moves the user on to SetupCodeActivity. The Next handler validates the
 * input and calls the static sendCode, which may reuse a stored code and skip the mail entirely.
 * mOnSendMailListener shows a loading dialog while the mail goes out. On success it stamps the
 * code time, opens the code screen and closes this one; on failure it only reports the error. Back
 * and toolbar navigation both return to the main app instead of just closing this screen.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.util.DialogUtils;
import mobi.meldalio.quikpic.util.MailGun;
import mobi.meldalio.quikpic.util.Utils;

public class SetupEmailActivity extends BaseActivity implements TextWatcher {
    /**
     * These three views are assigned from outside by SetupEmailActivity_ViewBinding, which is why
     * they are public and not initialised here.
     */
    public TextView mTvEmail;
    public EditText mEInput;
    public Button mBtnNext;

    @Override
    public int getContentView() {
        return R.layout.acitivty_setup_email;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // The three watcher callbacks below are empty, so typing changes no state; the address is
        // read only when Next is tapped.
        mEInput.addTextChangedListener(this);
    }

    @Override
    public int getSystemViewColor() {
        return ContextCompat.getColor(this, R.color.colorMain);
    }

    public void onClickBtnNext() {
        // Invalid input sends nothing and only shakes the warning text; the same field text is
        // read again for the send.
        if (Utils.isValidEmail(mEInput.getText().toString())) {
            sendCode(mActivity, mEInput.getText().toString(), mOnSendMailListener);
        } else {
            mTvEmail.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        }
    }

    /**
     * onSending opens a loading dialog that both onSuccess and onFailed dismiss, so every request
     * closes its own dialog.
     */
    public MailGun.OnSendMailListener mOnSendMailListener = new MailGun.OnSendMailListener() {
        @Override
        public void onSending() {
            DialogUtils.getInstance().showLoadingDialog(mActivity);
        }

        @Override
        public void onSuccess() {
            // The timestamp is set only here, on a confirmed send, so the reuse window checked in
            // sendCode counts from the last successful mail.
            SetupCodeActivity.setTimeAccessCode();
            DialogUtils.getInstance().dismissDialog();
            DialogUtils.getInstance().showToast(mActivity, mActivity.getString(R.string.msg_email_sent_successfully), Toast.LENGTH_LONG);
            BaseActivity.start(mActivity, SetupCodeActivity.class);
            finish();
        }

        @Override
        public void onFailed() {
            DialogUtils.getInstance().dismissDialog();
            DialogUtils.getInstance().showToast(mActivity, mActivity.getString(R.string.msg_error_sending_email), Toast.LENGTH_LONG);
        }
    };

    /**
     * Static and takes any Activity, so other screens can resend a code; the stored code and
     * address in SetupCodeActivity and SettingHelper are the state shared between calls.
     */
    public static void sendCode(Activity activity, String email, MailGun.OnSendMailListener listener) {
        String code = SetupCodeActivity.getAccessCode();
        // A new code is generated only when none is stored, the stored one's timestamp is over
        // 10 minutes old (10 * 60 * 1000 = 600000 ms) or the address is another one; otherwise no
        // mail is sent, the success toast is shown again and the email screen goes on to the code
        // screen.
        if (TextUtils.isEmpty(code) || System.currentTimeMillis() - SetupCodeActivity.getTimeAccessCode() > 10 * 60 * 1000
                || !TextUtils.equals(email, SettingHelper.getInstance().getEmail())) {
            // The new code and the address are saved before the mail request starts, so they are
            // already stored if the send later fails.
            code = Utils.generateCode(4);
            SetupCodeActivity.setAccessCode(code);
            SettingHelper.getInstance().setEmail(email);

            MailGun mailGun = new MailGun();
            mailGun.sendAccessCode(activity, email, code, listener);
        } else {
            DialogUtils.getInstance().showToast(activity, activity.getString(R.string.msg_email_sent_successfully), Toast.LENGTH_LONG);
            // Only a SetupEmailActivity caller is moved to the code screen here; any other caller
            // just gets the toast and stays where it is.
            if (activity instanceof SetupEmailActivity) {
                BaseActivity.start(activity, SetupCodeActivity.class);
                activity.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // MainActivity.startMainApp is used instead of the default back behaviour; the toolbar
        // navigation button below does the same.
        MainActivity.startMainApp(mActivity);
    }

    @Override
    public void onNavigationOnClickListener() {
        MainActivity.startMainApp(mActivity);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
