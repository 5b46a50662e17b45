/*
 * Sets SetupPassActivity.mTvTitle from the layout so that initView can write the capitalised title
 * into it; the two lock buttons are looked up in initView instead.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class SetupPassActivity_ViewBinding extends BaseActivity_ViewBinding {
    public SetupPassActivity target;

    public SetupPassActivity_ViewBinding(SetupPassActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);
    }
}
