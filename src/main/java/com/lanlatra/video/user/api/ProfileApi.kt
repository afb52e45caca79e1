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

    fun getAreaList2(observer: Observer<BaseResponse<BasePageBean<AreaBean>>>): Unit

    fun getHelp(observer: Observer<BaseResponse<HelpBean>>): Unit

    fun logout(observer: Observer<BaseResponse<Void>>): Unit

    fun changePassword(
        name: String,
        type: String,
        data: String,
        observer: Observer<BaseResponse<Void>>
    ): Unit

    fun updateProfile(
        file: File?,
        memberId: String,
        price: Int,
        lang: String,
        name: String,
        source: Int,
        extra: PersonalExtraBean,
        observer: Observer<BaseResponse<User>>
    ): Unit

    /**
     * This has the same parameter names as updateProfile but different types: memberId is a File,
     * price a String, lang an Int and source a String. Positional calls must follow this
     * signature.
     */
    fun updateProfileWithAvatar(
        file: File?,
        memberId: File?,
        price: String,
        lang: Int,
        name: String,
        source: String,
        extra: PersonalExtraBean,
        observer: Observer<BaseResponse<User>>
    ): Unit

    fun bindAccount(
        phone: String,
        code: String,
        paid: String,
        observer: Observer<BaseResponse<User>>
    ): Unit

    fun uploadAvatar(
        file: String,
        color: String,
        img1: File?,
        observer: Observer<BaseResponse<Void>>
    ): Unit

    /**
     * Every field is a String, including position and videoId, so numeric values must be converted
     * by the caller.
     */
    fun submitFeedback(
        file: String,
        content: String,
        position: String,
        videoId: String,
        reason: String,
        observer: Observer<BaseResponse<Void>>
    ): Unit

    fun checkUpdate(observer: Observer<BaseResponse<UpdateBean>>): Unit

    /**
     * Takes the same name and type as changePassword, but no data.
     */
    fun resetPassword(
        name: String,
        type: String,
        observer: Observer<BaseResponse<Void>>
    ): Unit
}
