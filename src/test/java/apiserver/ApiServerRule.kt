package apiserver

import androidx.core.content.FileProvider
import com.lanlatra.basic.config.URLConfig
import org.junit.rules.ExternalResource

/** Starts the API-server stand-in for a test and points the app's host setting at it. */
class ApiServerRule : ExternalResource() {
    lateinit var server: ApiServer

    override fun before() {
        server = ApiServer.start()
        URLConfig.baseUrl = server.baseUrl
        // FileProvider keeps the folders of the first test that used it; each test has a data folder of its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    override fun after() = server.stop()
}
