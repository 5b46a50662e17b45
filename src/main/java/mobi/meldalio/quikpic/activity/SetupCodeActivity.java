/*
 * Checks the access code emailed to the registered address before the user may set a new password.
 * initData sends a code when none is stored, and the resend link sends again. Both use one
 * listener that stamps the send time only on success. The login button compares the typed text
 * with the stored code; on a match it opens SetupPassActivity, sets the access-code flag and
 * updates the crypto state. The "not you" link, after confirmation, deletes ".QuickPic" folders on
 * storage paths. It then either requests SD-card permission or clears the email and code and
 * restarts the privacy flow. Back and navigation both go to the main app.
 */
package mobi.meldalio.quikpic.activity;

import android.content.DialogInterface;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.controller.Loader;
import mobi.meldalio.quikpic.encrypt.CryptoUtils;
import mobi.meldalio.quikpic.helper.SettingHelper;
import mobi.meldalio.quikpic.interfaces.ILoader;
import mobi.meldalio.quikpic.util.DialogUtils;
import mobi.meldalio.quikpic.util.FileUtils;
import mobi.meldalio.quikpic.util.MailGun;
import mobi.meldalio.quikpic.util.PermissionUtils;
import mobi.meldalio.quikpic.util.Pref;

public class SetupCodeActivity extends BaseActivity {
    public TextView mTvResend;
    public TextView mTvSum;
    public EditText mEvInput;
    public TextView mTvCode;
    public TextView mTvNotYou;
    public TextView mTvWelcomeBack;

    @Override
    public int getSystemViewColor() {
        return ContextCompat.getColor(this, R.color.colorMain);
    }

    /**
     * Shared by the first send and by resend. The time is stamped only when the mail succeeds, and
     * failures just dismiss the dialog and show an error toast.
     */
    public MailGun.OnSendMailListener mOnSendMailListener = new MailGun.OnSendMailListener() {
        @Override
        public void onSending() {
            DialogUtils.getInstance().showLoadingDialog(mActivity);
        }

        @Override
        public void onSuccess() {
            setTimeAccessCode();
            DialogUtils.getInstance().dismissDialog();
            DialogUtils.getInstance().showToast(mActivity, mActivity.getString(R.string.msg_email_sent_successfully), Toast.LENGTH_LONG);
        }

        @Override
        public void onFailed() {
            DialogUtils.getInstance().dismissDialog();
            DialogUtils.getInstance().showToast(mActivity, mActivity.getString(R.string.msg_error_sending_email), Toast.LENGTH_LONG);
        }
    };

