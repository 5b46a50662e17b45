/*
 * Base for screens whose whole body is one fragment: it inflates a layout with a content
 * container, puts the subclass fragment there in initView, follows the saved theme and keeps
 * window content inside the system bars.
 */
package mobi.meldalio.quikpic.activity;

import android.app.Fragment;

import mobi.meldalio.quikpic.R;

public abstract class BaseContentActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.base_content_acitivty;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // replace drops any fragment already in the container.
        getFragmentManager().beginTransaction().replace(R.id.content, getFragment()).commit();
    }

    abstract public Fragment getFragment();

    @Override
    public boolean isTheme() {
        return true;
    }

    @Override
    public boolean isNoLimit() {
        return false;
    }
}
