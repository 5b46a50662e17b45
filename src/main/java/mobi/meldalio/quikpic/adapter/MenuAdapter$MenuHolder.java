/*
 * Holds a menu row's title and icon views, filled by its view binding, and passes a null context
 * and view to its base.
 */
package mobi.meldalio.quikpic.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import mobi.meldalio.quikpic.adapter.holder.BaseHolder;

public class MenuAdapter$MenuHolder extends BaseHolder<Object>
{
    public TextView mTvTitle;

    public ImageView mIvIcon;

    protected MenuAdapter$MenuHolder() {
        super(null, null);
    }
}
