/*
 * Makes member-level requests against URLConfig.URL_API and passes the result to the caller's
 * observer after applySchedulers.
 */
package app.userlevel

import app.mvp.ApiPresenter
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.bean.UserLevel
import io.reactivex.rxjava3.core.Observer

class UserLevelPresenter : ApiPresenter<UserLevelApi>() {

    /**
     * Left empty. Every request here names its host through getService(URLConfig.URL_API).
     */
    override fun getBaseUrl(): String = ""

    /**
     * Gets the level info with no parameters.
     */
    fun fetchUserLevel(observer: Observer<BaseResponse<UserLevel>>) {
        applySchedulers(getService(URLConfig.URL_API).getLevelInfo()).subscribe(observer)
    }

    /**
     * All four values go to postMemberLevel as form fields, unchanged.
     */
    fun saveUserLevel(
        id: String?,
        sign: String?,
        minutes: Int,
        random: String,
        observer: Observer<BaseResponse<UserLevel>>
    ) {
        applySchedulers(getService(URLConfig.URL_API).postMemberLevel(id, sign, minutes, random)).subscribe(observer)
    }
}
