/*
 * Shows one community topic with its author, text, image list and paged comments, and lets the
 * user like the topic, comment, delete their own topic or comments, or report it. Setup in
 * detachPresenter wires all click handlers, then asks the presenter for the topic detail, while
 * attachPresenter loads the comment page held in page. The presenter answers through the
 * TopicDetailView callbacks, which fill the views and move the StatusLayout between loading,
 * content, empty and error. Any action that alters server data sets changed, and finish turns that
 * into RESULT_OK for the caller.
 */
package com.lanlatra.video.modules.community

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.service.ServiceLocator
import app.share.ShareRecorder
import app.view.bind.ext.bindView
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.dialog.CommonDialog
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.TimeUtil
import com.lanlatra.basic.util.loadImage
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.basic.util.startLogin
import com.lanlatra.basic.widget.PressedImageButton
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.bean.MomentsListBean
import com.lanlatra.video.modules.community.adapter.TopicCommentAdapter
import com.lanlatra.video.modules.community.adapter.UpmanAdapter
import com.lanlatra.video.modules.community.bean.TopicCommentListBean
import com.lanlatra.video.modules.community.bean.TopicDetailBean
import com.lanlatra.video.modules.community.dialog.TopicActionDialog
import com.lanlatra.video.modules.community.mvp.TopicDetailPresenterImpl
import com.lanlatra.video.modules.community.mvp.TopicDetailView
import com.lanlatra.video.modules.community.mvp.TopicPresenter
import com.lanlatra.video.modules.community.util.likeCountFormat
import com.lanlatra.video.modules_community.R

/**
 * 话题详情
 *
 */
@PresenterBinding(TopicDetailPresenterImpl::class)
class TopicDetailActivity : BaseActivity(), TopicDetailView {

    /**
     * Resolved lazily, so it is first touched inside detachPresenter after the view bindings
     * exist.
     */
    private val presenter: TopicPresenter by lazyPresenter()
    /**
     * Next comment page to request, starting at 1; refresh resets it and onTopicCommentsLoaded
     * advances it after a full page.
     */
    private var page = 1
    private val pageSize = 20

    private var upmanAdapter = UpmanAdapter()

    private val headerImage: ImageView by bindView(R.id.iv_header)
    private val nameText: TextView by bindView(R.id.tv_name)
    private val tvTime: TextView by bindView(R.id.tv_time)
    private val tvTitle: TextView by bindView(R.id.tv_title)
    private val tvContent: TextView by bindView(R.id.tv_content)
    private val adTitleText: TextView by bindView(R.id.tv_title_adv)
    private val infoText: TextView by bindView(R.id.tv_info)
    private val deleteButton: PressedImageButton by bindView(R.id.ib_delect)
    private val reportIcon: ImageView by bindView(R.id.iv_report)
    private val imgRv: RecyclerView by bindView(R.id.imgRv)
    private val topicCommentRv: RecyclerView by bindView(R.id.topicCommentRv)
    private val commentHeaderLayout: RelativeLayout by bindView(R.id.Rly)
    private val commentBarLayout: LinearLayout by bindView(R.id.lly)
    private val line: View by bindView(R.id.line)
    private val goToLayout: RelativeLayout by bindView(R.id.go_to_rly)
    private val commentCountText: TextView by bindView(R.id.tv_comment_num)
    private val commentCountBottomText: CheckBox by bindView(R.id.tv_comment_num_bottom)
    private val ivMoments: ImageView by bindView(R.id.iv_moments)
    private val etSearch: TextView by bindView(R.id.et_search)


    /**
     * Each praise tap sends the comment id and its current status to the presenter and marks the
     * screen as changed so finish reports RESULT_OK.
     */
    private var commentAdapter = TopicCommentAdapter {
        presenter.praiseComment(it.id, it.status)
        changed = true
    }

    private lateinit var mSl: StatusLayout
    private var changed = false

    override fun getLayoutResId(): Int = R.layout.activity_topic_detail

    private var topicDetail: TopicDetailBean? = null

