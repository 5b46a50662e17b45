/*
 * Base screen that is dismissed by pulling: it forces transparent themes, slides in from the
 * bottom and, when the pull layout reports a finished pull, finishes with the shared-element
 * transition. Subclasses choose whether pulling up is allowed and supply the layout; the pull
 * callbacks other than completion do nothing here.
 */
package mobi.meldalio.quikpic.activity;

import android.os.Bundle;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.view.PullBackLayout;

public class PullBackActivity extends BaseActivity implements PullBackLayout.Callback {

    public PullBackLayout mPullBackLayout;

    @Override
    public void setMyTheme(int theme, int themeDark) {
        // The passed themes are ignored; the transparent pair is always used.
        super.setMyTheme(R.style.AppTheme_Transparent, R.style.AppTheme_Dark_Transparent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when views are inflated;
        // mPullBackLayout is read right after, so it must be bound during super.onCreate.
        setTheme(R.style.AppTheme_Dark_Transparent);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, 0);
        mPullBackLayout.setPullUp(isSupportPullUp());
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mPullBackLayout.setCallback(this);
    }

    @Override
    public void onPullStart() {

    }

    @Override
    public void onPull(float translate) {

    }

    @Override
    public void onPullCancel() {

    }

    @Override
    public void onPullComplete() {
        supportFinishAfterTransition();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the exit animation with a slide to the bottom; it runs after super.finish.
        overridePendingTransition(0, R.anim.slide_bottom);
    }

    public boolean isSupportPullUp() {
        return false;
    }

    @Override
    public int getContentView() {
        return 0;
    }
}
