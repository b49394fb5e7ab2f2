/*
 * Drives a load-more footer that lives in the hosting Activity's layout: a container, a progress
 * bar, a button-and-message area, the load-more button and a range label. The constructor needs
 * the Context to be an Activity whose content view already holds these ids, and it starts with the
 * footer hidden. Callers show progress while a page loads, then call setFooterMsgLimit or
 * setFooterEmptyLimit. Those methods update the label and decide whether another page may exist by
 * checking if the shown count is a whole multiple of the page size.
 */
package net.selsavan.eisdigital.recycler.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;

import net.selsavan.eisdigital.R;

public class LoadMoreOptions implements Serializable {
    Context context;
    int count = 0;
    View eis_loadMoreLayout;
    ProgressBar eis_loadMoreProgressBar;
    View eis_loadMoreBtnMsgLayout;
    Button eis_btnLoadMore;
    TextView eis_tvOutOfTotalMsg;

    public LoadMoreOptions(Context context) {
        this.context = context;
        // A non-Activity context throws ClassCastException here, and findViewById returns null for
        // any id not in the current layout.
        eis_loadMoreLayout = ((Activity) context).findViewById(R.id.eis_loadMoreLayout);
        eis_loadMoreProgressBar = ((Activity) context).findViewById(R.id.eis_loadMoreProgressBar);
        eis_loadMoreBtnMsgLayout = ((Activity) context).findViewById(R.id.eis_loadMoreBtnMsgLayout);
        eis_btnLoadMore = ((Activity) context).findViewById(R.id.eis_btnLoadMore);
        eis_tvOutOfTotalMsg = ((Activity) context).findViewById(R.id.eis_tvOutOfTotalMsg);
        // Only a VISIBLE container is hidden, so one declared INVISIBLE stays as it is.
        hideLoadMoreLayout();
    }

    /**
     * The progress bar and the button area are shown one at a time, never both.
     */
    public void showLoadMoreProgress(boolean status) {
        if (status) {
            eis_loadMoreProgressBar.setVisibility(View.VISIBLE);
            eis_loadMoreBtnMsgLayout.setVisibility(View.GONE);
        } else {
            eis_loadMoreProgressBar.setVisibility(View.GONE);
            eis_loadMoreBtnMsgLayout.setVisibility(View.VISIBLE);
        }
    }

    @Deprecated
    public void showLoadMoreLayout(boolean status) {
        if (status) {
            if (eis_loadMoreLayout.getVisibility() == View.GONE) {
                eis_loadMoreLayout.setVisibility(View.VISIBLE);
                eis_loadMoreBtnMsgLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (eis_loadMoreLayout.getVisibility() == View.VISIBLE) {
                eis_loadMoreLayout.setVisibility(View.GONE);
                eis_loadMoreBtnMsgLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shows the container and button area only when the container is GONE; an INVISIBLE container
     * is left unchanged.
     */
    public void showLoadMoreLayout(boolean status, int total, RecyclerView recyclerView) {
        if (status) {
            if (eis_loadMoreLayout.getVisibility() == View.GONE) {
                eis_loadMoreLayout.setVisibility(View.VISIBLE);
                eis_loadMoreBtnMsgLayout.setVisibility(View.VISIBLE);
            }
        } else {
            hideLoadMoreLayout();
        }
    }

    public void hideLoadMoreLayout() {
        if (eis_loadMoreLayout.getVisibility() == View.VISIBLE) {
            eis_loadMoreLayout.setVisibility(View.GONE);
            eis_loadMoreBtnMsgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The label reads "1-N" when total is 0, or "1-N of T" otherwise. With a limit of 20, 40 shown
     * offers more and 35 does not; 0 shown also offers more, and a limit of 0 throws
     * ArithmeticException. The return value matches the button's visibility.
     */
    public boolean setFooterMsgLimit(final int limit, final int totalShowing, final int total) {
        boolean showLoadMore = false;
        showLoadMoreProgress(false);
        StringBuilder eisStringBuilder = new StringBuilder();
        if (total == 0) {
            eisStringBuilder.append("1-").append(totalShowing);
        } else {
            eisStringBuilder.append("1-").append(totalShowing).append(" of ").append(total);
        }
        this.eis_tvOutOfTotalMsg.setText(eisStringBuilder.toString());
        if (totalShowing % limit == 0) {// if mod is 0
            showLoadMore = true;
        }
        enableBtnLoadMore(showLoadMore);
        return showLoadMore;
    }

    /**
     * Makes the same page-size decision as setFooterMsgLimit but clears the label.
     */
    public boolean setFooterEmptyLimit(final int limit, final int totalShowing, final int total) {
        boolean showLoadMore = false;
        showLoadMoreProgress(false);
        this.eis_tvOutOfTotalMsg.setText("");
        if (totalShowing % limit == 0) {// if mod is 0
            showLoadMore = true;
        }
        enableBtnLoadMore(showLoadMore);
        return showLoadMore;
    }

    /**
     * Targets the first item of the last page. With a limit of 20, 45 shown gives n 5 and index
     * 40, while 40 shown gives n 0, then 20, and index 20. A negative result clamps to 0.
     */
    public void setScrollToPosition(int limit, int totalShowing, final RecyclerView recyclerView) {
        int n = totalShowing % limit;
        n = n != 0 ? n : limit;
        int index = totalShowing - n;
        index = index >= 0 ? index : 0;
        setScrollToPosition(recyclerView, index);
    }

    public void setScrollToPosition(final RecyclerView recyclerView, final int position) {
        // The no-argument Handler binds to the calling thread's looper, and the 50 ms delay lets
        // newly added rows be laid out before scrolling.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(position);
            }
        }, 50);
    }

    public void enableBtnLoadMore(boolean b) {
        // INVISIBLE, unlike GONE, keeps the button's space, so the footer's size stays the same.
        eis_btnLoadMore.setVisibility((b ? View.VISIBLE : View.INVISIBLE));
    }
}
