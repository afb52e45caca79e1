package com.lanlatra.video.user.api

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.video.modules.user.bean.AreaBean
import com.lanlatra.video.modules.user.bean.HelpBean
import com.lanlatra.video.modules.user.bean.LevelBean
import com.lanlatra.video.modules.user.bean.PersonalExtraBean
import com.lanlatra.video.modules.index.bean.UpdateBean
import io.reactivex.rxjava3.core.Observer
import java.io.File

/**
 * Each method returns Unit, and outcomes arrive only through the observer argument.
 */
interface ProfileApi {

    fun getLevelInfo(observer: Observer<BaseResponse<LevelBean>>): Unit

    fun getAreaList(observer: Observer<BaseResponse<BasePageBean<AreaBean>>>): Unit

    fun getHelp(observer: Observer<BaseResponse<HelpBean>>): Unit

    fun logout(observer: Observer<BaseResponse<Void>>): Unit

    fun bindMobile(
        mobile: String,
        captcha: String,
        event: String,
        observer: Observer<BaseResponse<Void>>
    ): Unit

    fun updateProfile(
        avatar: File?,
        nickName: String,
        gender: Int,
        birthday: String,
        personalSign: String,
        type: Int,
        extra: PersonalExtraBean,
        observer: Observer<BaseResponse<User>>
    ): Unit

    /**
     * This takes updateProfile's parameters with a cover File inserted second and no type, so most
     * positions hold a different type than there. Positional calls must follow this
     * signature.
     */
    fun updateProfileWithAvatar(
        avatar: File?,
        cover: File?,
        nickName: String,
        gender: Int,
        birthday: String,
        personalSign: String,
        extra: PersonalExtraBean,
        observer: Observer<BaseResponse<User>>
    ): Unit

    fun login(
        phone: String,
        code: String,
        event: String,
        observer: Observer<BaseResponse<User>>
    ): Unit

    fun submitFeedback(
        content: String,
        contact: String,
        photoPath: File?,
        observer: Observer<BaseResponse<Void>>
    ): Unit

    /**
     * Every field is a String, including oldMobile and oldCaptcha, so numeric values must be
     * converted by the caller.
     */
    fun changeMobile(
        mobile: String,
        captcha: String,
        oldMobile: String,
        oldCaptcha: String,
        event: String,
        observer: Observer<BaseResponse<Void>>
    ): Unit

    fun checkUpdate(observer: Observer<BaseResponse<UpdateBean>>): Unit

    /**
     * Takes the same mobile and event as bindMobile, but no captcha.
     */
    fun sendSmsCode(
        mobile: String,
        event: String,
        observer: Observer<BaseResponse<Void>>
    ): Unit
}
