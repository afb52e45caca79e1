/*
 * Extends the AppCompat delegate so that each non-null view it creates during inflation goes, with
 * its attributes, to every registered interceptor in the order they were added. createView runs
 * the superclass inflation first, so interceptors see the AppCompat replacement view. Interceptors
 * added through addViewInterceptor are never removed.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * AppCompatDelegateImpl 只在本包可见，所以放在这里；创建控件后依次交给追加的拦截器。
 */
public class AppCompatDelegateImplExt extends AppCompatDelegateImpl implements MoreLayoutInflater {

    private final List<ViewInterceptor> interceptors = new ArrayList<>();

    public AppCompatDelegateImplExt(Activity activity, AppCompatCallback callback) {
        super(activity, callback);
    }

    @Override
    public void addViewInterceptor(@NonNull ViewInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    @Override
    public View createView(View parent, String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        View view = super.createView(parent, name, context, attrs);
        // AppCompat 不替换的控件（返回 null）由 LayoutInflater 自己创建，不经过拦截器
        if (view != null) {
            for (ViewInterceptor interceptor : interceptors) {
                interceptor.onViewCreated(view, attrs);
            }
        }
        return view;
    }
}
