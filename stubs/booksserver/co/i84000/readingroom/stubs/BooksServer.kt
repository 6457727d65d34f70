// Stand-in for the books server that BookCollectionManager.update asks for manifest.v2.json: a
// small HTTP server on this machine that serves the manifest file of the folder it is given,
// with Last-Modified, and answers 304 to an If-Modified-Since not older than the file.
package co.i84000.readingroom.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class BooksServer(private val folder: File) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Every request the server answered, with its status: the tests read them. */
    val answered = mutableListOf<Int>()

    val manifestURL: String
        get() = "http://127.0.0.1:${server.address.port}/manifest.v2.json"

    init {
        server.createContext("/") { exchange ->
            val file = File(folder, exchange.requestURI.path.removePrefix("/"))
            val status = if (!file.isFile) {
                404
            } else {
                val modified = Instant.ofEpochMilli(file.lastModified()).epochSecond
                val since = exchange.requestHeaders.getFirst("If-Modified-Since")?.let {
                    runCatching { Instant.from(DateTimeFormatter.RFC_1123_DATE_TIME.parse(it)).epochSecond }.getOrNull()
                }
                if (since != null && since >= modified) 304 else 200
            }
            synchronized(answered) { answered.add(status) }
            if (status == 200) {
                val data = file.readBytes()
                exchange.responseHeaders.add("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC)))
                exchange.sendResponseHeaders(200, data.size.toLong())
                exchange.responseBody.use { it.write(data) }
            } else {
                exchange.sendResponseHeaders(status, -1)
                exchange.close()
            }
        }
    }

    fun start(): BooksServer = apply { server.start() }

    fun stop() = server.stop(0)
}
