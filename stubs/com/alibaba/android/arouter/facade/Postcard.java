/*
 * Stand-in for ARouter's Postcard: a path with the extras, flags and options of one navigation.
 */
package com.alibaba.android.arouter.facade;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;

public final class Postcard {
    private final String path;
    private final Bundle extras = new Bundle();
    private int flags;
    private Bundle optionsBundle;

    public Postcard(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getFlags() {
        return flags;
    }

    public Bundle getOptionsBundle() {
        return optionsBundle;
    }

    public Postcard with(Bundle bundle) {
        if (bundle != null) {
            extras.putAll(bundle);
        }
        return this;
    }

    public Postcard withFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Postcard withInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public Postcard withBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    public Postcard withParcelable(String key, Parcelable value) {
        extras.putParcelable(key, value);
        return this;
    }

    public Postcard withOptionsCompat(ActivityOptionsCompat compat) {
        optionsBundle = compat == null ? null : compat.toBundle();
        return this;
    }

    public Object navigation() {
        return navigation(null);
    }

    /**
     * This stub returns null for every route and routes only activities, while ARouter's
     * navigation returns the fragment or provider instance for routes of those kinds.
     */
    public Object navigation(Context context) {
        ARouter.getInstance().navigation(context, this, -1, null);
        return null;
    }

    public void navigation(Activity activity, int requestCode) {
        ARouter.getInstance().navigation(activity, this, requestCode, null);
    }

    public void navigation(Fragment fragment, int requestCode) {
        ARouter.getInstance().navigation(fragment.requireContext(), this, requestCode, fragment);
    }
}
