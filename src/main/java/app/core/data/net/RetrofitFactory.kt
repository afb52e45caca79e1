/*
 * Caches one Retrofit per base URL, each built with the shared HTTP client, the shared Gson
 * converter and the RxJava 3 call adapter. Under contention getOrPut may run the builder more than
 * once, but the map keeps a single instance per URL.
 */
package app.core.data.net

import app.network.converter.GsonConverterFactory
import app.network.http.HttpClients
import com.lanlatra.basic.util.GsonUtil
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * 每个服务器地址一个 Retrofit，共用应用的 OkHttp 客户端和 Gson 转换器。
 */
object RetrofitFactory {
    private val retrofits = ConcurrentHashMap<String, Retrofit>()

    @JvmStatic
    fun getRetrofit(baseUrl: String): Retrofit = retrofits.getOrPut(baseUrl) {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(HttpClients.getClient())
            .addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson()))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
    }
}
