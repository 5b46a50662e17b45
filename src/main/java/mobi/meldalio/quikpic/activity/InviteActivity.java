/*
 * Screen where the user enters an email address to send an invitation. After layout, the input
 * takes focus and the soft keyboard opens. The bound invite button validates the address and
 * either calls InviteUtil or shakes the field. The keyboard is hidden on destroy. The TextWatcher
 * callbacks are empty, so typing has no side effects.
 */
package mobi.meldalio.quikpic.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.util.InviteUtil;
import mobi.meldalio.quikpic.util.Utils;

public class InviteActivity extends BaseActivity implements TextWatcher {

    public EditText mEInput;
    public TextView mTvSum;

    @Override
    public int getContentView() {
        return R.layout.activity_invite;
    }

    @Override
    public void initView() {
        // Only the presence of extra_unlock matters, not its value. It swaps the summary text.
        if (getIntent().hasExtra("extra_unlock")) {
            String text = getString(R.string.mgs_invite_3);
            mTvSum.setText(text);
        }
        mEInput.addTextChangedListener(this);
        // Posting delays the focus and keyboard request until the view is attached, so
        // showSoftInput has a window to attach to.
        mEInput.post(new Runnable() {
            @Override
            public void run() {
                mEInput.requestFocus();
                showKeyboard();

            }
        });
    }

    @Override
    public int getSystemViewColor() {
        return ContextCompat.getColor(this, R.color.colorMain);
    }

    public void onClickInvite() {
        String to = mEInput.getText().toString();
        // An invalid address sends nothing and only plays the shake animation as feedback.
        if (Utils.isValidEmail(to)) {
            InviteUtil.invite(mActivity, to);
        } else {
            mEInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        }
    }

    public final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEInput, InputMethodManager.SHOW_IMPLICIT);
    }

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEInput.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    @Override
    public void initData() {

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
