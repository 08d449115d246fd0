/*
 * Starts this folder's stand-ins (PanelStub, ProviderStub) on loopback ports chosen at start, once
 * per JVM, and points the app's provider setting at ProviderStub. The README's start and the tests
 * both go through start().
 */
package stubs

import android.content.Context
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors

object Stubs {
    data class Urls(val panel: String, val provider: String)

    /** Starts both servers unless this JVM already has them, and returns their base URLs. */
    @Synchronized
    fun start(root: File = File("stubs")): Urls {
        System.getProperty("stubs.panel")?.let { return Urls(it, System.getProperty("stubs.provider")) }
        val data = File(root, "data/panel.json").reader().use { JsonParser.parseReader(it).asJsonObject }
        val panel = serve(PanelStub(data, File(root, "media")))
        val provider = serve(ProviderStub(File(root, "provider")))
        System.setProperty("stubs.panel", panel)
        System.setProperty("stubs.provider", provider)
        return Urls(panel, provider)
    }

    /** Starts the stand-ins and makes the app's provider endpoints (HorizonRegistry) use ProviderStub. */
    fun startFor(context: Context): Urls = start().also {
        context.getSharedPreferences("horizon", Context.MODE_PRIVATE).edit().putString("base_url", it.provider).commit()
    }

    private fun serve(handler: com.sun.net.httpserver.HttpHandler): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/", handler)
        server.executor = Executors.newFixedThreadPool(4) { Thread(it).apply { isDaemon = true } }
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }
}
