/*
 * Shows the app's dialogs and toasts through one shared instance that keeps the last dialog and
 * its views. Each show method stores its dialog in mAlertDialog, replacing the previous reference.
 * dismissDialog closes whatever is stored there and clears both listeners and the busy flag. The
 * progress dialog caches its bar and text views so updateProgress and the setTv methods can write
 * to them later; these calls do nothing until a progress dialog has been shown. The edit dialogs
 * store the EditText, and possibly a storage list and spinner, which getInput and getStorage read
 * back after the user answers.
 */
package mobi.meldalio.quikpic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.adapter.StorageAdapter;
import mobi.meldalio.quikpic.model.Storage;

public class DialogUtils {
    public static DialogUtils sIntance;
    public AlertDialog mAlertDialog;
    public EditText mEditText;
    /**
     * showProgressBarDialog reads this listener when it builds the dialog. It must therefore be
     * set before that call to get a Stop button.
     */
    public DialogInterface.OnClickListener mConfirmListener;
    public DialogInterface.OnClickListener mCancelListener;
    public AppCompatSpinner mAppCompatSpinner;
    public ArrayList<Storage> mStorages;
    /**
     * Set to true when the progress dialog is shown and back to false by dismissDialog.
     */
    public boolean mIsDoing = false;

    public ProgressBar mProgressBar;
    public TextView mTvNumber, mTvPercent, mTvMessage;

    public DialogInterface.OnClickListener getConfirmListener() {
        return mConfirmListener;
    }

    public void setConfirmListener(DialogInterface.OnClickListener confirmListener) {
        mConfirmListener = confirmListener;
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        mCancelListener = cancelListener;
    }

    public static DialogUtils getInstance() {
        if (sIntance == null)
            sIntance = new DialogUtils();

        return sIntance;
    }

