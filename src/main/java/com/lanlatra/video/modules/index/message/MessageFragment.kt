/*
 * Lists the signed-in user's messages page by page from MessageModel. In edit mode, messages can
 * be checked for a batch delete or mark-read. page holds the last page loaded: load-more asks for
 * page + 1, and refresh reloads page 1 and replaces the list. checkedIds is shared by the row
 * checkboxes and both batch actions, and it is cleared whenever edit mode starts or ends. The
 * unread total arrives from outside and is kept even before the view exists.
 */
package com.lanlatra.video.modules.index.message

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.view.bind.ext.bindView
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.basic.util.startLogin
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.util.TimeUtil
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.video.modules.index.MainActivity
import com.lanlatra.video.modules.index.bean2.Message
import com.lanlatra.video.modules.index.messagemvp.MessageModel
import com.lanlatra.video.modules_index.R

/**
 * 消息页：通知分页列表；编辑模式下可多选删除或标为已读。
 */
class MessageFragment : BaseMessageFragment(R.layout.fragment_message), MainActivity.Refreshable {
    private val tvCount: TextView by bindView(R.id.tv_message_count)
    private val tvEdit: TextView by bindView(R.id.tv_edit)
    private val editBar: View by bindView(R.id.ll_edit_bar)
    private val tvLogin: TextView by bindView(R.id.tv_login)
    private val recyclerView: RecyclerView by bindView(R.id.rv_list)
    private val model = MessageModel()
    private val adapter = MessageAdapter()
    /**
     * LinkedHashSet keeps each id once, in the order it was checked, and that is the order joined
     * into the request.
     */
    private val checkedIds = LinkedHashSet<Int>()
    private var editing = false
    /**
     * Changes only when a page response succeeds, so a failed load-more asks for the same page
     * again.
     */
    private var page = 1
    private var unreadCount = 0

    private inner class MessageAdapter : BaseRecyclerViewAdapter<Message>() {
        override fun getItemLayoutId(position: Int): Int = R.layout.item_message

        override fun onBindItem(holder: BaseViewHolder, position: Int, item: Message) {
            holder.setText(R.id.tv_title, item.title)
            holder.setText(R.id.tv_content, item.content)
            holder.setText(R.id.tv_time, TimeUtil.format(item.createdAt * 1000))
            // isRead 0 means unread. Any other value hides the dot.
            holder.setVisibility(R.id.v_unread, if (item.isRead == 0) View.VISIBLE else View.GONE)
            val checkBox = holder.getView<CheckBox>(R.id.cb_checked)
            checkBox.visibility = if (editing) View.VISIBLE else View.GONE
            // Detaching the listener before setting isChecked keeps a recycled row's old listener
            // from adding or removing the previous item's id.
            checkBox.setOnCheckedChangeListener(null)
            // The checked state comes from checkedIds, not from the view, so it survives
            // recycling.
            checkBox.isChecked = item.id in checkedIds
            checkBox.setOnCheckedChangeListener { _, checked ->
                if (checked) checkedIds.add(item.id) else checkedIds.remove(item.id)
            }
        }
    }

    override fun onRootViewCreated() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        adapter.setOnLoadMoreListener { loadPage(page + 1) }
        tvEdit.setOnClickListener { if (editing) cancelEditing() else startEditing() }
        tvLogin.setOnClickListener { context.startLogin() }
        setChildClickListener(R.id.tv_delete, View.OnClickListener { deleteChecked() })
        setChildClickListener(R.id.tv_mark_read, View.OnClickListener { markCheckedRead() })
        // Shows any count that arrived before the view was created.
        showUnreadCount()
    }

    override fun onLazyLoad() {
        refresh()
    }

    override fun refresh() {
        val signedIn = User.isLogin()
        tvLogin.visibility = if (signedIn) View.GONE else View.VISIBLE
        recyclerView.visibility = if (signedIn) View.VISIBLE else View.GONE
        tvEdit.visibility = if (signedIn) View.VISIBLE else View.GONE
        // When signed out, the list is only hidden. It is neither cleared nor reloaded.
        if (signedIn) loadPage(1)
    }

    /**
     * Target 1 replaces the items, and any other page appends. For example, target 3 with a
     * response that is not the last page sets page to 3, appends, and allows another load-more. A
     * missing page body counts as the end, so load-more stops instead of looping.
     */
    private fun loadPage(target: Int) {
        model.getMessages(target, PAGE_SIZE, createObserver<BaseResponse<BasePageBean<Message>>>(onResponseSuccess = {
            val list = it.data?.list ?: emptyList()
            page = target
            if (target == 1) adapter.setItems(list) else adapter.addAll(list)
            if (it.data?.isLastPage != false) adapter.loadMoreView.loadMoreEnd() else adapter.loadMoreView.loadMoreComplete()
        }, onResponseError = {
            adapter.loadMoreView.loadMoreFail()
        }))
    }

    /** 未读数可能在页面创建前到达，先记下，页面创建后再显示 */
    fun updateMessageCount(counts: MessageCountType) {
        // Adds up the five category counts. For example, 2 system, 1 comment, 0 like, 3 reply and
        // 0 follow give 6.
        unreadCount = counts.systemCount + counts.commentCount + counts.likeCount + counts.replyCount + counts.followCount
        if (isViewCreated) showUnreadCount()
    }

    private fun showUnreadCount() {
        // A total of zero or less clears the label.
        tvCount.text = if (unreadCount > 0) "${unreadCount}条未读" else ""
    }

    /**
     * Exposes edit mode to callers outside the fragment.
     */
    fun isEditing(): Boolean = editing

    private fun startEditing() {
        editing = true
        // Each edit session starts with no selection.
        checkedIds.clear()
        tvEdit.text = "完成"
        editBar.visibility = View.VISIBLE
        // Rebinds every row so the checkboxes appear and reflect the cleared selection.
        adapter.notifyDataSetChanged()
    }

    /**
     * Public, so callers outside can leave edit mode. It also runs after each successful batch
     * action.
     */
    fun cancelEditing() {
        editing = false
        checkedIds.clear()
        tvEdit.text = "编辑"
        editBar.visibility = View.GONE
        adapter.notifyDataSetChanged()
    }

    private fun deleteChecked() {
        if (checkedIds.isEmpty()) return
        // A snapshot taken before the request, so the rows removed or marked later match the ids
        // that were sent, even if checks change while the request is in flight.
        val ids = checkedIds.toList()
        // The ids go as one comma-separated string, for example 3,7,9. On success, matching rows
        // are removed locally instead of reloading. On failure, the selection and edit mode stay,
        // so the user can retry.
        model.deleteMessages(ids.joinToString(","), createObserver(onResponseSuccess = {
            adapter.items.filter { it.id in ids }.forEach { adapter.removeItem(it) }
            cancelEditing()
        }, onResponseError = { context.showToast(R.string.request_network_default_error_msg) }))
    }

    private fun markCheckedRead() {
        if (checkedIds.isEmpty()) return
        val ids = checkedIds.toList()
        // Only the loaded items get the new read state. The rows redraw through the
        // notifyDataSetChanged in cancelEditing, and that is what hides their unread dots.
        model.markMessagesRead(ids.joinToString(","), true, createObserver(onResponseSuccess = {
            adapter.items.filter { it.id in ids }.forEach { it.isRead = 1 }
            cancelEditing()
        }, onResponseError = { context.showToast(R.string.request_network_default_error_msg) }))
    }

    companion object {
        /**
         * Page size for every message request.
         */
        private const val PAGE_SIZE = 20
    }
}
