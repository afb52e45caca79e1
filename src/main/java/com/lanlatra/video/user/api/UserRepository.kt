/*
 * Implements the profile operations as RxJava chains that send server requests and report results
 * to the caller's Observer. Login and logout add follow-up requests. A successful login stores the
 * user in GlobalData, saves the free-ad timestamp in the default MMKV store, then registers the
 * device with a signed payload before handing the original login response on. Logout clears the
 * stored user and saves the same timestamp. Both profile updates end with a member-info request
 * that falls back to the locally edited User singleton, so that singleton, GlobalData and the
 * "free_ad_second_timestamp" key are the shared state.
 */
package com.lanlatra.video.user.api

import android.os.Build

import cn.fxlcy.anative.Native

import com.lanlatra.basic.app.App
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.basic.device.DeviceInfoManager
import com.lanlatra.basic.exception.ResponseException
import com.lanlatra.basic.global.GlobalData
import com.lanlatra.basic.util.AppInfoUtil
import com.lanlatra.basic.util.SignUtils
import com.lanlatra.basic.util.onErrorDefault
import com.lanlatra.bean2.FreeAdTime
import com.lanlatra.bean2.PopularizePostInfo
import com.lanlatra.video.api.user.UpdateApi
import com.lanlatra.video.api.user.UserApi
import com.lanlatra.video.api.user.UserProfileApi
import com.lanlatra.video.modules.user.bean.AreaBean
import com.lanlatra.video.modules.user.bean.HelpBean
import com.lanlatra.video.modules.user.bean.LevelBean
import com.lanlatra.video.modules.user.bean.PersonalExtraBean
import com.lanlatra.video.modules.index.bean.UpdateBean
import com.tencent.mmkv.MMKV

import app.mvp.ApiPresenter

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Observer

import java.io.File

/**
 * Each call builds one request, passes it through applySchedulers and subscribes the caller's
 * observer. Nothing is cached here, so every call goes to the server.
 */
class UserRepository : ApiPresenter<UserProfileApi>(), ProfileApi {

    /**
     * Returns a page of areas from the V2 service.
     */
    override fun getAreaList(observer: Observer<BaseResponse<BasePageBean<AreaBean>>>) {
        val upstream = getService(URLConfig.URL_API_V2).getAreaList()
        applySchedulers(upstream).subscribe(observer)
    }

    /**
     * The observer gets the refreshed member info, not the update response.
     */
    override fun updateProfile(
        avatar: File?,
        nickName: String,
        gender: Int,
        birthday: String,
        personalSign: String,
        type: Int,
        extra: PersonalExtraBean,
        observer: Observer<BaseResponse<User>>
    ) {
        // The two area ids are sent as their toString() text.
        val upstream = api.updateProfile(
            avatar,
            nickName,
            gender,
            birthday,
            personalSign,
            type,
            extra.areaId.toString(),
            extra.subAreaId.toString()
        ).flatMap {
            // The update response is passed in but not read. A failed update ends the chain with
            // an error before the member lookup runs.
            applyUserInfo(avatar, nickName, gender, it)
        }
        applySchedulers(upstream).subscribe(observer)
    }

    /**
     * All arguments are evaluated before onErrorDefault runs, so the User singleton is changed
     * locally as soon as this is called, before the member lookup returns.
     */
    private fun applyUserInfo(
        avatar: File?,
        nickName: String,
        gender: Int,
        it: BaseResponse<*>
    ): ObservableSource<BaseResponse<User>> = api.getMemberInfo(User.getInstance().id).onErrorDefault(
        BaseResponse.of(User.getInstance().apply {
            avatar?.let { setAvatar("file://${avatar.absoluteFile}") }
            // nickName and gender are non-null, so these lets always run and always overwrite the
            // local values.
            nickName.let { setNickname(nickName) }
            gender.let { setGender(gender) }
        })
    )

    /**
     * The help content comes from the feedback-list endpoint of the V2 service.
     */
    override fun getHelp(observer: Observer<BaseResponse<HelpBean>>) {
        val upstream = getService(URLConfig.URL_API_V2).getFeedbackList()
        applySchedulers(upstream).subscribe(observer)
    }

