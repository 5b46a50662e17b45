/*
 * Binds BaseEditActivity's bottom navigation view by id after the parent binding runs. A missing
 * view, or one of the wrong type, fails at bind time.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;

import butterknife.internal.Utils;

import com.ss.bottomnavigation.BottomNavigation;

import mobi.meldalio.quikpic.R;

public class BaseEditActivity_ViewBinding extends BaseActivity_ViewBinding {
    public BaseEditActivity target;

    public BaseEditActivity_ViewBinding(BaseEditActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mBottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'mBottomNavigationView'", BottomNavigation.class);
    }
}
