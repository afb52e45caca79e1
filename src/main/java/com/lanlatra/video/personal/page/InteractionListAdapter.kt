/*
 * Binds a user's interaction history into recycler rows and routes taps on each row; the type
 * field is 1, 2 or 3, and type 2 reads the reply fields instead of the comment fields. onBindItem
 * fills each row and stores the item in the tag of the menu, content and like views, so three
 * shared click listeners can read back which item was tapped. Likes update the item in place and
 * then call likeListener. The menu opens a delete or report sheet whose choices reach
 * deleteListener or reportListener, and content taps open a comment dialog. Listeners that were
 * never set are skipped.
 */
package com.lanlatra.video.personal.page

import android.view.View
import android.widget.CheckBox
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.dialog.BottomMenuDialog
import com.lanlatra.basic.network.NetworkUtils
import com.lanlatra.basic.util.TimeUtil
import com.lanlatra.basic.util.dpToPxF
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.util.startLogin
import com.lanlatra.video.modules.user.bean.InteractionListBean
import com.lanlatra.video.modules_user.R
import com.lanlatra.video.filmlist.PersonalPageCommentDialog

class InteractionListAdapter : BaseRecyclerViewAdapter<InteractionListBean>() {

    private var onItemClickListener: ((InteractionListBean) -> Unit)? = null

    /**
     * Shared by every row's menu button: the item comes from the view tag set in
     * bindMenuClickListener, and a guest is sent to login instead of seeing the menu.
     */
    private val menuClickListener =
        View.OnClickListener {
            if (User.isLogin()) {
                val data = it.tag as InteractionListBean
                showCommentMenu(data)
            } else {
                context.startLogin()
            }
        }

    private var deleteListener: ((InteractionListBean) -> Unit)? = null

    private var likeListener: ((InteractionListBean) -> Unit)? = null

    /**
     * Called with the target id, the chosen reason id from the report sheet, the reported text and
     * the interaction type, in that order; showReportDialog decides which fields fill the first
     * and third.
     */
    private var reportListener: ((Int, Int, String, Int) -> Unit)? = null

    fun setDeleteListener(listener: (InteractionListBean) -> Unit) {
        deleteListener = listener
    }

    fun setLikeListener(listener: (InteractionListBean) -> Unit) {
        likeListener = listener
    }

    fun setReportListener(listener: (Int, Int, String, Int) -> Unit) {
        reportListener = listener
    }

    private val contentClickListener =
        View.OnClickListener {
            val interaction = it.tag as InteractionListBean
            showInteractionDetail(interaction)
        }

    private val likeClickListener =
        View.OnClickListener {
            // A CheckBox flips its own checked state before its click listener runs, so isChecked
            // already holds the state the user asked for.
            val view = it as CheckBox
            if (User.isLogin()) {
                val data = view.tag as InteractionListBean
                if (NetworkUtils.isNetworkAvailable()) {
                    // isLike: 1 = liked, 2 = not liked
                    data.isLike = if (view.isChecked) 1 else 2
                    view.isChecked = data.isLike == 1
                    if (view.isChecked) {
                        // Example: likeCount 5 becomes 6 when checked and goes back to 5 when
                        // unchecked; the clamp below keeps an unchecked count of 0 at 0.
                        data.likeCount++
                    } else {
                        data.likeCount = (data.likeCount - 1).coerceAtLeast(0)
                    }
                    view.text = data.likeCount.toString()
                    // The item and the label change locally before likeListener is called, so a
                    // later rebind of this row shows the new state.
                    likeListener?.invoke(data)
                } else {
                    // Without network the box is put back to the item's stored state, which undoes
                    // the tap, and the count is left as it was.
                    view.isChecked = data.isLike == 1
                    context.showToast(R.string.request_network_default_error_msg)
                }
            } else {
                // A guest never keeps a checked box: the tap is undone and login starts.
                view.isChecked = false
                context.startLogin()
            }
        }

