/*
 * Keeps one footer state for its adapter. A bind of the footer in IDLE, unless a bound
 * SwipeRefreshLayout is refreshing, marks it LOADING and asks for the next page; the public
 * methods then set IDLE, END or FAIL and rebind the footer. A FAIL footer retries on click.
 */
package com.lanlatra.basic.adapter;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanlatra.basic.R;

/**
 * 列表底部的"加载更多"行：显示到它时请求下一页；请求结束后按结果显示完成、没有更多或失败（点击重试）。
 */
public class LoadMoreView {
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_END = 2;
    private static final int STATE_FAIL = 3;

    private final BaseRecyclerViewAdapter<?> adapter;
    private int state = STATE_IDLE;
    private SwipeRefreshLayout refreshLayout;

    LoadMoreView(BaseRecyclerViewAdapter<?> adapter) {
        this.adapter = adapter;
    }

    /** 重新开始（下拉刷新后调用） */
    public void reset() {
        setState(STATE_IDLE);
    }

    /** 这一页加载完成，还可以继续加载 */
    public void loadMoreComplete() {
        setState(STATE_IDLE);
    }

    /** 没有更多数据了 */
    public void loadMoreEnd() {
        setState(STATE_END);
    }

    public void loadMoreFail() {
        setState(STATE_FAIL);
    }

    /** 下拉刷新进行时不触发加载更多 */
    public void bindSwipeRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    private void setState(int state) {
        this.state = state;
        // Rebinds the footer; while it is on screen, going back to IDLE starts the next request.
        adapter.notifyLoadMoreChanged();
    }

    void bind(BaseViewHolder holder) {
        View progress = holder.getView(R.id.pb_load_more);
        switch (state) {
            case STATE_END:
                progress.setVisibility(View.GONE);
                holder.setText(R.id.tv_load_more, holder.getContext().getString(R.string.load_more_end));
                holder.setOnClickListener(null);
                break;
            case STATE_FAIL:
                progress.setVisibility(View.GONE);
                holder.setText(R.id.tv_load_more, holder.getContext().getString(R.string.load_more_fail));
                holder.setOnClickListener(v -> {
                    // Set directly, without notifying, since the rebind just below shows the
                    // loading row and starts the request.
                    state = STATE_IDLE;
                    bind(holder);
                });
                break;
            default:
                progress.setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_load_more, holder.getContext().getString(R.string.load_more_loading));
                holder.setOnClickListener(null);
                // LOADING also lands here, showing progress without asking again; a refresh in
                // progress leaves the state IDLE, so a later bind can ask.
                if (state == STATE_IDLE && (refreshLayout == null || !refreshLayout.isRefreshing())) {
                    state = STATE_LOADING;
                    // Posting runs the listener after the current bind, so a listener that changes
                    // the adapter does not do so while the list is binding.
                    holder.itemView.post(adapter::requestLoadMore);
                }
                break;
        }
    }
}
