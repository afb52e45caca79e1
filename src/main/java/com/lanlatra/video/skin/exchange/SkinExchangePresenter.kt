/*
 * Presenter for a skin exchange. It creates a SkinTypesModelImpl as its model, and exchangeSkin
 * sends the skin id through it. On success it shows the response data in the view with a success
 * toast; on failure it toasts the error message.
 */
package com.lanlatra.video.skin.exchange

import android.content.Context
import com.lanlatra.basic.error.getErrorMessage
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.basic.util.showToast

class SkinExchangePresenter(context: Context) :
    BasePresenter<SkinTypesModel, SkinTypesView>(context), SkinExchangeContract {

    override fun createModel(): SkinTypesModel = SkinTypesModelImpl()

    override fun exchangeSkin(skinId: Int) {
        model.requestSkinTypes(skinId, createObserver(onResponseSuccess = {
            view.showSkinTypes(it.data)
            context.showToast("兑换成功")
        }, onResponseError = { e ->
            context.showToast(e.getErrorMessage())
        }))
    }
}