    /**
     * Builds a report sheet with a non-clickable title row followed by six reasons with ids 1 to
     * 6; the selected id is what reportListener receives as its second argument. The 17dp text
     * size is converted to pixels once and shared by all reason items.
     */
    private fun createDanmakuReportDialog() : BottomMenuDialog {
        return BottomMenuDialog(context).apply {
            addItem(BottomMenuDialog.Item().apply {
                setText(R.string.report)
                setTextColorRes(R.color.colorSubText2)
                isClickable = false
            })
            val textSize = context.dpToPxF(17f)
            addItem(BottomMenuDialog.Item().apply {
                id = 1
                text = "色情低俗"
                this.textSize = textSize
            })
            addItem(BottomMenuDialog.Item().apply {
                id = 2
                text = "政治敏感"
                this.textSize = textSize
            })
            addItem(BottomMenuDialog.Item().apply {
                id = 3
                text = "引战谩骂"
                this.textSize = textSize
            })
            addItem(BottomMenuDialog.Item().apply {
                id = 4
                text = "垃圾广告"
                this.textSize = textSize
            })
            addItem(BottomMenuDialog.Item().apply {
                id = 5
                text = "剧透"
                this.textSize = textSize
            })
            addItem(BottomMenuDialog.Item().apply {
                id = 6
                text = "其他"
                this.textSize = textSize
            })
        }
    }

    /**
     * Same layout as the six-reason sheet, but with four reasons using ids 1 to 4. The two sheets
     * reuse ids for different labels, so a receiver needs the type argument to tell them apart.
     */
    private fun createCommentReportDialog() : BottomMenuDialog {
        return BottomMenuDialog(context).apply {
            addItem(BottomMenuDialog.Item().apply {
                setText(R.string.report)
                setTextColorRes(R.color.colorSubText2)
                isClickable = false
            })
            val textSize = context.dpToPxF(17f)
            addItem(BottomMenuDialog.Item().apply {
                id = 1
                text = "广告诈骗"
                this.textSize = textSize
            })
            addItem(BottomMenuDialog.Item().apply {
                id = 2
                text = "政治敏感"
                this.textSize = textSize
            })
            addItem(BottomMenuDialog.Item().apply {
                id = 3
                text = "色情暴力"
                this.textSize = textSize
            })
            addItem(BottomMenuDialog.Item().apply {
                id = 4
                text = "其他"
                this.textSize = textSize
            })
        }
    }

    /**
     * Each bind helper rewrites the view tag on every bind, because a recycled view would
     * otherwise still point at the item of an earlier row.
     */
    private fun bindContentClickListener(view: View, interaction: InteractionListBean) {
        view.tag = interaction
        view.setOnClickListener(contentClickListener)
    }

    private fun bindMenuClickListener(view: View, interaction: InteractionListBean) {
        view.tag = interaction
        view.setOnClickListener(menuClickListener)
    }

    private fun bindLikeClickListener(view: View, interaction: InteractionListBean) {
        view.tag = interaction
        view.setOnClickListener(likeClickListener)
    }

    /**
     * Shows a one-entry sheet: a delete entry when the item's memberId equals the logged-in user's
     * id, otherwise a report entry. A value that is not an InteractionListBean lands in the report
     * branch, where showReportDialog does nothing with it.
     */
    private fun showCommentMenu(interaction: Any) {
        BottomMenuDialog(context).apply {
            if (interaction is InteractionListBean && interaction.memberId == User.getInstance().id) {
                addItem(BottomMenuDialog.Item().apply {
                    this.text = "删除"
                    this.setOnClickListener {
                        // Each entry dismisses the menu before acting, so the report sheet does
                        // not open on top of it.
                        dismiss()
                        deleteListener?.invoke(interaction)
                    }
                })
            } else {
                addItem(BottomMenuDialog.Item().apply {
                    this.text = "举报"
                    this.setOnClickListener {
                        dismiss()
                        showReportDialog(interaction)
                    }
                })
            }
        }.show()
    }

    private fun showInteractionDetail(interaction: InteractionListBean) {
        onItemClickListener?.invoke(interaction)
        PersonalPageCommentDialog(context, interaction).show()
    }

    private fun showDanmakuReportDialog(id: Int, original: String, type: Int) {
        createDanmakuReportDialog().apply {
            // This listener belongs to the sheet: it forwards the chosen reason's id together with
            // the fixed target id, text and type, then closes the sheet.
            onItemClickListener = { _: View, itemData: BottomMenuDialog.Item ->
                reportListener?.invoke(id, itemData.id, original, type)
                dismiss()
            }
        }.show()
    }

