/*
 * Stand-in for the provider's web host: its configuration (config.json: layout type, sport /
 * novelas / kids category ids, logo), the logo, and plain pages for the ad banner (ads.html) and the
 * sport agenda (sport.html), served from stubs/provider.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.File

class ProviderStub(private val dir: File) : HttpHandler {
    override fun handle(exchange: HttpExchange) = exchange.use {
        val name = exchange.requestURI.path.removePrefix("/")
        if (name.isEmpty() || '/' in name || name.startsWith(".")) HttpFiles.send(exchange, 404, ByteArray(0), "txt")
        else HttpFiles.sendFile(exchange, File(dir, name))
    }
}
