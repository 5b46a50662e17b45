/*
 * Sets mBottomNavigationView on the target after the base binding has set the inherited views.
 * findRequiredViewAsType throws if the layout lacks bottomNavigation or it is another type.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import mobi.meldalio.quikpic.R;

public class PrivacyImagePagerActivity_ViewBinding extends BaseImagePagerActivity_ViewBinding {
    public PrivacyImagePagerActivity target;

    @UiThread
    public PrivacyImagePagerActivity_ViewBinding(PrivacyImagePagerActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mBottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottomNavigation, "field 'mBottomNavigationView'", BottomNavigationView.class);
    }
}
