package com.androidkun.callback;

/** Stand-in for the PullToRefreshRecyclerView library's callback: a pull at the top, or the end reached. */
public interface PullToRefreshListener {
    void onRefresh();

    void onLoadMore();
}
