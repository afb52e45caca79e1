/*
 * Holds the rows and maps each position either to a data row, whose view type is the layout id to
 * inflate, or to the load-more footer drawn by LoadMoreView. Every data change calls
 * notifyDataSetChanged. LoadMoreView calls notifyLoadMoreChanged when its state changes and
 * requestLoadMore to run the listener.
 */
package com.lanlatra.basic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlatra.basic.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 列表适配器基类：持有数据列表；每行的类型默认是它的布局 id（getItemLayoutId）；
 * 设置了加载更多监听且列表不为空时，末尾多一行"加载更多"。
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private final List<T> items = new ArrayList<>();
    private final LoadMoreView loadMoreView = new LoadMoreView(this);
    private Function0<Unit> onLoadMoreListener;
    private Context context;

    /** 某一行的布局 */
    public int getItemLayoutId(int position) {
        // The returned id is also inflated as the layout, so a subclass must return a real layout
        // id for every data row.
        return 0;
    }

    /** 绑定一行数据 */
    public void onBindItem(@NonNull BaseViewHolder holder, int position, T item) {
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored as the list's context; onCreateViewHolder also refreshes it from the parent.
        context = recyclerView.getContext();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        // Example: 10 items with a listener set give 11 rows, position 10 being the footer; an
        // empty list shows no footer.
        return items.size() + (hasLoadMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadMorePosition(position)) return ItemViewType.LOAD_MORE.getType();
        return getItemLayoutId(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Non-footer view types are used directly as layout ids.
        int layoutId = viewType == ItemViewType.LOAD_MORE.getType() ? R.layout.item_load_more : viewType;
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (isLoadMorePosition(position)) {
            loadMoreView.bind(holder);
        } else {
            onBindItem(holder, position, items.get(position));
        }
    }

    /**
     * The live list: changing it directly sends no notification.
     */
    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        // The footer position has no item, so this throws there.
        return items.get(position);
    }

    /** 数据条数（不含"加载更多"行） */
    public int getDataCount() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** 替换全部数据 */
    public void setItems(@Nullable Collection<? extends T> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    /** 在末尾追加数据 */
    public void addAll(@Nullable Collection<? extends T> list) {
        if (list == null || list.isEmpty()) return;
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        // Removes only the first equal element and notifies only when one was removed.
        if (items.remove(item)) notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public LoadMoreView getLoadMoreView() {
        return loadMoreView;
    }

    /** 列表滑到底部时回调，用来请求下一页 */
    public void setOnLoadMoreListener(@Nullable Function0<Unit> listener) {
        this.onLoadMoreListener = listener;
        // Notified so the footer appears or disappears with the listener.
        notifyDataSetChanged();
    }

    private boolean hasLoadMore() {
        return onLoadMoreListener != null && !items.isEmpty();
    }

    private boolean isLoadMorePosition(int position) {
        return hasLoadMore() && position == items.size();
    }

    void notifyLoadMoreChanged() {
        // The footer sits right after the last data row, at index items.size().
        if (hasLoadMore()) notifyItemChanged(items.size());
    }

    void requestLoadMore() {
        if (onLoadMoreListener != null) onLoadMoreListener.invoke();
    }
}
