/*
 * Builds a numeric keypad in code and turns taps into either a PIN check or a two-entry PIN setup.
 * The host has to hand in the EditText, the divider and the listener before any tap or
 * setTextColor call, because those members are used without null checks. Each tap appends the
 * tapped button's current label; once the field reaches mPasswordLevel characters it is cleared
 * and the entry is handled. Outside setup the entry is hashed with Md5 and compared with
 * PasswordHelper's value. In setup, mFirstPass carries the first entry until the second one
 * arrives.
 */
package mobi.meldalio.quikpic.password;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.meldalio.quikpic.helper.SettingHelper;

/**
 * PIN pad of ten digit buttons in four rows (1-9, then 0). Each tap adds the digit to the
 * EditText; once the PIN has the set length it is checked, or in setup asked for twice and stored
 * through PasswordHelper.
 */
public class ClassicLockView extends LinearLayout implements View.OnClickListener {

    /**
     * True sends full entries down the setup path instead of comparing them with the stored
     * password.
     */
    public boolean mIsSetup;
    public OnPassListener mOnPassListener;
    public View mDivider;
    public EditText mEPass;
    /**
     * Number of digits that triggers handling; the default is 4.
     */
    public int mPasswordLevel = 4;
    /**
     * Null means the next full entry is the first one of setup; a mismatch sets it back to null,
     * so setup starts over.
     */
    public String mFirstPass;
    /**
     * Kept in creation order so setRandomKeyboard can hand the labels back by index.
     */
    public List<Button> mButtons = new ArrayList<>();

    public ClassicLockView(Context context) {
        this(context, null);
    }

    public ClassicLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < 10; i++) {
            // i % 3 == 0 opens a new row at i = 0, 3, 6 and 9, giving the rows 1-3, 4-6, 7-9 and a
            // last row that holds only one button.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            // The last row holds only 0, in the middle column.
            if (i == 9) {
                row.addView(new View(context), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
            // (i + 1) % 10 labels i = 0..8 as 1..9 and i = 9 as 0.
            button.setText(String.valueOf((i + 1) % 10));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            button.setOnClickListener(this);
            row.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mButtons.add(button);
        }
        // Right-hand spacer of the last row. Together with the left spacer added before the 0, it
        // gives that row three equal weights, like the others.
        row.addView(new View(context), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setIsSetup(boolean isSetup) {
        mIsSetup = isSetup;
    }

    public void setOnPassListener(OnPassListener onPassListener) {
        mOnPassListener = onPassListener;
    }

    public void setDivider(View divider) {
        mDivider = divider;
    }

    public void setEPass(EditText ePass) {
        mEPass = ePass;
    }

    public void setIvBackSpace(ImageView ivBackSpace) {
        ivBackSpace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int length = mEPass.length();
                // Removes only the last character; an empty field is left as it is.
                if (length > 0) {
                    mEPass.getText().delete(length - 1, length);
                }
            }
        });
    }

    public void setPasswordLevel(int passwordLevel) {
        mPasswordLevel = passwordLevel;
    }

    /**
     * Shuffles the digits over the buttons when the random keyboard setting is on.
     */
    public void setRandomKeyboard() {
        if (SettingHelper.getInstance().isRandomKeyboard()) {
            List<String> digits = new ArrayList<>();
            for (Button button : mButtons) {
                digits.add(button.getText().toString());
            }
            // Only the labels move; onClick reads the label of the tapped button, so a shuffled
            // pad still enters the digit it shows.
            Collections.shuffle(digits);
            for (int i = 0; i < mButtons.size(); i++) {
                mButtons.get(i).setText(digits.get(i));
            }
        }
    }

    /**
     * Colours the digits and the divider under the input.
     */
    public void setTextColor(int color) {
        for (Button button : mButtons) {
            button.setTextColor(color);
        }
        mDivider.setBackgroundColor(color);
    }

    @Override
    public void onClick(View v) {
        mEPass.append(((Button) v).getText());
        // Below the set length a tap only adds its digit; with level 4, the fourth tap triggers
        // the handling below.
        if (mEPass.length() < mPasswordLevel) {
            return;
        }
        String pass = mEPass.getText().toString();
        // Cleared before any listener call, so every attempt starts from an empty field.
        mEPass.setText("");
        if (!mIsSetup) {
            // Compares the Md5 hash of the entry with what PasswordHelper returns, not the digits
            // themselves.
            if (Md5.md5(pass).equals(PasswordHelper.getInstance().getPassword())) {
                mOnPassListener.onCorrectPass();
            } else {
                mOnPassListener.onWrongPass();
            }
        } else if (mFirstPass == null) {
            mFirstPass = pass;
            mOnPassListener.onReTypePass();
        } else if (mFirstPass.equals(pass)) {
            PasswordHelper.getInstance().setPassword(pass);
            mOnPassListener.onSetupSucces();
        } else {
            mFirstPass = null;
            mOnPassListener.onDonMatchPass();
        }
    }
}
