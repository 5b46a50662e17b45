/*
 * Butter Knife binding for RecyclerViewActivity. The list and action toolbar are fetched as
 * required views, so a layout without them fails here. The empty view uses plain findViewById and
 * may stay null.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class RecyclerViewActivity_ViewBinding extends BaseActivity_ViewBinding {
  public RecyclerViewActivity target;

  public RecyclerViewActivity_ViewBinding(RecyclerViewActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mActionToolbar = Utils.findRequiredViewAsType(source, R.id.actionToolbar, "field 'mActionToolbar'", Toolbar.class);
    // The empty view is optional in some layouts
    target.mViewEmpty = source.findViewById(R.id.viewEmpty);
  }
}
