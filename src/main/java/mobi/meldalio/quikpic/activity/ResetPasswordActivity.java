/*
 * Lets the user prove ownership of the registered email with a short emailed code, then set up the
 * lock again. sendCode either keeps a code sent within the last 10 minutes or generates, stores
 * and emails a new one. The send time is stamped only after the mail succeeds. Reset compares the
 * typed text with the stored code and its time, then opens password setup. When setup returns OK,
 * the stored code is cleared and the screen closes. Code and time live in preferences behind
 * static accessors, so they survive the activity being recreated.
 */
package mobi.meldalio.quikpic.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.password.PasswordHelper;
import mobi.meldalio.quikpic.util.DialogUtils;
import mobi.meldalio.quikpic.util.MailGun;
import mobi.meldalio.quikpic.util.Pref;
import mobi.meldalio.quikpic.util.Utils;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    public TextView mTvResetPass;

    public TextView mTvEmail;
    public EditText mETvInput;
    public Button mBtnSendCode;
    public Button mBtnReset;

    @Override
    public int getSystemViewColor() {
        return ContextCompat.getColor(mActivity, R.color.colorMain);
    }

    @Override
    public void initData() {
        String textReset = Utils.capitalize(getString(R.string.reset_password));
        mTvResetPass.setText(textReset);
        mTvEmail.setText(getString(R.string.registered_email, SettingHelper.getInstance().getEmail()));
        mBtnSendCode = findViewById(R.id.btnSendCode);
        mBtnReset = findViewById(R.id.btnReset);
        mETvInput = findViewById(R.id.eTvInput);
        // Typed letters are forced to upper case. The comparison below uses equals, which is
        // case-sensitive.
        mETvInput.setFilters(new InputFilter[]{
                new InputFilter.AllCaps()
        });
        mETvInput.requestFocus();
        mBtnSendCode.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);
    }

    @Override
    public void initView() {
        mTvEmail = findViewById(R.id.tvEmail);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSendCode:
                sendCode();
                break;
            case R.id.btnReset:
                String input = mETvInput.getText().toString();
                // Null if no code was ever generated or it was cleared after a successful reset.
                String code = getResetCode();
                // Like a sent code, it is valid for 10 minutes, and only until a reset succeeds.
                if (!TextUtils.isEmpty(input) && !TextUtils.isEmpty(code) && input.equals(code)
                        && System.currentTimeMillis() - getTimeResetCode() <= 600000L) {
                    PasswordHelper.getInstance().setup(mActivity, SettingHelper.getInstance().getLockMode());
                }
                break;

        }
    }

    public final void sendCode() {
        // A code sent within the last 10 minutes is still valid
        if (!TextUtils.isEmpty(getResetCode()) && (System.currentTimeMillis() - getTimeResetCode() <= 600000L)) {
            DialogUtils.getInstance().showToast(mActivity, getString(R.string.msg_email_sent_successfully), Toast.LENGTH_LONG);
        } else {
            // The code is stored before the mail is sent, but the time is set only in onSuccess.
            // After a failed send the time stays old or 0, so now minus it exceeds 600000 ms and
            // the next tap generates a fresh code.
            String code = Utils.generateCode(4);
            setResetCode(code);
            new MailGun().sendResetCode(mActivity, SettingHelper.getInstance().getEmail(), code, new MailGun.OnSendMailListener() {
                @Override
                public void onSending() {
                    DialogUtils.getInstance().showLoadingDialog(mActivity);
                }

                @Override
                public void onSuccess() {
                    setTimeResetCode();
                    DialogUtils.getInstance().dismissDialog();
                    DialogUtils.getInstance().showToast(mActivity, getString(R.string.msg_email_sent_successfully), Toast.LENGTH_LONG);
                }

                @Override
                public void onFailed() {
                    DialogUtils.getInstance().dismissDialog();
                    DialogUtils.getInstance().showToast(mActivity, getString(R.string.msg_error_sending_email), Toast.LENGTH_LONG);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 106: result of the password setup screen
        if (requestCode == 106 && resultCode == RESULT_OK) {
            setResetCode(null);
            finish();
        }
    }

    /**
     * Static so other screens can read and write the same preference values without an instance.
     */
    public static void setTimeResetCode() {
        Pref.getInstance().setLong("key_pref_time_to_send_reset_code", System.currentTimeMillis());
    }

    /**
     * 0 when no send has succeeded, which makes any stored code count as older than 10 minutes.
     */
    public static long getTimeResetCode() {
        return Pref.getInstance().getLong("key_pref_time_to_send_reset_code", 0);
    }

    /**
     * Null default means no pending code.
     */
    public static String getResetCode() {
        return Pref.getInstance().getString("key_pref_reset_code", null);
    }

    public static void setResetCode(String code) {
        Pref.getInstance().setString("key_pref_reset_code", code);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_reset_password;
    }

    @Override
    public boolean isNeedPassScreen() {
        return false;
    }
}
