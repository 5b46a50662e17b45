/*
 * Calls onHide or onShow once the list has scrolled more than 20 pixels in the direction that
 * would change the controls' state; subclasses decide what hiding and showing do.
 */
package mobi.meldalio.quikpic.Resource;

import androidx.recyclerview.widget.RecyclerView;

public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    public int scrolledDistance = 0;
    public boolean controlsVisible = true;

    public HidingScrollListener() {
        super();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The threshold is checked before this event's dy is added, so the switch lags one event:
        // while visible, dy 15 then 10 brings the total to 25, and the next onScrolled call hides
        // and resets it to 0.
        if (scrolledDistance > 20 && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (scrolledDistance < -20 && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
