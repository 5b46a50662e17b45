/*
 * Copies views from an inflated layout into BaseActivity's public fields and clears them again.
 * The toolbar, title, app bar and banner container use a typed optional lookup that yields null
 * when the id is absent, while the three spacer views use a plain findViewById. unbind nulls every
 * field and works once only.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import mobi.meldalio.quikpic.R;

public class BaseActivity_ViewBinding implements Unbinder {
    public BaseActivity target;

    @UiThread
    public BaseActivity_ViewBinding(BaseActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mTvToolbar = Utils.findOptionalViewAsType(source, R.id.tvToolbar, "field 'mTvToolbar'", TextView.class);
        target.mStatusBar = source.findViewById(R.id.statusbar);
        target.mViewToolbar = source.findViewById(R.id.viewToolbar);
        target.mNavigationBar = source.findViewById(R.id.navigationbar);
        target.mAppBarLayout = Utils.findOptionalViewAsType(source, R.id.appBarLayout, "field 'mAppBarLayout'", AppBarLayout.class);
        target.mBannerContainer = Utils.findOptionalViewAsType(source, R.id.banner_container, "field 'mBannerContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        BaseActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mTvToolbar = null;
        target.mStatusBar = null;
        target.mViewToolbar = null;
        target.mNavigationBar = null;
        target.mAppBarLayout = null;
        target.mBannerContainer = null;
    }
}