    private fun showCommentReportDialog(id: Int, original: String, type: Int) {
        createCommentReportDialog().apply {
            onItemClickListener = { _: View, itemData: BottomMenuDialog.Item ->
                reportListener?.invoke(id, itemData.id, original, type)
                dismiss()
            }
        }.show()
    }

    /**
     * Chooses the target fields by type. Type 2 sends replyId and replyContent, type 1 sends
     * commentId and commentContent to the four-reason sheet, and type 3 sends the same comment
     * fields to the six-reason sheet. Any other type shows nothing.
     */
    private fun showReportDialog(interaction: Any) {
        if (interaction is InteractionListBean) {
            when(interaction.type) {
                2-> {
                    showCommentReportDialog(interaction.replyId, interaction.replyContent, 2)
                }

                1 -> {
                    showCommentReportDialog(interaction.commentId, interaction.commentContent, 1)
                }

                3 -> {
                    showDanmakuReportDialog(interaction.commentId, interaction.commentContent, 3)
                }
            }
        }
    }

    override fun getItemLayoutId(type: Int): Int = R.layout.item_personal_page_interaction

    fun onPositionChanged(position: Int) {
    }

    /**
     * Visibility, enabled state and click targets are set in each type branch, because a recycled
     * holder may still carry settings from a different row.
     */
    override fun onBindItem(holder: BaseViewHolder, position: Int, item: InteractionListBean) {
        holder.loadImage(R.id.iv_cover, item.vodPic) {
            centerCrop()
            placeholder(context.placeholderDrawable())
        }
        holder.setText(R.id.tv_video_name, item.vodName)
        holder.setText(R.id.tv_video_actor, item.vodActor)

        // Like state and count are read from the item, which likeClickListener edits in place.
        holder.setChecked(R.id.cb_comment_like, item.isLike == 1)
        holder.setText(R.id.cb_comment_like, item.likeCount.toString())

        // Besides returning the suffix shown in tv_type, each known type sets the content text.
        // Type 2 also shows the nickname followed by a full-width colon before the reply text.
        val typeString = when (item.type) {
            1 -> {
                holder.setVisibility(R.id.tv_reply, View.GONE)
                holder.setVisibility(R.id.tv_nickname, View.GONE)
                holder.setText(R.id.tv_content, item.commentContent)
                " | 发布评论"
            }

            2 -> {

                holder.setVisibility(R.id.tv_reply, View.VISIBLE)
                holder.setVisibility(R.id.tv_nickname, View.VISIBLE)
                holder.setText(R.id.tv_nickname, item.nickname + "：")
                holder.setText(R.id.tv_content, item.replyContent)
                " | 回复评论"
            }

            3 -> {
                holder.setVisibility(R.id.tv_reply, View.GONE)
                holder.setVisibility(R.id.tv_nickname, View.GONE)
                holder.setText(R.id.tv_content, item.commentContent)
                " | 发布弹幕"
            }

            else -> {
                ""
            }
        }
        holder.setText(R.id.tv_type, typeString)

        holder.setText(R.id.tv_time, TimeUtil.format(item.createdAt * 1000))

        bindMenuClickListener(holder.getView(R.id.iv_multi_menu), item)
        // Type 3 content is disabled, so tapping its text does not open the comment dialog even
        // though the content listener is still bound below.
        if (item.type == 3) {
            holder.setEnabled(R.id.tv_content, false)
        } else {
            holder.setEnabled(R.id.tv_content, true)
        }
        bindContentClickListener(holder.getView(R.id.tv_content), item)
        bindLikeClickListener(holder.getView(R.id.cb_comment_like), item)

        // Tapping the video area opens the player detail route with the video id. Types other than
        // 3 also pass tab index 1.
        if (item.type == 3) {
            holder.setOnClickListener(R.id.bg_video) {
                ARouter.getInstance().build("/player/detail").withString("video_id", item.vodId.toString()).navigation(context)
            }
        } else {
            holder.setOnClickListener(R.id.bg_video) {
                ARouter.getInstance().build("/player/detail").withString("video_id", item.vodId.toString()).withInt("video_detail_tab_index", 1).navigation(context)
            }
        }
    }

    /**
     * Removes the first item whose id matches; an unknown id leaves the list unchanged.
     */
    fun removeInteractionById(id: Int) {
        getItems().find { it.id == id }?.let { this.removeItem(it) }
    }
}
