/*
 * Base for the app's fragments: it inflates the layout a subclass names, binds its views, then
 * runs the subclass hooks in a fixed order.
 */
package mobi.meldalio.quikpic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

public abstract class BaseFragment extends Fragment {

    public AppCompatActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so it is null before then; the host must be an AppCompatActivity.
        mActivity = (AppCompatActivity) getActivity();
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentView(), container, false);
        // Binding first means annotated view fields are already set when initView and initData
        // run.
        ButterKnife.bind(this, view);
        initBundle(getArguments());
        initView(view);
        initData();
        return view;
    }

    public abstract int getContentView();

    public abstract void initView(View view);

    public abstract void initBundle(Bundle bundle);

    public abstract void initData();
}
