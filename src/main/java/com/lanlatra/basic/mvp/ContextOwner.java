package com.lanlatra.basic.mvp;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 视图端约定：宿主的 Context 与加载状态回调。
 */
public interface ContextOwner extends LoadView {

    @NonNull
    Context getContext();

    /**
     * 生命周期所属的对象，默认是自己
     */
    @NonNull
    default Object getLifecycleTarget() {
        return this;
    }
}
