/*
 * Edit screens lay out under the system bars, then pad the root view so content clears them. A
 * one-shot insets listener pads the bottom in portrait, and the top, right and bottom in
 * landscape. It is installed in onCreate and again after each configuration change, with the new
 * orientation.
 */
package mobi.meldalio.quikpic.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.ss.bottomnavigation.BottomNavigation;

import mobi.meldalio.quikpic.R;

public abstract class BaseEditActivity extends BaseActivity {

    public BottomNavigation mBottomNavigationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowInsets(getResources().getConfiguration());
    }

    @Override
    public void initView() {
        mBottomNavigationView.setType(0);
    }

    @Override
    public void initWindow(Configuration configuration) {
        // Content is drawn behind the status and navigation bars, and the layout stays stable as
        // the bars appear and hide.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }

    @Override
    public boolean isNoLimit() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setWindowInsets(newConfig);
    }

    public final void setWindowInsets(final Configuration configuration) {
        // The layout must contain a view with id rootView.
        ViewGroup rootView = findViewById(R.id.rootView);
        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    rootView.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
                } else {
                    rootView.setPadding(0, insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                }
                // The listener removes itself after the first dispatch and consumes the insets so
                // children don't pad again; a new listener comes only from another call here.
                rootView.setOnApplyWindowInsetsListener(null);
                return insets.consumeSystemWindowInsets();
            }
        });
    }

}
