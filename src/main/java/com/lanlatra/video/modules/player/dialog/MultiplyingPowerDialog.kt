/*
 * Builds a playback speed picker in code: a black vertical list with one text row for each entry
 * in SPEEDS. rows keeps the row views in SPEEDS order, so a row's index is also its speed's
 * position, and onMultiplyingPowerClick relies on that to move the selection. Each row's listener
 * receives the dialog, its position, the row itself, the player and its speed.
 */
package com.lanlatra.video.modules.player.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dueeeke.videoplayer.player.VideoView
import com.lanlatra.video.modules.player.bean.VideoPlayerMultiplyingPrower

/**
 * 倍速选择：每行一个速率，当前速率的行为选中状态；点击后设置播放器速率并关闭。
 */
class MultiplyingPowerDialog(context: Context, videoView: VideoView<*>) : Dialog(context) {

    private val rows = ArrayList<View>()

    init {
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        list.setBackgroundColor(Color.BLACK)
        SPEEDS.forEachIndexed { position, speed ->
            val row = TextView(context)
            row.text = speed.label
            row.gravity = Gravity.CENTER
            row.setTextColor(Color.WHITE)
            row.setPadding(0, 24, 0, 24)
            // Floats are compared exactly, so a player speed that is not in the list, such as 1.1,
            // leaves no row selected.
            row.isSelected = speed.rate == videoView.speed
            row.setOnClickListener(MultiplyingPowerClickListener(this, position, row, videoView, speed))
            rows.add(row)
            list.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        setContentView(list)
    }

    companion object {
        val SPEEDS = listOf(
            VideoPlayerMultiplyingPrower("0.5X", 0.5f),
            VideoPlayerMultiplyingPrower("0.75X", 0.75f),
            VideoPlayerMultiplyingPrower("1.0X", 1.0f),
            VideoPlayerMultiplyingPrower("1.25X", 1.25f),
            VideoPlayerMultiplyingPrower("1.5X", 1.5f),
            VideoPlayerMultiplyingPrower("2.0X", 2.0f),
        )

        /**
         * 选中 position 这一行，播放器改用该速率，然后关闭对话框
         */
        @JvmStatic
        fun onMultiplyingPowerClick(
            dialog: MultiplyingPowerDialog,
            position: Int,
            itemView: View,
            videoView: VideoView<*>,
            speed: VideoPlayerMultiplyingPrower,
            clicked: View
        ) {
            // Deselects every row except position, then marks itemView selected, applies the new
            // rate to the player and closes the dialog.
            dialog.rows.forEachIndexed { index, row -> row.isSelected = index == position }
            itemView.isSelected = true
            videoView.setSpeed(speed.rate)
            dialog.dismiss()
        }
    }
}