    @Override
    public void initView() {
        String email = "<b>" + SettingHelper.getInstance().getEmail() + "</b>";
        // Limits input to 4 characters and upper case, since equals is used to compare it with the
        // stored code.
        mEvInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(4),
                new InputFilter.AllCaps()
        });
        mEvInput.requestFocus();
        String sum = getString(R.string.mgs_access_code, email);

        mTvSum.setText(Html.fromHtml(sum, Html.FROM_HTML_MODE_LEGACY));
        SpannableString resendString = new SpannableString(mActivity.getString(R.string.resend));
        // Underlining the whole text makes it look like a link.
        resendString.setSpan(new UnderlineSpan(), 0, resendString.length(), 0);
        mTvResend.setText(resendString);
        mTvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetupEmailActivity.sendCode(mActivity, SettingHelper.getInstance().getEmail(), mOnSendMailListener);
            }
        });

        SpannableString notYouString = new SpannableString(mActivity.getString(R.string.not_you));
        notYouString.setSpan(new UnderlineSpan(), 0, notYouString.length(), 0);
        mTvNotYou.setText(notYouString);

        mTvNotYou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.getInstance().showConfirmDialog(mActivity, getString(R.string.change_email) + "?",
                        getString(R.string.mgs_setup_new_email), getString(R.string.change_email),
                        true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // A loading dialog is shown in onLoadStart and dismissed in
                                // onLoadCompleted, which acts on the path that doLoad recorded.
                                Loader.getInstance().start(new ILoader() {
                                    // Path of the first ".QuickPic" folder, scanning from the last
                                    // storage path, that lies on an external SD card with no
                                    // granted URI permission. It stays null when there is none.
                                    private String requestPermissionPath;

                                    @Override
                                    public void onLoadStart() {
                                        DialogUtils.getInstance().showLoadingDialog(mActivity);
                                    }

                                    @Override
                                    public Object doLoad() {

                                        try {
                                            String[] paths = FileUtils.getExtSdCardPathsForActivity(mActivity);

                                            // Walks the paths from last to first and deletes each
                                            // folder it can. It stops at the first folder that
                                            // needs permission, so folders at lower indices are
                                            // left alone. With paths [internal, sd] and no
                                            // permission for sd, i = 1 records the sd folder and
                                            // the loop ends before internal is touched.
                                            for (int i = paths.length - 1; i >= 0; i--) {
                                                String path = paths[i];
                                                File folderPath = new File(path, ".QuickPic");
                                                if (PermissionUtils.getUriPermission(mActivity, folderPath) == null && FileUtils.isOnExtSdCard(mActivity, folderPath)) {
                                                    requestPermissionPath = folderPath.getPath();
                                                    break;
                                                } else {
                                                    FileUtils.deleteRecursive(mActivity, folderPath);
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Exceptions are only printed, and doLoad returns null
                                            // either way.
                                            e.printStackTrace();
                                        }

                                        return null;
                                    }

                                    @Override
                                    public void onLoadCompleted(Object result) {
                                        DialogUtils.getInstance().dismissDialog();
                                        // When permission is needed it is requested, and the email
                                        // and access code are left as they are.
                                        if (!TextUtils.isEmpty(requestPermissionPath)) {
                                            PermissionUtils.requestSdcardPermission(mActivity, requestPermissionPath);
                                        } else {
                                            // Otherwise the email and access code are cleared, so
                                            // the next visit starts over with no stored code.
                                            finish();
                                            PrivacyMainActivity.reStart(mActivity);
                                            SettingHelper.getInstance().setEmail(null);
                                            setAccessCode(null);
                                        }
                                    }
                                });
                            }
                        });
            }
        });
    }

    @Override
    public void initData() {
        // A code is sent only when none is stored, so reopening keeps an earlier code; the
        // welcome-back text appears only in that case.
        if (TextUtils.isEmpty(getAccessCode())) {
            SetupEmailActivity.sendCode(mActivity, SettingHelper.getInstance().getEmail(), mOnSendMailListener);
            mTvWelcomeBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static so other screens can read the same preference values; the default is null.
     */
    public static String getAccessCode() {
        return Pref.getInstance().getString("key_pref_access_code", null);
    }

    public static void setAccessCode(String code) {
        Pref.getInstance().setString("key_pref_access_code", code);
    }

    public static void setTimeAccessCode() {
        Pref.getInstance().setLong("key_pref_time_to_send_access_code", System.currentTimeMillis());
    }

    /**
     * 0 when no send has succeeded.
     */
    public static long getTimeAccessCode() {
        return Pref.getInstance().getLong("key_pref_time_to_send_access_code", 0);
    }

    public void onClickBtnLogin() {
        String input = mEvInput.getText().toString();
        // Empty input shakes the code label instead of checking.
        if (TextUtils.isEmpty(input)) {
            mTvCode.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
        } else {
            String code = getAccessCode();
            // A stored code of null never equals the typed string, so login fails until a code
            // exists. On a match, this screen closes, password setup opens, the access-code flag
            // is set and crypto state is saved.
            if (input.equals(code)) {
                finish();
                BaseActivity.start(mActivity, SetupPassActivity.class);
                Pref.getInstance().setBool("key_pref_is_access_code", true);
                CryptoUtils.getInstance().saveEmailToFile(false);
                CryptoUtils.getInstance().updatePass();
            } else {
                Toast.makeText(mActivity, getString(R.string.wrong_access_code), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves for the main app rather than the previous screen.
        MainActivity.startMainApp(mActivity);
    }

    @Override
    public void onNavigationOnClickListener() {
        MainActivity.startMainApp(mActivity);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_setup_code;
    }

}
