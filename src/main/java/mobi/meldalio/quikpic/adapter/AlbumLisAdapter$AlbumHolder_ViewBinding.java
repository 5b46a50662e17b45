/*
 * Binds the views of an album list row to the public fields of AlbumLisAdapter.AlbumHolder, after
 * the base constructor binds the ones BaseAlbumHolder declares. The four required lookups throw
 * when the inflated layout lacks their id, so every row layout used with this holder has to
 * contain them.
 */
package mobi.meldalio.quikpic.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import mobi.meldalio.quikpic.R;
import mobi.meldalio.quikpic.adapter.holder.BaseAlbumHolder_ViewBinding;

public class AlbumLisAdapter$AlbumHolder_ViewBinding extends BaseAlbumHolder_ViewBinding {
  public AlbumLisAdapter.AlbumHolder target;

  @UiThread
  public AlbumLisAdapter$AlbumHolder_ViewBinding(AlbumLisAdapter.AlbumHolder target, View source) {
    super(target, source);

    this.target = target;

    target.tvAlbum = Utils.findRequiredViewAsType(source, R.id.tvAlbum, "field 'tvAlbum'", TextView.class);
    target.recyclerViewAlbum = Utils.findRequiredViewAsType(source, R.id.recyclerViewAlbum, "field 'recyclerViewAlbum'", RecyclerView.class);
    target.mViewSelected = Utils.findRequiredView(source, R.id.viewSelected, "field 'mViewSelected'");
    target.mViewTitle = Utils.findRequiredView(source, R.id.viewTitle, "field 'mViewTitle'");
    // The SD-card icon is looked up as optional, so a layout without it leaves ivSdcard null, and
    // bind checks for that before using it.
    target.ivSdcard = Utils.findOptionalViewAsType(source, R.id.ivSdcard, "field 'ivSdcard'", ImageView.class);
  }
}
