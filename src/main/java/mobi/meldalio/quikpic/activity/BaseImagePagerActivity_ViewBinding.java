/*
 * Fills the pager activity's bottom navigation and view pager fields from R.id.bottomNavigation
 * and R.id.viewPager after the base binding runs. findRequiredViewAsType fails if either view is
 * missing or has another type.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import mobi.meldalio.quikpic.R;

public class BaseImagePagerActivity_ViewBinding extends BaseActivity_ViewBinding {
  public BaseImagePagerActivity target;

  public BaseImagePagerActivity_ViewBinding(BaseImagePagerActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mBottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottomNavigation, "field 'mBottomNavigationView'", BottomNavigationView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
  }
}