    /**
     * The feedback is sent along with the app version, device id, phone model and OS release.
     */
    override fun submitFeedback(
        content: String,
        contact: String,
        photoPath: File?,
        observer: Observer<BaseResponse<Void>>
    ) {
        // The safe call passes a null id when User.getInstance() returns null.
        val upstream = getService(URLConfig.URL_API_V2, UserApi::class.java).submitFeedback(
            AppInfoUtil.getVersionName(App.getInstance()),
            AppInfoUtil.getDevice(App.getInstance()),
            Build.MODEL,
            Build.VERSION.RELEASE,
            User.getInstance()?.id,
            content,
            contact,
            photoPath
        )
        applySchedulers(upstream).subscribe(observer)
    }

    /**
     * The observer receives the logout response only after the free-ad time has been fetched. If
     * that second request fails, the observer gets an error even though the local user is already
     * cleared.
     */
    override fun logout(observer: Observer<BaseResponse<Void>>) {
        val upstream = api.logout()
        // clearLocalUser runs for every emitted logout response, whatever its success flag.
        applySchedulers(upstream).doOnNext {
            clearLocalUser(it)
        }.flatMap {
            // This inner request is chained after applySchedulers and is not itself passed through
            // it.
            getService(URLConfig.URL_API_V2).getFreeAdTime().map { freeAdTime ->
                saveFreeAdTimestampOnLogout(it, freeAdTime)
            }
        }.subscribe(observer)
    }

    /**
     * Stores the fetched timestamp and returns the logout response unchanged, so the observer
     * never sees the free-ad data.
     */
    private fun saveFreeAdTimestampOnLogout(
        it: BaseResponse<Void>,
        it1: BaseResponse<FreeAdTime>
    ): BaseResponse<Void> {
        // 保存免广告时间戳
        MMKV.defaultMMKV().encode("free_ad_second_timestamp", it1.data.timestamp)
        return it
    }

    /**
     * The response argument is ignored. Only the User entry in GlobalData is removed.
     */
    private fun clearLocalUser(it: BaseResponse<Void>) {
        GlobalData.getInstance().clear(User::class.java)
    }

    /**
     * This is the same flow as updateProfile, but it also uploads a cover file.
     */
    override fun updateProfileWithAvatar(
        avatar: File?,
        cover: File?,
        nickName: String,
        gender: Int,
        birthday: String,
        personalSign: String,
        extra: PersonalExtraBean,
        observer: Observer<BaseResponse<User>>
    ) {
        val upstream =
            api.updateProfileWithAvatars(
                avatar,
                cover,
                nickName,
                gender,
                birthday,
                personalSign,
                extra.areaId.toString(),
                extra.subAreaId.toString()
            ).flatMap {
                // The cover is not written to the local User on fallback. Only the avatar,
                // nickname and gender are applied.
                applyUserInfoWithCover(avatar, nickName, gender, it)
            }
        applySchedulers(upstream).subscribe(observer)
    }

    /**
     * This is the same fallback as applyUserInfo. Its arguments, and the edits to the singleton,
     * are evaluated before the member request runs.
     */
    private fun applyUserInfoWithCover(
        avatar: File?,
        nickName: String,
        gender: Int,
        it: BaseResponse<*>
    ): ObservableSource<BaseResponse<User>> =
        api.getMemberInfo(User.getInstance().id).onErrorDefault(
            BaseResponse.of(User.getInstance().apply {
                avatar?.let { setAvatar("file://${avatar.absoluteFile}") }
                nickName.let { setNickname(nickName) }
                gender.let { setGender(gender) }
            })
        )

    /**
     * The steps run in this order: login, store the user and free-ad time, then register the
     * device. A failure at any step reaches the observer as an error.
     */
    override fun login(
        userName: String,
        code: String,
        event: String,
        observer: Observer<BaseResponse<User>>
    ) {
        val upstream = api.login(userName, code, event)
        applySchedulers(upstream).doOnNext {
        }.flatMap {
            // A refused login stops here, so the device is never registered.
            saveLoginUser(it)
        }.flatMap {
            // The observer gets the login response only after device registration has succeeded.
            uploadPopularizeInfo(it)
        }.subscribe(observer)
    }

