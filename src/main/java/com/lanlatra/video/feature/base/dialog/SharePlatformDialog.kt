/*
 * Builds a share sheet whose entries come from a JSON array in a raw resource, parsed with the
 * shared Gson into SharePlatform items. Each item is bound as a TextView with its icon above its
 * label. Tapping an entry passes the item to listener and then closes the dialog.
 */
package com.lanlatra.video.feature.base.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import androidx.annotation.RawRes
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.util.GsonUtil
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.util.getDrawableCompat
import com.lanlatra.bean2.SharePlatform
import com.lanlatra.video.common.R
import java.io.InputStreamReader

/**
 * 分享平台选择：平台列表读自 raw 资源，点一项回调后关闭
 */
class SharePlatformDialog(context: Context, listener: (SharePlatform) -> Unit, @RawRes platforms: Int) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_thirty_share_videoview)
        // The raw file is read in full while the dialog is constructed, on the caller's thread;
        // use closes the reader, and malformed JSON makes fromJson throw here.
        val items = InputStreamReader(context.resources.openRawResource(platforms), Charsets.UTF_8).use {
            // The TypeToken keeps the List element type, so Gson builds SharePlatform objects
            // rather than generic maps.
            GsonUtil.getGson().fromJson<List<SharePlatform>>(it, object : TypeToken<List<SharePlatform>>() {}.type)
        }
        // Computed once and reused for every icon, so all entries get the same 40 dp square.
        val iconSize = context.dpToPx(40f)
        findViewById<RecyclerView>(R.id.rv_share).adapter = object : BaseRecyclerViewAdapter<SharePlatform>() {
            override fun getItemLayoutId(viewType: Int) = R.layout.item_thirty_share_platform_videoview

            override fun onBindItem(holder: BaseViewHolder, position: Int, item: SharePlatform) {
                val itemView = holder.itemView as TextView
                itemView.id = item.id
                itemView.text = item.name
                val icon = itemView.context.getDrawableCompat(item.icon)
                // setCompoundDrawables draws with the bounds as given, so they are set first;
                // without them the icon would not appear.
                icon.setBounds(0, 0, iconSize, iconSize)
                itemView.setCompoundDrawables(null, icon, null, null)
                itemView.setOnClickListener {
                    // listener runs before dismiss, so it still sees the dialog as showing.
                    listener(item)
                    dismiss()
                }
            }
        }.apply { setItems(items) }
    }
}
