/*
 * Shows one comment from an interaction item, with its author, medal, like state and a paged list
 * of replies, inside a dialog. loadComments asks the presenter for the comment detail and one page
 * of ten replies. The presenter answers through onCommentDetailLoaded, onReplyListLoaded or
 * onFailure, and these fill the views and move the page counter forward. Posting a reply, either
 * to the comment or to a reply, clears the list and reloads from page 1. The dialog drives its own
 * lifecycle registry in onCreate, show and dismiss, so any observers registered on it follow the
 * dialog's visible life.
 */
package com.lanlatra.video.filmlist

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.dialog.BaseDialog
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.network.NetworkUtils
import com.lanlatra.basic.service.ServiceLocator
import com.lanlatra.basic.util.TimeUtil
import com.lanlatra.basic.util.formatImageUrl
import com.lanlatra.basic.util.loadImage
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.util.startLogin
import com.lanlatra.basic.widget.NiceImageView
import com.lanlatra.basic.widget.SimpleTextView
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.personal.page.ReplyCommentAdapter
import com.lanlatra.video.modules.user.bean.InteractionListBean
import com.lanlatra.video.modules.user.bean.UserCommentDetailBean
import com.lanlatra.video.modules.user.bean.UserReplyCommentDetailBean
import com.lanlatra.video.user.api.PersonalPageModel
import com.lanlatra.video.modules.user.mvp.PersonalPagePresenter
import com.lanlatra.video.user.api.UserPageView
import com.lanlatra.video.modules_user.R
import com.lanlatra.widget_lib.level.MedalLevelViewV2
import app.share.PopupFactory
import app.view.bind.ext.bindView

/**
 * The item passed in supplies the commentId used by every request and popup in this dialog.
 */
