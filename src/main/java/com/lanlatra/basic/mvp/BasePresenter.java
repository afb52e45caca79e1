package com.lanlatra.basic.mvp;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Presenter 基类：M 是数据层，V 是绑定的宿主（Activity、Fragment 或 Dialog）。
 * 由 lazyPresenter 用宿主的 Context 创建并绑定宿主，宿主销毁后 isViewAttached 为 false。
 */
public abstract class BasePresenter<M, V> {

    private final Context context;
    private M model;
    private V view;
    private boolean viewAttached;

    public BasePresenter(@NonNull Context context) {
        this.context = context;
    }

    /**
     * 创建数据层，第一次取 model 时调用
     */
    @NonNull
    protected abstract M createModel();

    @NonNull
    public Context getContext() {
        return context;
    }

    public M getModel() {
        if (model == null) {
            model = createModel();
        }
        return model;
    }

    /**
     * 宿主销毁后仍返回原来的宿主，迟到的回调不会空指针
     */
    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return viewAttached;
    }

    @SuppressWarnings("unchecked")
    void attachView(Object host) {
        view = (V) host;
        viewAttached = true;
    }

    void detachView() {
        viewAttached = false;
    }

    /**
     * 出错时交给视图的 onLoadError
     */
    protected void onError(Throwable e) {
        if (viewAttached && view instanceof LoadView) {
            ((LoadView) view).onLoadError(e, null);
        }
    }
}
