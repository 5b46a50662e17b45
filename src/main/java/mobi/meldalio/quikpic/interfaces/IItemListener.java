/*
 * Callback that receives a finished list of Item models in one call.
 */
package mobi.meldalio.quikpic.interfaces;

import java.util.ArrayList;

import mobi.meldalio.quikpic.model.Item;

public interface IItemListener {
    void onResultItems(ArrayList<Item> items);
}
