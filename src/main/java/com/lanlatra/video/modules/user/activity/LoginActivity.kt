/*
 * Logs a user in with an SMS code. One button requests a code and the other submits the phone
 * number and code, and both check the input locally first. The activity also implements
 * UserDataSource: every method forwards to UserRepository through observer, which runs success
 * handlers on the main thread and shows errors as toasts. On this screen, the click handlers call
 * sendVerifyCode and loginByMobile.
 */
package com.lanlatra.video.modules.user.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import app.view.bind.ext.bindView
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.error.getErrorMessage
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.basic.util.showToast
import com.lanlatra.video.modules.user.bean.PersonalExtraBean
import com.lanlatra.video.modules_user.R
import com.lanlatra.video.user.api.UserDataSource
import com.lanlatra.video.user.api.UserRepository
import java.io.File

/**
 * 手机验证码登录页：获取验证码、登录；登录成功后用户已存入 GlobalData，页面关闭。
 */
@Route(path = "/user/login")
class LoginActivity : BaseActivity(R.layout.activity_login), UserDataSource {

    /**
     * One repository per activity; every UserDataSource method below goes through it.
     */
    private val repository = UserRepository()

    private val etPhone by bindView<EditText>(R.id.et_phone)
    private val etCode by bindView<EditText>(R.id.et_code)
    private val tvSendCode by bindView<TextView>(R.id.tv_send_code)
    private val tvLogin by bindView<TextView>(R.id.tv_login)

    override fun onInitContent(savedInstanceState: Bundle?) {
        tvSendCode.setOnClickListener {
            val phone = etPhone.text.toString().trim()
            // Only the trimmed length is checked, so any input that is not exactly 11 characters
            // shows the phone toast; a 10-digit number, for example, is rejected before any
            // request.
            if (phone.length != 11) {
                showToast(R.string.login_phone_empty)
            } else {
                // Both the code request and the login send the fixed event name login.
                sendVerifyCode(phone, EVENT_LOGIN)
            }
        }
        tvLogin.setOnClickListener {
            val phone = etPhone.text.toString().trim()
            val code = etCode.text.toString().trim()
            // The phone is checked before the code, so when both are wrong only the phone toast
            // appears.
            when {
                phone.length != 11 -> showToast(R.string.login_phone_empty)
                code.isEmpty() -> showToast(R.string.login_code_empty)
                else -> loginByMobile(phone, code, EVENT_LOGIN)
            }
        }
    }

    /** 登录、退出的结果在请求线程上到达，界面操作回到主线程 */
    private fun <T : Any> observer(onSuccess: (T) -> Unit = {}) = createObserver<T>(
        onResponseSuccess = { runOnUiThread { onSuccess(it) } },
        onResponseError = { runOnUiThread { showToast(getErrorMessage(it)) } }
    )

    override fun sendVerifyCode(phoneNum: String, event: String) {
        // The success toast runs on the main thread through observer; on failure, the server's
        // error message is shown instead.
        repository.sendSmsCode(phoneNum, event, observer {
            showToast(R.string.login_code_sent)
        })
    }

    override fun loginByMobile(userAccount: String, password: String, event: String) {
        repository.login(userAccount, password, event, observer {
            showToast(R.string.login_success)
            // The activity closes only after the repository reports success; on failure the screen
            // stays open for another try.
            finish()
        })
    }

    override fun loadAreaList() {
        // The result is discarded, because observer's default success handler does nothing; only
        // errors appear, as toasts.
        repository.getAreaList(observer())
    }

    override fun loadMemberLevel() {
        repository.getLevelInfo(observer())
    }

    override fun refreshUserInfo() {
        // Requests member info for the current user's id directly through the repository api, and
        // applies the repository's schedulers before subscribing.
        val upstream = repository.api.getMemberInfo(User.getInstance().id)
        repository.applySchedulers(upstream).subscribe(observer<BaseResponse<User>> {
            // Only nickname and avatar are copied into the shared User instance; its other fields
            // keep their values.
            User.getInstance().apply {
                nickname = it.data.nickname
                avatar = it.data.avatar
            }
        })
    }

    override fun changeMobile(
        newMobile: String,
        newCaptcha: String,
        oldMobile: String,
        oldCaptcha: String,
        event: String
    ) {
        repository.changeMobile(newMobile, newCaptcha, oldMobile, oldCaptcha, event, observer())
    }

    override fun verifyCaptcha(mobile: String, captcha: String, event: String) {
        repository.bindMobile(mobile, captcha, event, observer())
    }

    override fun logout() {
        // Closes the activity once logout succeeds.
        repository.logout(observer { finish() })
    }

    override fun submitFeedback(phone: String, contactUs: String, photoPath: File?) {
        repository.submitFeedback(phone, contactUs, photoPath, observer())
    }

    override fun loadHelpList() {
        repository.getHelp(observer())
    }

    override fun updateUserInfo(
        avatar: File?,
        nickName: String,
        gender: Int,
        birthday: String,
        personalSign: String,
        type: Int,
        extra: PersonalExtraBean
    ) {
        repository.updateProfile(avatar, nickName, gender, birthday, personalSign, type, extra, observer())
    }

    override fun updateUserInfoWithCover(
        avatar: File?,
        cover: File?,
        nickName: String,
        gender: Int,
        birthday: String,
        personalSign: String,
        extra: PersonalExtraBean
    ) {
        repository.updateProfileWithAvatar(avatar, cover, nickName, gender, birthday, personalSign, extra, observer())
    }

    companion object {
        /**
         * The event name sent with both the code request and the login request.
         */
        private const val EVENT_LOGIN = "login"
    }
}
