package apiserver

import com.lanlatra.basic.config.URLConfig
import org.junit.rules.ExternalResource

/** Starts the API-server stand-in for a test and points the app's host setting at it. */
class ApiServerRule : ExternalResource() {
    lateinit var server: ApiServer

    override fun before() {
        server = ApiServer.start()
        URLConfig.baseUrl = server.baseUrl
    }

    override fun after() = server.stop()
}
