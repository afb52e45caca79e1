package com.lanlatra.video.modules.index.messagemvp

import android.content.Context
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver

/** 会员页面Presenter实现 */
class MemberPresenterImpl(context: Context) :
    BasePresenter<UserApi, MemberView>(context), MemberPresenter {

    override fun createModel(): UserApi = UserModel()

    override fun refreshUser(userId: Int) {
        loadUser()
    }

    override fun loadMemberPage(userId: Int) {
        // Page data for userId goes to showMemberPage, and errors go to showError.
        getModel().getMemberPage(userId, createObserver(onResponseSuccess = {
            getView().showMemberPage(it.data)
        }, onResponseError = {
            getView().showError(it)
        }))
    }

    /**
     * Fetches the signed-in user; errors reach showError with null as the second argument.
     */
    fun loadUser() {
        getModel().getUser(createObserver(onResponseSuccess = {
            getView().showUser(it.data)
        }, onResponseError = {
            getView().showError(it, null)
        }, checkResponseCode = true))
    }
}
