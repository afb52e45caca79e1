/*
 * Shows emoji as padded, centered TextViews in a RecyclerView and reports each tap through
 * emojiClick. The adapter keeps its own copy of the data, which setData replaces in full.
 */
package com.lanlatra.video.modules.player.activity

import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.video.modules.player.bean2.EmojiBean

/**
 * 表情列表，点击一个表情交给 emojiClick。textSize 为表情的字号（sp，默认 24），
 * itemBackgroundDrawable 为每一项的背景。
 */
class EmojiAdapter(
    private val emojiClick: (EmojiBean) -> Unit,
    private val textSize: Float? = null,
    private val itemBackgroundDrawable: Drawable? = null,
) : RecyclerView.Adapter<EmojiAdapter.EmojiHolder>() {

    /**
     * Copied from the caller in setData, so later changes to the caller's collection are not shown
     * until setData is called again.
     */
    private val data = ArrayList<EmojiBean>()

    fun setData(emojis: Collection<EmojiBean>) {
        data.clear()
        data.addAll(emojis)
        // The whole list is redrawn on each replace; no per-item change is computed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiHolder {
        val view = TextView(parent.context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize ?: 24F)
            // 6 dp of padding on all four sides.
            val padding = context.dpToPx(6F)
            setPadding(padding, padding, padding, padding)
            // 每一项各用一份背景，避免共用 Drawable 的状态
            background = itemBackgroundDrawable?.constantState?.newDrawable()?.mutate()
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return EmojiHolder(view)
    }

    override fun onBindViewHolder(holder: EmojiHolder, position: Int) {
        val emoji = data[position]
        holder.textView.text = emoji.getEmoji()
        // The listener is reset on every bind, so a recycled holder reports the emoji now at its
        // position.
        holder.textView.setOnClickListener { emojiClick(emoji) }
    }

    class EmojiHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
}
