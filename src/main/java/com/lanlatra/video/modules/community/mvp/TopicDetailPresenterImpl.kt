/*
 * Each topic-detail action becomes a call on the model's community API, which runs through the
 * model's schedulers and is subscribed with an observer from createObserver. Loads and deletions
 * report back to the view with a success flag, or with null data. The two like calls subscribe
 * without handlers, so the view gets no callback from them. Every view callback checks
 * isViewAttached first, so a response that arrives after the view detaches is dropped.
 */
package com.lanlatra.video.modules.community.mvp

import android.content.Context
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver

/**
 * 话题详情：话题、评论分页、点赞和删除
 */
class TopicDetailPresenterImpl(context: Context) :
    BasePresenter<TopicDetailModel, TopicDetailView>(context), TopicPresenter {

    /**
     * Supplies the model whose api and applySchedulers every request below goes through.
     */
    override fun createModel(): TopicDetailModel = TopicDetailModel()

    override fun loadTopicDetail(topicId: Int) {
        model.applySchedulers(model.api.getTopic(topicId)).subscribe(createObserver(onResponseSuccess = {
            if (isViewAttached) view.onTopicDetailLoaded(true, it.data)
        }, onResponseError = {
            if (isViewAttached) view.onTopicDetailLoaded(false, null)
        }))
    }

    /**
     * page and pageSize go to the server unchanged. On error the view receives null instead of an
     * empty page, so it can tell a failure apart from a topic with no comments.
     */
    override fun loadTopicComments(topicId: Int, page: Int, pageSize: Int) {
        model.applySchedulers(model.api.listTopicComments(topicId, page, pageSize)).subscribe(createObserver(onResponseSuccess = {
            if (isViewAttached) view.onTopicCommentsLoaded(it.data)
        }, onResponseError = {
            if (isViewAttached) view.onTopicCommentsLoaded(null)
        }))
    }

    /**
     * No handlers are passed, so no view callback follows, and the caller has to keep its own like
     * state in step.
     */
    override fun praiseComment(commentId: Int, status: Int) {
        model.applySchedulers(model.api.likeTopicComment(commentId, status)).subscribe(createObserver())
    }

    /**
     * Like praiseComment, the result is not reported to the view.
     */
    override fun updateLikeStatus(topicId: Int, status: Int) {
        model.applySchedulers(model.api.likeTopic(topicId, status)).subscribe(createObserver())
    }

    /**
     * Success and failure both arrive through onTopicDeleted. A detached view receives neither.
     */
    override fun deleteTopic(topicId: Int) {
        model.applySchedulers(model.api.deleteTopic(topicId)).subscribe(createObserver(onResponseSuccess = {
            if (isViewAttached) view.onTopicDeleted(true)
        }, onResponseError = {
            if (isViewAttached) view.onTopicDeleted(false)
        }))
    }

    override fun deleteComment(commentId: Int) {
        model.applySchedulers(model.api.deleteTopicComment(commentId)).subscribe(createObserver(onResponseSuccess = {
            if (isViewAttached) view.onCommentDeleted(true)
        }, onResponseError = {
            if (isViewAttached) view.onCommentDeleted(false)
        }))
    }
}
