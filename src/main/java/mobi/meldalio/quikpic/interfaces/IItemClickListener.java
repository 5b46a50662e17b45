/*
 * Callback for a tap and a long-press on an item, given its view and position.
 */
package mobi.meldalio.quikpic.interfaces;

import android.view.View;

public interface IItemClickListener {
    void onItemClick(View v, int position);
    void onLongItemClick(View v, int position);

}
