/*
 * Runs the parent binding, then sets the email input and summary text fields on InviteActivity and
 * wires R.id.btnInvite to onClickInvite. Every lookup is required and throws if its view is
 * missing or of the wrong type.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class InviteActivity_ViewBinding extends BaseActivity_ViewBinding {
    public InviteActivity target;

    public View btnInviteView;

    @UiThread
    public InviteActivity_ViewBinding(final InviteActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mEInput = Utils.findRequiredViewAsType(source, R.id.eTvInput, "field 'mEInput'", EditText.class);
        target.mTvSum = Utils.findRequiredViewAsType(source, R.id.tvSum, "field 'mTvSum'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.btnInvite, "method 'onClickInvite'");
        // The button view is kept in a field along with the target.
        btnInviteView = view;
        // Butter Knife's debouncing listener drops repeat clicks that arrive before the next
        // frame, so a quick double tap sends at most one invite.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickInvite();
            }
        });
    }
}
