/*
 * A FrameLayout that holds ad views and keeps, for each Activity, one shared list of the
 * containers of that Activity that are currently attached to a window. The Activity is resolved
 * from the context during construction. Containers join the list on attach and leave it on detach.
 * addAdView skips adding while adsDisabled is set.
 */
package com.lanlatra.advlib.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import java.util.ArrayList
import java.util.WeakHashMap
import com.lanlatra.basic.util.ActivityUtils

open class AdContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        /**
         * Maps each Activity, as a weak key, to the one list shared by every container created in
         * it.
         */
        private val containersByActivity = WeakHashMap<Activity, MutableList<AdContainer?>>()
    }

    private val activity: Activity
    /**
     * 当前 [Activity] 下的所有 [AdContainer]
     */
    private val containers: MutableList<AdContainer?>
    /**
     * 广告是否被禁用
     */
    private var adsDisabled = false

    init {
        activity = ActivityUtils.getActivityByContext(context, Activity::class.java)
        // The first container built in an Activity creates and stores the list; later containers
        // reuse it through this map.
        val activityContainers = containersByActivity[activity]
        if (activityContainers == null) {
            containers = ArrayList()
            containersByActivity[activity] = containers
        } else {
            containers = activityContainers
        }
    }

    fun addAdView(view: View, index: Int) {
        if (adsDisabled) {
            return
        }
        addView(view, index)
    }

    fun setAdView(view: View) {
        // An index of -1 makes addView append the view after any existing children.
        addAdView(view, -1)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Membership follows window attachment, not construction: a container that was built but
        // never attached is not in the list.
        containers.add(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        containers.remove(this)
    }

    override fun removeAllViews() {
        super.removeAllViews()
    }
}
