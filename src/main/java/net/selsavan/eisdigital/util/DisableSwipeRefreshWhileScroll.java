package net.selsavan.eisdigital.util;

import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Touch listener for a scrolling child (a horizontal row or list) inside a SwipeRefreshLayout.
 * While a finger is down on the child the layout is disabled, so a drag there scrolls the child
 * and never starts a refresh; lifting or cancelling the touch enables it again. The event is not
 * consumed, so the child still scrolls.
 */
public class DisableSwipeRefreshWhileScroll implements View.OnTouchListener {

    private final SwipeRefreshLayout swipeRefreshLayout;

    public DisableSwipeRefreshWhileScroll(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (swipeRefreshLayout != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    swipeRefreshLayout.setEnabled(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    swipeRefreshLayout.setEnabled(true);
                    break;
            }
        }
        return false;
    }
}