    public void dismissDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing())
            mAlertDialog.dismiss();
        // The reference, listeners and flag are reset even when the dialog was already closed. A
        // later progress dialog therefore starts with no leftover Stop listener.
        mAlertDialog = null;
        setConfirmListener(null);
        setCancelListener(null);
        setDoing(false);
    }

    public void showLoadingDialog(Activity activity, String message, boolean isShowStop, DialogInterface.OnClickListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
        TextView tv = view.findViewById(R.id.tvMessage);
        tv.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setCancelable(false);
        int dimension = activity.getResources().getDimensionPixelSize(R.dimen.default_padding_large);
        // The Stop button is added only on request, and the view's bottom padding is dropped when
        // it is there. Without the button all four sides keep the large padding.
        if (isShowStop) {
            builder.setPositiveButton(R.string.stop, listener);
            view.setPaddingRelative(dimension, dimension, dimension, 0);
        } else {
            view.setPaddingRelative(dimension, dimension, dimension, dimension);
        }

        mAlertDialog = builder.show();
    }

    public void showLoadingDialog(Activity activity, String message) {
        showLoadingDialog(activity, message, false, null);
    }

    public void showLoadingDialog(Activity activity) {
        showLoadingDialog(activity, activity.getString(R.string.please_wait), false, null);
    }

    public void showProgressBarDialog(Activity activity, String message) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_progressbar, null);
        mProgressBar = view.findViewById(R.id.progressBar);
        mTvNumber = view.findViewById(R.id.tvNumber);
        mTvPercent = view.findViewById(R.id.tvPercent);
        mTvMessage = view.findViewById(R.id.tvMessage);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(message);
        builder.setView(view);
        builder.setCancelable(false);
        // The Stop button appears only if setConfirmListener was called earlier with a non-null
        // listener.
        if (getConfirmListener() != null) {
            builder.setPositiveButton(R.string.stop, getConfirmListener());
        }
        mAlertDialog = builder.show();
        // Marks work in progress, so callers can check isDoing until dismissDialog clears it.
        setDoing(true);
    }

    public void updateProgress(int value) {
        if (mProgressBar != null) {
            // Animated progress is used from API 24 (N) up; older versions jump straight to the
            // value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                mProgressBar.setProgress(value, true);
            else
                mProgressBar.setProgress(value);
        }
    }

    public void setTvNumber(String s) {
        if (mTvNumber != null) {
            mTvNumber.setText(s);
        }
    }

    public void setTvPercent(String s) {
        if (mTvPercent != null) {
            mTvPercent.setText(s);
        }
    }

    public void setTvMessage(String message) {
        if (mTvMessage != null) {
            // The message view is made visible only when text is first set.
            mTvMessage.setVisibility(View.VISIBLE);
            mTvMessage.setText(message);
        }
    }

    public void showConfirmDialog(Activity activity, String title, String message, String ok, boolean isBlueButton, DialogInterface.OnClickListener listener) {
        // Passing an empty cancel makes the full overload add the platform's Cancel label.
        showConfirmDialog(activity, title, message, "", ok, isBlueButton, listener);
    }

    public void showConfirmDialog(Activity activity, String title, String message, String cancel, String ok, boolean isBlueButton, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (isBlueButton) {
            // With isBlueButton both the title and the OK label are coloured; otherwise only the
            // label is. Both strings are placed into HTML unescaped, so any markup in them is
            // interpreted.
            builder.setTitle(Html.fromHtml("<font color='#fe5133'>" + title + "</font>"));
            builder.setPositiveButton(Html.fromHtml("<font color='#fe5133'>" + ok + "</font>"), listener);
        } else {
            builder.setTitle(title);
            builder.setPositiveButton(Html.fromHtml("<font color='#f4d681'>" + ok + "</font>"), listener);
        }
        builder.setCancelable(false);
        builder.setMessage(message);
        // A null cancel adds no negative button, an empty one uses the platform Cancel string, and
        // any other value is used as given. The negative button always calls dismissDialog, which
        // also clears the listeners.
        if (cancel != null) {
            builder.setNegativeButton(TextUtils.isEmpty(cancel) ? activity.getString(android.R.string.cancel) : cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog();
                }
            });
        }
        mAlertDialog = builder.show();
    }

    public void showConfirmDialog(Activity activity, String title, String message, String ok, DialogInterface.OnClickListener listener) {
        showConfirmDialog(activity, title, message, ok, false, listener);
    }

    /**
     * Shows an input dialog with text pre-filled; getInput reads from the EditText of the last
     * dialog shown.
     */
    public void showEditextDialog(Activity activity, String title, String text, String ok, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setPositiveButton(Html.fromHtml("<font color='#f4d681'>" + ok + "</font>"), listener);
        builder.setCancelable(false);

        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_editext, null);
        mEditText = v.findViewById(R.id.eTvInput);

        mEditText.setText(text);
        mEditText.requestFocus();
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.setView(v);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog();
            }
        });
        // Places the cursor after the pre-filled text.
        mEditText.setSelection(mEditText.getText().length());
        // create is used instead of show so the window exists when the soft input mode is set. The
        // keyboard then opens together with the dialog.
        mAlertDialog = builder.create();
        mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mAlertDialog.show();
    }

    public void showEditextDialog(Activity activity, String title, String ok, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setPositiveButton(Html.fromHtml("<font color='#f4d681'>" + ok + "</font>"), listener);
        builder.setCancelable(false);

        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_editext, null);
        // The spinner is shown only when more than one storage path exists. The first path is
        // labelled internal storage and each later path SD card.
        String[] paths = FileUtils.getExtSdCardPathsForActivity(activity);
        if (paths.length > 1) {
            mStorages = new ArrayList<>();
            int size = paths.length;
            for (int i = 0; i < size; i++) {
                Storage storage = new Storage();
                if (i == 0) {
                    storage.setTitle(activity.getString(R.string.internal_storage));
                } else {
                    storage.setTitle(activity.getString(R.string.sdcard));
                }
                storage.setPath(paths[i]);
                mStorages.add(storage);
            }

            // This spinner and mStorages stay stored after the dialog closes, and getStorage reads
            // them later.
            mAppCompatSpinner = v.findViewById(R.id.spinner);
            mAppCompatSpinner.setVisibility(View.VISIBLE);
            StorageAdapter storageAdapter = new StorageAdapter(activity, mStorages);
            mAppCompatSpinner.setAdapter(storageAdapter);
        }

        mEditText = v.findViewById(R.id.eTvInput);
        mEditText.requestFocus();
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.setView(v);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog();
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mAlertDialog.show();
    }

    public String getInput() {
        // An edit dialog must have been shown first; this reads the EditText of the most recent
        // one.
        return mEditText.getText().toString();
    }

    public Storage getStorage() {
        // Returns null when no storage list has been built. Otherwise it returns the entry at the
        // spinner's selected position, which follows the same order as the paths.
        return mStorages == null ? null : mStorages.get(mAppCompatSpinner.getSelectedItemPosition());
    }

    public void showToast(Activity activity, String message, int duration) {
        Toast toast = new Toast(activity);
        toast.setDuration(duration);
        // Anchored to the bottom and stretched to the full width, so the margin below sets the
        // side inset.
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        // The margin is a share of the screen's width: the large padding over that width.
        toast.setMargin((float) activity.getResources().getDimensionPixelSize(R.dimen.default_padding_large) / activity.getResources().getDisplayMetrics().widthPixels, 0);

        View view = activity.getLayoutInflater().inflate(R.layout.toast_message, null);

        TextView tvToast = view.findViewById(R.id.tvToast);
        tvToast.setText(message);

        toast.setView(view);
        toast.show();
    }

    public boolean isDoing() {
        return mIsDoing;
    }

    public void setDoing(boolean doing) {
        mIsDoing = doing;
    }

    public void showToastStorageFull(Activity activity) {
        // Fills the storage-full message with the internal storage label and shows it as a long
        // toast.
        String message = activity.getString(R.string.mgs_storage_full, activity.getString(R.string.internal_storage));
        showToast(activity, message, Toast.LENGTH_LONG);
    }

    public void dialogThankYou(Activity activity) {
        dialogThankYou(activity, null);
    }

    public void dialogThankYou(Activity activity, String message) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_thank_you, null);
        // A null or empty message keeps the text defined in the layout.
        if (!TextUtils.isEmpty(message)) {
            TextView tvGotPremium = view.findViewById(R.id.tvGotPremium);
            tvGotPremium.setText(message);
        }
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 0);
        // Uses the same width-relative margin as showToast. For example, a 48 px padding on a 1080
        // px wide screen gives 48 / 1080 ≈ 0.044.
        toast.setMargin((float) activity.getResources().getDimensionPixelSize(R.dimen.default_padding_large) / activity.getResources().getDisplayMetrics().widthPixels, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }
}
