/*
 * Lists share platforms and hands the given text to the ShareActions service for the one tapped.
 * The list comes from a raw JSON resource, parsed once with Gson and then kept in CacheUtil's
 * shared cache so later dialogs reuse it. Each row shows a name with its icon above; a tap runs
 * the platform callback and closes the dialog.
 */
package com.lanlatra.video.modules.room.dialog

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.share.ShareActions
import com.google.gson.reflect.TypeToken
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.service.ServiceLocator
import com.lanlatra.basic.util.CacheUtil
import com.lanlatra.basic.util.GsonUtil
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.util.getDrawableCompat
import com.lanlatra.bean2.SharePlatform
import com.lanlatra.video.modules.player.dialog.PlayerDialog
import com.lanlatra.video.modules_player.R
import java.io.InputStreamReader

class ShareDialog(context: Context, shareText: String) : PlayerDialog(context) {

    init {
        setContentView(R.layout.dialog_thirty_share_videoview)
    }

    private val shareList: RecyclerView = findViewById(R.id.rv_share)
    private val shareAdapter: SharePlatformAdapter = SharePlatformAdapter(
        context, shareText
    )

    init {
        val cacheId = R.raw.thirty_share_platform_only_text
        // The key is built from the resource id, so each raw file gets its own cache entry.
        val cacheKey = "raw:$cacheId"
        // A missing entry, or one that is not a List, leads to parsing the resource again.
        var data = CacheUtil.getCache()[cacheKey] as? List<SharePlatform>
        if (data == null) {
            data = InputStreamReader(context.resources.openRawResource(cacheId), Charsets.UTF_8)
                .use {
                    GsonUtil.getGson().fromJson<List<SharePlatform>>(
                        it,
                        SharePlatformListType().type
                    )
                }
            CacheUtil.getCache()[cacheKey] = data
        }

        shareAdapter.setItems(data)
        shareList.adapter = shareAdapter
    }


    /**
     * Carries the full List<SharePlatform> type to Gson, which the erased class alone cannot.
     */
    class SharePlatformListType : TypeToken<List<SharePlatform>>()


    inner class SharePlatformAdapter(
        private val shareContext: Context,
        private val shareText: String
    ) : BaseRecyclerViewAdapter<SharePlatform>() {
        /**
         * Icons are sized to a 40 dp square before being placed above the text.
         */
        private val iconSize = shareContext.dpToPx(40f)
        override fun getItemLayoutId(viewType: Int) = R.layout.item_thirty_share_platform_videoview

        override fun onBindItem(holder: BaseViewHolder, position: Int, item: SharePlatform) {
            val itemView = holder.itemView as TextView
            itemView.text = item.name
            val icon = shareContext.getDrawableCompat(item.icon)
            icon.setBounds(0, 0, iconSize, iconSize)
            itemView.setCompoundDrawables(null, icon, null, null)
            itemView.tag = item
            itemView.setOnClickListener {
                platformCallback(item)
                dismiss()
            }
        }

        /**
         * Resolved on first use; if no ShareActions service is found, the safe calls below do
         * nothing.
         */
        private val shareService by lazy {
            ServiceLocator.getService<ShareActions>(ShareActions::class.java)
        }
        /**
         * Platform ids are compared with view ids; tv_share_more goes to shareToWeibo with an
         * empty third argument, and an id matching none of the four does nothing.
         */
        private val platformCallback: (SharePlatform) -> Unit = { sharePlatform: SharePlatform ->
            when (sharePlatform.id) {
                R.id.tv_share_wx -> shareService?.shareToWeChat(shareContext, shareText)
                R.id.tv_share_qq -> shareService?.shareToQq(shareContext, shareText)
                R.id.tv_share_more -> shareService?.shareToWeibo(shareContext, shareText, "")
                R.id.tv_share_copy_link -> shareService?.copyLink(shareContext, shareText)
            }
        }
    }

}
