/*
 * Binds the search field: after the recycler-view base binding runs, the constructor finds the
 * required searchView EditText and stores it in the activity's mSearchView.
 */
package mobi.meldalio.quikpic.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;

public class AlbumPickerActivity_ViewBinding extends RecyclerViewActivity_ViewBinding {
  public AlbumPickerActivity target;

  public AlbumPickerActivity_ViewBinding(AlbumPickerActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchView'", EditText.class);
  }
}
