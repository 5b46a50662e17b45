/*
 * Base for fragments closed by dragging. It sets the pull direction on its PullBackLayout from
 * isSupportPullUp and registers itself as the layout's callback. A completed pull finishes the
 * activity through supportFinishAfterTransition; the other callbacks and hooks do nothing.
 */
package mobi.meldalio.quikpic.fragment;

import android.os.Bundle;
import android.view.View;

import mobi.meldalio.quikpic.view.PullBackLayout;

public class PullBackFragment extends BaseFragment implements PullBackLayout.Callback {


    public PullBackLayout mPullBackLayout;

    @Override
    public void initView(View view) {
        // isSupportPullUp is called here, so a subclass that does not override it fails with
        // NullPointerException inside initView.
        mPullBackLayout.setPullUp(isSupportPullUp());
        mPullBackLayout.setCallback(this);
    }

    @Override
    public void onPullComplete() {
        mActivity.supportFinishAfterTransition();
    }

    @Override
    public void onPullStart() {

    }


    @Override
    public void onPull(float progress) {

    }

    @Override
    public void onPullCancel() {

    }

    @Override
    public int getContentView() {
        return 0;
    }

    @Override
    public void initBundle(Bundle bundle) {

    }

    @Override
    public void initData() {

    }

    // Subclasses are expected to override this
    public boolean isSupportPullUp() {
        throw new NullPointerException();
    }

}
