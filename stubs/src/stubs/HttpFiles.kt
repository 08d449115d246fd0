/*
 * Stand-in helper: answers a request with a local file, honouring a "Range: bytes=N-M" header, as the
 * stand-in servers of this folder need to serve media and pages.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File

internal object HttpFiles {
    private val types = mapOf(
        "json" to "application/json; charset=utf-8", "html" to "text/html; charset=utf-8", "png" to "image/png",
        "mp4" to "video/mp4", "ts" to "video/mp2t", "m3u8" to "application/vnd.apple.mpegurl"
    )

    fun send(exchange: HttpExchange, status: Int, body: ByteArray, extension: String) {
        exchange.responseHeaders.add("Content-Type", types[extension] ?: "application/octet-stream")
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    fun sendFile(exchange: HttpExchange, file: File) {
        if (!file.isFile) return send(exchange, 404, "not found".toByteArray(), "txt")
        val bytes = file.readBytes()
        // A suffix range such as "bytes=-500" does not match this pattern, so the whole file
        // returns with 200, whereas HTTP range handling would return the last 500 bytes.
        val range = exchange.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d+)-(\\d*)").find(it) }
        if (range == null) return send(exchange, 200, bytes, file.extension)
        val start = range.groupValues[1].toInt()
        val end = range.groupValues[2].toIntOrNull()?.coerceAtMost(bytes.size - 1) ?: (bytes.size - 1)
        if (start >= bytes.size) {
            exchange.responseHeaders.add("Content-Range", "bytes */${bytes.size}")
            return send(exchange, 416, ByteArray(0), file.extension)
        }
        exchange.responseHeaders.add("Content-Range", "bytes $start-$end/${bytes.size}")
        send(exchange, 206, bytes.copyOfRange(start, end + 1), file.extension)
    }
}
