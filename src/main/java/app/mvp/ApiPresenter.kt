/*
 * Base for network models that use Retrofit service proxies, each created once per base URL and
 * service class and cached per presenter. Proxies come from RetrofitFactory, so all presenters
 * share the Retrofit for a URL. applySchedulers subscribes on io and delivers on the main thread.
 */
package app.mvp

import app.core.data.net.RetrofitFactory
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.reflect.ParameterizedType

/**
 * 网络 Model 基类：按服务器地址创建接口 S 的实例，请求在 io 线程执行、在主线程回调。
 */
abstract class ApiPresenter<S> {
    private val services = HashMap<String, Any>()

    /** 默认的服务器地址 */
    abstract fun getBaseUrl(): String

    /** 接口类，默认取自类型参数 S */
    @Suppress("UNCHECKED_CAST")
    open fun getServiceClass(): Class<S> {
        // Walks up the superclass chain to the parameterization of ApiPresenter itself and returns
        // its first type argument, so a subclass must fix S to a concrete class.
        var type = javaClass.genericSuperclass
        var cls: Class<*> = javaClass
        while (type !is ParameterizedType || type.rawType != ApiPresenter::class.java) {
            cls = cls.superclass
            type = cls.genericSuperclass
        }
        return type.actualTypeArguments[0] as Class<S>
    }

    /** 默认地址上的接口 */
    val api: S get() = getService(getBaseUrl())

    /** 指定地址上的接口 */
    fun getService(baseUrl: String): S = getService(baseUrl, getServiceClass())

    /** 指定地址上的另一个接口 */
    @Suppress("UNCHECKED_CAST")
    fun <A> getService(baseUrl: String, serviceClass: Class<A>): A = synchronized(services) {
        // The cache key joins base URL and class name with a space, and the map is guarded by its
        // own lock.
        services.getOrPut("$baseUrl ${serviceClass.name}") {
            RetrofitFactory.getRetrofit(baseUrl).create(serviceClass) as Any
        } as A
    }

    fun <T : Any> applySchedulers(observable: Observable<T>): Observable<T> =
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
