/*
 * Shows a sequence of activities, starting at index, one at a time in the same dialog. Tapping
 * Join passes the current activity's id and a callback to the report listener. When the callback
 * runs, a successful result shows its message, the index advances, and the next activity is bound
 * in place, or the dialog closes after the last one. The close button dismisses at any point.
 */
package com.lanlatra.video.modules.index.dialog

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lanlatra.basic.dialog.BaseDialog
import com.lanlatra.basic.util.showToast
import com.lanlatra.video.modules.index.bean2.ActivityReportResult
import com.lanlatra.video.modules.index.bean2.AdActivity
import com.lanlatra.video.modules_index.R

/**
 * 活动弹窗：依次展示活动，点击参与后上报，结果回来后展示下一个活动。
 */
class AdActivityDialog(context: Context, private val list: List<AdActivity>, private var index: Int) : BaseDialog(context) {
    /**
     * Takes the activity id and a completion callback. If no listener is set, Join does nothing
     * and the dialog stays on the same activity.
     */
    private var onReport: ((Int, (Boolean, ActivityReportResult?) -> Unit) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ad_activity)
        setOnClickListener(R.id.iv_close) { dismiss() }
        setOnClickListener(R.id.tv_join) { report() }
        bindActivity()
    }

    fun setOnReportListener(listener: (Int, (Boolean, ActivityReportResult?) -> Unit) -> Unit) {
        onReport = listener
    }

    private fun bindActivity() {
        // index must fall within list. An empty list, or a start index past the end, throws here.
        val activity = list[index]
        findViewById<TextView>(R.id.tv_title).text = activity.title
        Glide.with(context).load(activity.pic).into(findViewById<ImageView>(R.id.iv_activity))
    }

    private fun report() {
        val activity = list[index]
        // The callback may run long after the tap, and each run moves index forward once.
        onReport?.invoke(activity.id) { success, result ->
            if (success) {
                context.showToast(result?.message)
            }
            // For example, with three activities starting at 0, the third report moves index to 3,
            // which equals size, so the dialog dismisses. A failed report advances too, just
            // without a toast.
            if (++index < list.size) bindActivity() else dismiss()
        }
    }
}
