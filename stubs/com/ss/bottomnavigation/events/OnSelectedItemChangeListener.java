// Stand-in for the com.ss bottomnavigation library, which no registry serves: told the view id
// of the newly selected item.
package com.ss.bottomnavigation.events;

public interface OnSelectedItemChangeListener {

    void onSelectedItemChanged(int id);
}
