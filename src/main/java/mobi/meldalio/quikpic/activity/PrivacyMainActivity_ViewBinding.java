/*
 * Butter Knife binding for the privacy grid: after the parent binding runs, it looks up the
 * tempMenu view, which must exist in the layout, and stores it as the sort popup anchor.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;

import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class PrivacyMainActivity_ViewBinding extends RecyclerViewActivity_ViewBinding {

    public PrivacyMainActivity target;

    public PrivacyMainActivity_ViewBinding(PrivacyMainActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mTempMenu = Utils.findRequiredView(source, R.id.tempMenu, "field 'mTempMenu'");
    }
}
