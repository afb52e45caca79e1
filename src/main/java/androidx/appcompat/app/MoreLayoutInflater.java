/*
 * Contract for an inflater that accepts extra interceptors, each of which receives a created view
 * with the attributes it was inflated from.
 */
package androidx.appcompat.app;

import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * 可以追加视图拦截的布局加载：AppCompat 创建的每个控件再交给拦截器处理（如换肤）。
 */
public interface MoreLayoutInflater {

    void addViewInterceptor(@NonNull ViewInterceptor interceptor);

    interface ViewInterceptor {
        void onViewCreated(@NonNull View view, @NonNull AttributeSet attrs);
    }
}
