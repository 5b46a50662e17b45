/*
 * Base that reapplies setWindowInsets after inflation and on every configuration change;
 * subclasses that override initView call super to keep the first call.
 */
package mobi.meldalio.quikpic.fragment;

import android.content.res.Configuration;
import android.view.View;

public abstract class BaseWindowInsetFragment extends BaseFragment {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setWindowInsets();
    }

    @Override
    public void initView(View view) {
        setWindowInsets();
    }

    public abstract void setWindowInsets();

}
