/*
 * Creates and binds one row outside the RecyclerView's own layout, so a test can inspect item pos
 * without scrolling to it.
 */
package apiserver

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** 建一行并绑定第 pos 项 */
@Suppress("UNCHECKED_CAST")
fun RecyclerView.row(pos: Int): View {
    val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    val holder = adapter.createViewHolder(this, adapter.getItemViewType(pos))
    adapter.bindViewHolder(holder, pos)
    return holder.itemView
}
