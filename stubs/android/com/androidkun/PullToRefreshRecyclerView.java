package com.androidkun;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.androidkun.callback.PullToRefreshListener;

/**
 * Stand-in for the PullToRefreshRecyclerView library: a RecyclerView that asks for a refresh when
 * pulled down past 100px at the top, and for more when scrolled to its last item.
 */
public class PullToRefreshRecyclerView extends RecyclerView {
    private static final float PULL_DISTANCE = 100f;

    private PullToRefreshListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    /** Y where a pull at the top began, or -1. */
    private float pullStartY = -1;

    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE && atLastItem()) loadMore();
            }
        });
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    /** No header is drawn, so there is no time to show. */
    public void displayLastRefreshTime(boolean display) {
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshComplete() {
        refreshing = false;
    }

    public void setLoadMoreComplete() {
        loadingMore = false;
    }

    /** What a pull at the top does: onRefresh() if enabled and not already refreshing. */
    public void refresh() {
        if (pullRefreshEnabled && !refreshing && listener != null) {
            refreshing = true;
            listener.onRefresh();
        }
    }

    /** What reaching the last item does: onLoadMore() if enabled and not already loading. */
    public void loadMore() {
        if (loadingMoreEnabled && !loadingMore && listener != null) {
            loadingMore = true;
            listener.onLoadMore();
        }
    }

    private boolean atLastItem() {
        Adapter<?> adapter = getAdapter();
        LayoutManager lm = getLayoutManager();
        if (adapter == null || lm == null || adapter.getItemCount() == 0) {
            return false;
        }
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition() == adapter.getItemCount() - 1;
        }
        return !canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = canScrollVertically(-1) ? -1 : ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullStartY < 0 && !canScrollVertically(-1)) {
                    pullStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pullStartY >= 0 && ev.getY() - pullStartY > PULL_DISTANCE && !canScrollVertically(-1)) {
                    refresh();
                }
                pullStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                pullStartY = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
