/*
 * Callback pair announcing that a background load began, and the untyped list it produced.
 */
package mobi.meldalio.quikpic.interfaces;

import java.util.ArrayList;

public interface IAdvancedLoader {
    void onLoadStart();

    void onLoadCompleted(ArrayList<?> items);
}