    /**
     * Runs the whole screen setup; every request reads topic_id from the intent with -1 as the
     * default.
     */
    override fun detachPresenter() {
        bindBackPressView(R.id.ib_back)

        // Only an intent extra myself equal to 1 offers deletion; any other value, or a missing
        // extra, shows the report icon instead.
        if (intent.getIntExtra("myself", -1) == 1) {
            deleteButton.visibility = View.VISIBLE
            reportIcon.visibility = View.GONE
        } else {
            deleteButton.visibility = View.GONE
            reportIcon.visibility = View.VISIBLE
        }
        mSl = findViewById(R.id.sl_comment)
        mSl.showLoading()
        deleteButton.setOnClickListener {
            CommonDialog(this).run {
                setTitle("确定删除此话题吗？")
                setPositiveText("删除话题")
                setOnPositiveClickListener {
                    presenter.deleteTopic(intent.getIntExtra("topic_id", -1))
                    dismiss()
                }
                setOnNegativeClickListener { dismiss() }
                show()
            }
        }
        // Comments are not requested here; attachPresenter is called only from retry, load-more,
        // dismissal of the comment dialog, refresh and comment deletion.
        presenter.loadTopicDetail(intent.getIntExtra("topic_id", -1))
        imgRv.adapter = upmanAdapter
        // The moments extra is required: the !! throws if the intent does not carry it.
        val currentList =
            intent.getParcelableExtra<MomentsListBean>("moments")!!
        adTitleText.text = currentList.title
        infoText.text = currentList.info
        ivMoments.loadImage(currentList.image) {
            centerCrop().placeholder(context.placeholderDrawable())
        }
        topicCommentRv.adapter = commentAdapter
        // Retry resets to page 1, reloads the comments and the topic detail, because the error
        // state can come from either request.
        mSl.setRetryOnClickListener {
            refresh()
            attachPresenter()
            presenter.loadTopicDetail(intent.getIntExtra("topic_id", -1))
        }
        commentAdapter.setOnLoadMoreListener {
            attachPresenter()
        }
        etSearch.setOnClickListener {
            if (User.isLogin()) {
                val aid = intent.getIntExtra("article_id",-1)
                // Closing the comment dialog reloads comments from page 1 so a new comment appears
                // at the top of the list.
                TopicActionDialog.create(context,  intent.getIntExtra("topic_id", -1))?.apply {
                    setOnDismissListener {
                        refresh()
                        attachPresenter()
                    }
                }?.run { show() }
            } else {
                context.startLogin()
            }
        }
        goToLayout.setOnClickListener {
            ARouter.getInstance().build("/community/moments_details")
                .withParcelable("moments", currentList)
                .navigation()
        }
        // The click has already toggled the checkbox, so checked means liked (status 1) and
        // unchecked means not liked (status 2). The local count moves by one to match: 5 likes
        // becomes 6 when checked, then 5 again when unchecked.
        commentCountBottomText.setOnClickListener {
            if (topicDetail != null){
                topicDetail?.status =  if (commentCountBottomText.isChecked){
                    1
                }else{
                    2
                }
            }
            if (topicDetail != null){
                if (topicDetail?.status==1){
                    topicDetail?.likeCount =topicDetail?.likeCount?.plus(1)?:0
                }else{
                    topicDetail?.likeCount =topicDetail?.likeCount?.minus(1)?:0
                }
                commentCountBottomText.text = (topicDetail?.likeCount ?: 0).likeCountFormat()
            }

            // The status is sent to the presenter even when topicDetail has not loaded yet, since
            // it is derived from the checkbox alone.
            val status  =if (commentCountBottomText.isChecked){
                1
            }else{
                2
            }
            Log.i("TopicDetail","status===="+status)
            presenter.updateLikeStatus(intent.getIntExtra("topic_id",-1),status)
            changed = true
        }
        commentAdapter.setOnDeleteListener(object :TopicCommentAdapter.OnDeleteListener{
            override fun onDelete(bean: TopicCommentListBean) {
                CommonDialog(context).run {
                    setTitle("确定删除此评论吗？")
                    setPositiveText("删除评论")
                    setOnPositiveClickListener {
                        presenter.deleteComment(bean.id)
                        dismiss()
                    }
                    setOnNegativeClickListener { dismiss() }
                    show()
                }
            }

        })

        commentAdapter.setOnRefresh {
            refresh()
            attachPresenter()
        }
        // Does nothing until onTopicDetailLoaded has set currentTopic.
        reportIcon.setOnClickListener {
            // 上报
            val topic = currentTopic ?: return@setOnClickListener
            ServiceLocator.getService(ShareRecorder::class.java)?.run {
                // The callback receives the chosen menu item id. Shielding records code 3 with the
                // author uid, the same code onTopicCommentsLoaded uses to drop comments by that
                // user; not interested records code 4 with the topic id. Both close the screen
                // with changed set.
                loadShareCount(context) { itemId ->
                    when (itemId) {
                        R.id.menu_action_shield -> {
                            // 屏蔽
                            recordShare(3, topic.uid.toString())
                            changed = true
                            finish()
                        }

                        R.id.menu_action_not_interested -> {
                            // 不感兴趣
                            recordShare(4, topic.id.toString())
                            changed = true
                            finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * Only resets the page counter; the caller must still call attachPresenter to reload.
     */
    private fun refresh() {
        page = 1
    }

    private var currentTopic: TopicDetailBean? = null

    /**
     * A failed request and a successful one with a null detail are handled the same: the bottom
     * bar is hidden and the error state shown.
     */
    override fun onTopicDetailLoaded(success: Boolean, detail: TopicDetailBean?) {
        if (success) {
            detail?.run {
                currentTopic = this
                headerImage.loadImage(avatar) {
                    centerCrop().placeholder(R.drawable.ic_default_head_img)
                }
                nameText.text = nickname
                tvTime.text = TimeUtil.format(time * 1000)
                tvTitle.text = title
                tvContent.text = content
                upmans?.run {
                    if (this.isNotEmpty()) {
                        // A null or empty upmans list leaves the image adapter's previous items in
                        // place.
                        upmanAdapter.setItems(upmans)
                    }
                }
                // At load the raw count is shown with toString, while the like click shows it
                // through likeCountFormat.
                commentCountBottomText.text = likeCount.toString()
                // 是否点赞
                commentCountBottomText.isChecked = status==1
                topicDetail = this

                setBottomVisibility(View.VISIBLE)
            } ?: run {
                setBottomVisibility(View.GONE)
                mSl.showError()
            }
        } else {
            setBottomVisibility(View.GONE)
            mSl.showError()
        }
    }
    /**
     * After a successful deletion the list is reloaded from page 1 rather than removing the item
     * locally.
     */
    override fun onCommentDeleted(success: Boolean){
        if (success){
            refresh()
            attachPresenter()
            changed = true
        }
    }

    /**
     * Requests the page currently in page with the fixed size of 20.
     */
    override fun attachPresenter() {
        presenter.loadTopicComments(intent.getIntExtra("topic_id", -1), page, pageSize)
    }

    override fun onTopicCommentsLoaded(pageBean: BasePageBean<TopicCommentListBean>?) {
        pageBean?.run {
            mSl.showContent()
            commentCountText.text = total.toString()
            // Drops comments whose author was recorded with code 3 or whose id was recorded with
            // code 6. When no ShareRecorder is available dataList is null and the unfiltered list
            // is used.
            val dataList = shareRecorder?.let { shareRecorder ->
                list.filter { commentListBean ->
                    !shareRecorder.isShareRecorded(
                        3,
                        commentListBean.uid.toString()
                    ) && !shareRecorder.isShareRecorded(
                        6,
                        commentListBean.id.toString()
                    )
                }
            }

            // Page 1 replaces the adapter contents; later pages append.
            if (page == 1) {
                commentAdapter.setItems(dataList ?: list)
            } else {
                commentAdapter.addAll(dataList ?: list)
            }
            // Paging is judged on the unfiltered list size, so filtered-out comments do not end
            // paging early. With pageSize 20, a page of 20 moves page to 2 and keeps load-more
            // open; a page of 7 ends loading, or shows the empty state if nothing is displayed.
            if (!list.isNullOrEmpty() && list.size >= pageSize) {
                commentAdapter.getLoadMoreView().loadMoreComplete()
                page++
            } else {
                if (commentAdapter.isEmpty()) {
                    mSl.showEmpty()
                } else {
                    commentAdapter.getLoadMoreView().loadMoreEnd()
                }
            }
        } ?: run {
            // A null page shows the error layout only when no comments are on screen; otherwise
            // only the load-more footer reports the failure.
            showFailure()
            if (commentAdapter.isEmpty()) {
                mSl.showError()
            } else {
                commentAdapter.getLoadMoreView().loadMoreFail()
            }
        }
    }

    /**
     * Finishing here goes through the overridden finish, so the caller gets RESULT_OK.
     */
    override fun onTopicDeleted(success: Boolean) {
        if (success) {
            changed = true
            finish()
        }
    }

    /**
     * May be null when no ShareRecorder service is registered; comment filtering is then skipped.
     */
    private val shareRecorder: ShareRecorder? by lazy {
        ServiceLocator.getService(ShareRecorder::class.java)
    }

    /**
     * RESULT_OK is set only if a like, praise, deletion or report happened; otherwise the result
     * is left as it was.
     */
    override fun finish() {
        if (changed) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()

    }

    /**
     * The link to the moment, the comment header, the comment bar and the divider are always shown
     * or hidden together, following whether the topic detail loaded.
     */
    private fun setBottomVisibility(visibility: Int) {
        goToLayout.visibility = visibility
        commentHeaderLayout.visibility = visibility
        commentBarLayout.visibility = visibility
        line.visibility = visibility
    }
}