    /**
     * The signature is computed over the same android id and invite code that are also sent as
     * plain fields.
     */
    private fun uploadPopularizeInfo(it: BaseResponse<User>): ObservableSource<BaseResponse<User>> {
        // 上传激活和邀请
        val androidId = AppInfoUtil.getDevice(App.getInstance())
        // decodeString returns null when no invite code was stored, and that null is then both
        // signed and sent.
        val installInviteCode = MMKV.defaultMMKV().decodeString("install_invite_code")
        val data = PopularizePostInfo().apply {
            // 安卓id
            setAndroidId(androidId)
            // 推广邀请码
            setInviteCode(installInviteCode)
        }
        // The android id and invite code are sent in plain form and signed with the key from
        // Native.gpk().
        val upstream = getService(URLConfig.URL_API_V2).registerDevice(
            androidId,
            installInviteCode,
            SignUtils.sign(data, Native.gpk()),
            "Android ${Build.VERSION.RELEASE}",
            Build.MODEL,
            DeviceInfoManager.getInstance().deviceInfo?.identifier
        ).map { _ ->
            // 保持原结果
            it
        }
        // The registration result is dropped by the map above, so callers only see the login
        // response.
        return upstream
    }

    /**
     * The user is put into GlobalData before the free-ad time request starts.
     * A refused login stores nothing and ends in its ResponseException.
     */
    private fun saveLoginUser(it: BaseResponse<User>) =
        if (!it.isSuccessful) Observable.error<BaseResponse<User>>(ResponseException(it)) else GlobalData.getInstance().put(
            User::class.java,
            it.data
        ).let { _ ->
            getService(URLConfig.URL_API_V2).getFreeAdTime().map { freeAdTime ->
                saveFreeAdTimestamp(it, freeAdTime)
            }
        }

    /**
     * This is the login counterpart of saveFreeAdTimestampOnLogout. Both write the same MMKV key.
     */
    private fun saveFreeAdTimestamp(
        it: BaseResponse<User>,
        it1: BaseResponse<FreeAdTime>
    ): BaseResponse<User> {
        // 保存免广告时间戳
        MMKV.defaultMMKV().encode("free_ad_second_timestamp", it1.data.timestamp)
        return it
    }

    /**
     * Reads the level observable through the service's level getter.
     */
    override fun getLevelInfo(observer: Observer<BaseResponse<LevelBean>>) {
        val upstream = getService(URLConfig.URL_API_V2).level
        applySchedulers(upstream).subscribe(observer)
    }

    /**
     * The old mobile and its captcha are sent together with the new pair, in one request.
     */
    override fun changeMobile(
        mobile: String,
        captcha: String,
        oldMobile: String,
        oldCaptcha: String,
        event: String,
        observer: Observer<BaseResponse<Void>>
    ) {
        val upstream =
            getService(URLConfig.URL_API_V2).changeMobile(mobile, captcha, oldMobile, oldCaptcha, event)
        applySchedulers(upstream).subscribe(observer)
    }

    /**
     * Unlike changeMobile, this sends only the new mobile and its captcha.
     */
    override fun bindMobile(
        mobile: String,
        captcha: String,
        event: String,
        observer: Observer<BaseResponse<Void>>
    ) {
        val upstream =
            getService(URLConfig.URL_API_V2).bindMobile(mobile, captcha, event)
        applySchedulers(upstream).subscribe(observer)
    }

    override fun checkUpdate(observer: Observer<BaseResponse<UpdateBean>>) {
        // Uses the separate update base URL and sends the current version name for comparison.
        val upstream = getService(URLConfig.URL_UPDATE, UpdateApi::class.java).checkUpdate(
            2,
            AppInfoUtil.getVersionName(App.getInstance())
        )
        applySchedulers(upstream).subscribe(observer)
    }

    override fun getBaseUrl(): String = URLConfig.URL_BASE

    /**
     * Goes through the api service rather than getService, like login and logout.
     */
    override fun sendSmsCode(mobile: String, event: String, observer: Observer<BaseResponse<Void>>) {
        val upstream = api.sendSmsCode(mobile, event)
        applySchedulers(upstream).subscribe(observer)
    }

}