@PresenterBinding(PersonalPageModel::class)
class PersonalPageCommentDialog(context: Context, private val item: InteractionListBean) :
    BaseDialog(context), UserPageView, LifecycleOwner,
    View.OnClickListener {

    /**
     * Its state changes only through the events sent in onCreate, show and dismiss.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    private val presenter: PersonalPagePresenter by lazyPresenter()

    private val mRvComment: RecyclerView by bindView(R.id.rv_comment)
    private val tvCommentNum: TextView by bindView(R.id.tv_comment_num)
    private val tvNickname: TextView by bindView(R.id.tv_nickname)
    private val ivHeadImg: NiceImageView by bindView(R.id.iv_head_img)
    private val ivMyHeadImg: NiceImageView by bindView(R.id.iv_head_img_2)
    private val tvLastUpdate: SimpleTextView by bindView(R.id.tv_last_update)
    private val tvContent: TextView by bindView(R.id.tv_content)
    private val cbCommentLike: CheckBox by bindView(R.id.cb_comment_like)
    private val tvReview: TextView by bindView(R.id.tv_review)
    private val tvCommentEdit: TextView by bindView(R.id.tv_comment_edit)
    private val ivCloseDialog: ImageView by bindView(R.id.iv_close_dialog)
    private val llMedal: LinearLayout by bindView(R.id.ll_medal)
    private val medalLevelView: MedalLevelViewV2 by bindView(R.id.medal_level_view)

    /**
     * Only onCommentDetailLoaded sets this, so the like click checks isInitialized before reading
     * it.
     */
    private lateinit var detail: UserCommentDetailBean

    /**
     * Taken from the total of the latest reply page; the header text depends only on this value.
     */
    private var replyCount = 0
    /**
     * Holds the next page to request. It goes up only after a page that is not the last, and goes
     * back to 1 after a new reply is posted.
     */
    private var page = 1

    private val statusLayout: StatusLayout
    private val adapter: ReplyCommentAdapter

    init {
        setContentView(R.layout.dialog_personal_page_comment)
        // The layout is set first, so the bound views read from here on come from it.
        statusLayout = StatusLayout.createDefaultStatusLayout(mRvComment)
        // replyCount is still 0 at this point, so the header shows the no-replies text until the
        // first page arrives.
        updateCommentNum()
        ivMyHeadImg.loadImage(formatImageUrl(User.getInstance()?.avatar)) {
            dontAnimate()
            placeholder(context.placeholderDrawable())
        }

        adapter = ReplyCommentAdapter()
        mRvComment.adapter = adapter

        statusLayout.showLoading()
        // Retry and load-more both call loadComments, which requests whatever page is current, so
        // a failed page is asked for again.
        statusLayout.setRetryOnClickListener { loadComments() }
        adapter.setOnLoadMoreListener { loadComments() }
        loadComments()
        tvCommentEdit.setOnClickListener(this)
        cbCommentLike.setOnClickListener(this)
        ivCloseDialog.setOnClickListener(this)
        // A tapped reply opens the popup with that reply's id. On success the list is rebuilt from
        // page 1, so the new reply appears in order.
        adapter.setReplyListener {
            if (User.isLogin()) {
                ServiceLocator.getService(PopupFactory::class.java)?.createPopup(
                    context, item.commentId, it.replyId, content = "", {
                        adapter.clear()
                        page = 1
                        loadComments()
                    }, { })
            } else {
                context.startLogin()
            }
        }
        adapter.setLikeListener {
            // The reply's isLike value is sent as given. No count or check state is changed here.
            presenter.likeReply(it.replyId, it.isLike)
        }
    }

    private fun updateCommentNum() {
        tvCommentNum.text = if (replyCount == 0) {
            "暂无回复"
        } else {
            "${replyCount}条回复"
        }
    }

    private fun loadComments() {
        val commentId = item.commentId
        // The detail is fetched again on every load, including each load-more, so the header also
        // refreshes as pages arrive.
        presenter.loadCommentDetail(commentId)
        presenter.loadReplyList(commentId, page, 10)
    }

    override fun onFailure(error: Throwable, data: Any?) {
        // An empty list shows the full error view with retry. Otherwise only the load-more footer
        // fails, and the replies already loaded stay visible.
        if (adapter.isEmpty) {
            statusLayout.showError()
        } else {
            adapter.getLoadMoreView().loadMoreFail()
        }
    }

    override fun onDataLoaded(data: Any?) {
        TODO("Not yet implemented")
    }

    override fun onDataUpdated(data: Any?) {
        TODO("Not yet implemented")
    }

    override fun onDataRemoved(data: Any?) {
        TODO("Not yet implemented")
    }

    @SuppressLint("SetTextI18n")
    override fun onCommentDetailLoaded(userCommentDetailBean: UserCommentDetailBean) {
        detail = userCommentDetailBean
        tvNickname.text = userCommentDetailBean.nickname
        ivHeadImg.loadImage(userCommentDetailBean.avatar) {
            dontAnimate()
            placeholder(context.placeholderDrawable())
        }

        // A medalId of 0 hides the medal row. Any other value shows it with the level and rule
        // name.
        if (userCommentDetailBean.medalId == 0) {
            llMedal.visibility = View.GONE
        } else {
            llMedal.visibility = View.VISIBLE
            medalLevelView.setMedal(
                userCommentDetailBean.medalId,
                userCommentDetailBean.medalLevel,
                userCommentDetailBean.ruleName
            )
        }
        // updatedAt is multiplied by 1000 before formatting, so a value of 1700 is passed as
        // 1700000.
        tvLastUpdate.text = TimeUtil.format(userCommentDetailBean.updatedAt * 1000)
        // Only 1 shows as liked; any other value leaves the box unchecked.
        cbCommentLike.isChecked = userCommentDetailBean.isLike == 1
        cbCommentLike.text = userCommentDetailBean.like.toString()
        tvContent.text = userCommentDetailBean.content
    }

    override fun onReplyListLoaded(list: BasePageBean<UserReplyCommentDetailBean>) {
        replyCount = list.total
        updateCommentNum()
        // Page 1 replaces the items, while later pages are appended.
        if (page == 1) adapter.setItems(list.list) else adapter.addAll(list.list)
        statusLayout.showContent()
        // For example, with a total of 23, pages 1 and 2 return ten each and page increases to 3.
        // Page 3 returns three and is last, so the footer ends and page stays at 3. If the last
        // page leaves the adapter empty, the empty view replaces the content shown just above.
        if (list.isLastPage) {
            if (adapter.isEmpty) {
                statusLayout.showEmpty()
            } else
                adapter.getLoadMoreView().loadMoreEnd()
        } else {
            adapter.getLoadMoreView().loadMoreComplete()
            page++
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The popup gets a null reply id, so the reply goes to the comment itself. Success
            // reloads from page 1 the same way a reply to a reply does.
            R.id.tv_comment_edit -> {
                if (User.isLogin()) {
                    ServiceLocator.getService(PopupFactory::class.java)?.createPopup(
                        context, item.commentId, null, content = "", {
                            adapter.clear()
                            page = 1
                            loadComments()
                        }, { })
                } else {
                    context.startLogin()
                }
            }
            // A CheckBox toggles itself before its click listener runs, so isChecked here is
            // already the state the user asked for.
            R.id.cb_comment_like -> {
                if (User.isLogin()) {
                    // Before the detail loads there is nothing to like, so the toggle is undone.
                    if (!::detail.isInitialized) {
                        cbCommentLike.isChecked = false
                        return
                    }
                    if (NetworkUtils.isNetworkAvailable()) {
                        // 1 marks the comment as liked, 2 as not liked
                        detail.isLike = if (cbCommentLike.isChecked) 1 else 2
                        cbCommentLike.isChecked = detail.isLike == 1
                        if (cbCommentLike.isChecked) {
                            // The count changes locally before the request is sent. Going from 5
                            // to liked shows 6, and unliking at 0 stays at 0 because of
                            // coerceAtLeast.
                            detail.like += 1
                        } else {
                            detail.like = (detail.like - 1).coerceAtLeast(0)
                        }
                        cbCommentLike.text = detail.like.toString()
                        presenter.likeComment(detail.commentId, detail.isLike)
                    } else {
                        // With no network, the box goes back to the stored state, which undoes the
                        // tap.
                        cbCommentLike.isChecked = detail.isLike == 1
                        context.showToast(R.string.request_network_default_error_msg)
                    }
                } else {
                    // The tap is undone for logged-out users before the login screen opens.
                    cbCommentLike.isChecked = false
                    context.startLogin()
                }
            }
            R.id.iv_close_dialog -> {
                // The isShowing check means dismiss and its lifecycle events run only while the
                // dialog is visible.
                if (isShowing) dismiss()
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    override fun dismiss() {
        // Pause, stop and destroy are sent in order before the window closes, so observers step
        // down through each state.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.dismiss()
    }

    override fun show() {
        // Lifecycle observers see started and resumed before the dialog window is shown.
        // On the first show, create() runs onCreate (ON_CREATE) first, so the states only rise.
        create()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        super.show()
    }
}
