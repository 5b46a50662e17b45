/*
 * Base for settings screens. onCreate loads the preference XML the subclass names and calls
 * initView and initData, all before the view exists; onViewCreated then styles the list's
 * dividers.
 */
package mobi.meldalio.quikpic.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import mobi.meldalio.quikpic.R;

public abstract class BasePreferenceFragment extends PreferenceFragment {

    public Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        setHasOptionsMenu(true);
        addPreferencesFromResource(getContentView());
        initView();
        initData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // PreferenceFragment's standard layout shows the preferences in a ListView with id
        // android.R.id.list.
        ListView listView = view.findViewById(android.R.id.list);
        // The divider height comes from a dimension resource, converted to whole pixels.
        listView.setDividerHeight(mActivity.getResources().getDimensionPixelSize(R.dimen.divider_small));
        listView.setDivider(ContextCompat.getDrawable(mActivity, R.drawable.divider));
    }

    public abstract int getContentView();

    public abstract void initView();

    public abstract void initData();
}
