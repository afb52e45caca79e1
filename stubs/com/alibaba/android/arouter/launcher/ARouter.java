/*
 * Stand-in for ARouter (arouter-api is not usable here: its route table is found by scanning dex
 * files). At init the route table is built from the manifest's activities that carry @Route; a
 * navigation passes every registered interceptor, then starts the activity (for a result where a
 * request code is given). A path with no route is reported as the real router does.
 */
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ARouter {
    private static final String TAG = "ARouter::";
    private static final ARouter instance = new ARouter();

    private final Map<String, Class<?>> routes = new ConcurrentHashMap<>();
    private final List<IInterceptor> interceptors = new CopyOnWriteArrayList<>();
    private Application application;

    private ARouter() {
    }

    public static ARouter getInstance() {
        return instance;
    }

    public static void init(Application application) {
        instance.application = application;
        instance.routes.clear();
        instance.interceptors.clear();
        try {
            ActivityInfo[] activities = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities != null) {
                for (ActivityInfo info : activities) {
                    Class<?> activityClass = Class.forName(info.name);
                    Route route = activityClass.getAnnotation(Route.class);
                    if (route != null) {
                        instance.routes.put(route.path(), activityClass);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("ARouter init failed", e);
        }
    }

    public void addInterceptor(IInterceptor interceptor) {
        interceptor.init(application);
        interceptors.add(interceptor);
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /** Runs the interceptors in order; the first that interrupts ends the navigation. */
    public void navigation(Context context, Postcard postcard, int requestCode, Fragment fragment) {
        proceed(0, context, postcard, requestCode, fragment);
    }

    /**
     * Interceptors run one after another on the calling thread here, and the activity starts on
     * that same thread, while ARouter runs its interceptors on its own executor with a timeout and
     * starts the activity on the main thread.
     */
    private void proceed(int index, Context context, Postcard postcard, int requestCode, Fragment fragment) {
        if (index < interceptors.size()) {
            interceptors.get(index).process(postcard, new InterceptorCallback() {
                @Override
                public void onContinue(Postcard next) {
                    proceed(index + 1, context, next, requestCode, fragment);
                }

                @Override
                public void onInterrupt(Throwable exception) {
                    Log.i(TAG, "Navigation interrupted: " + postcard.getPath());
                }
            });
            return;
        }
        Context current = context == null ? application : context;
        Class<?> target = routes.get(postcard.getPath());
        if (target == null) {
            Log.w(TAG, "There is no route match the path [" + postcard.getPath() + "]");
            // The toast shows for every unmatched path in this stub, while ARouter shows it only
            // when debug mode is turned on.
            Toast.makeText(current, "There's no route matched!\n Path = [" + postcard.getPath() + "]",
                    Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(current, target);
        intent.putExtras(postcard.getExtras());
        intent.addFlags(postcard.getFlags());
        if (!(current instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode, postcard.getOptionsBundle());
        } else if (requestCode >= 0 && current instanceof Activity) {
            ((Activity) current).startActivityForResult(intent, requestCode, postcard.getOptionsBundle());
        } else {
            current.startActivity(intent, postcard.getOptionsBundle());
        }
    }
}
