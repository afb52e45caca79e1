package app.account.service

/**
 * 接口返回 401（登录失效）或 402（需要付费）时由网络层回调。
 */
interface AccountService {
    fun onUnauthorized()

    fun onPaymentRequired()
}
