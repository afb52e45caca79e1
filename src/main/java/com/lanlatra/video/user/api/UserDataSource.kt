package com.lanlatra.video.user.api

import com.lanlatra.video.modules.user.bean.PersonalExtraBean

import java.io.File

/**
 * Every method returns Unit, so results must be delivered by the implementing side, not to the
 * caller.
 */
interface UserDataSource {
    /**
     * 发送验证码
     */
    fun sendVerifyCode(phoneNum: String, event: String)

    /**
     * 通过手机验证码登录
     */
    fun loginByMobile(userAccount: String, password: String, event: String)

    /**
     * 获取地区信息
     */
    fun loadAreaList()

    /**
     * 获取用户当前会员等级
     */
    fun loadMemberLevel()

    /**
     * 刷新用户信息
     */
    fun refreshUserInfo()

    /**
     * 提交修改手机号
     */
    fun changeMobile(
        newMobile: String,
        newCaptcha: String,
        oldMobile: String,
        oldCaptcha: String,
        event: String
    )

    /**
     * 验证验证码
     */
    fun verifyCaptcha(
        mobile: String,
        captcha: String,
        event: String
    )

    /**
     * 退出登录
     */
    fun logout()

    /**
     * Sends the feedback text and a contact. photoPath may be null when no image is attached.
     */
    fun submitFeedback(
        phone: String,
        contactUs: String,
        photoPath: File?
    )

    /**
     * 获取帮助信息
     */
    fun loadHelpList()


    /**
     * 用户更新个人信息
     * @param avatar 头像
     * @param nickName 昵称
     * @param gender 性别
     * @param birthday 生日
     * @param personalSign 个签
     */
    fun updateUserInfo(
        avatar: File?,
        nickName: String,
        gender: Int,
        birthday: String,
        personalSign: String,
        type: Int,
        extra: PersonalExtraBean
    )

    /**
     * 用户更新个人信息
     * @param avatar 头像
     * @param nickName 昵称
     * @param gender 性别
     * @param birthday 生日
     * @param personalSign 个签
     * @param cover 封面路径
     */
    fun updateUserInfoWithCover(
        avatar: File?,
        cover: File?,
        nickName: String,
        gender: Int,
        birthday: String,
        personalSign: String,
        extra: PersonalExtraBean
    )
}
