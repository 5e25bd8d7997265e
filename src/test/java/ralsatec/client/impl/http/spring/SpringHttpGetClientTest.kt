/*
 * Tests SpringHttpGetClient against a local JDK HTTP server whose status and body come from each
 * request's URI. Each test calls the get helper, then checks the returned response and the
 * Authorization header the handler stored in shared state. The tests expect 200 and 401 to be
 * returned, with 401 listing both challenges, while 500 and 204 throw RestClientResponseException.
 */
package ralsatec.client.impl.http.spring

import java.net.InetSocketAddress
import java.net.URI

import com.sun.net.httpserver.HttpServer
import org.springframework.web.client.RestClientResponseException
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class SpringHttpGetClientTest {
    /**
     * The server's handler thread writes this and the test thread reads it, hence volatile.
     */
    @Volatile private var seenAuthorization: String? = null

    // Answers /STATUS?BODY; a 401 carries two challenges.
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            seenAuthorization = exchange.requestHeaders.getFirst("Authorization")
            // A path of "/401" becomes status 401.
            val status = exchange.requestURI.path.drop(1).toInt()
            if (status == 401) exchange.responseHeaders["WWW-Authenticate"] = listOf("Basic", "Bearer")
            val body = exchange.requestURI.query.orEmpty().toByteArray()
            // A length of -1 sends no body, which the 204 case needs; otherwise the exact byte
            // count is declared.
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    private fun get(path: String, authorization: String? = null) =
        SpringHttpGetClient().get(URI("http://127.0.0.1:${server.address.port}/$path"), authorization)

    @AfterTest
    fun stop() = server.stop(0)

    @Test
    fun okReturnsBodyAndSendsAuthorizationOnlyWhenGiven() {
        val response = get("200?hello", "Bearer t")
        assertEquals(200, response.statusCode)
        assertEquals("hello", response.body)
        assertEquals("Bearer t", seenAuthorization)
        assertEquals("", get("200").body)
        // The second request carried no Authorization header, so getFirst returned null and
        // replaced the earlier value.
        assertNull(seenAuthorization)
    }

    @Test
    fun unauthorizedIsReturnedWithEveryChallenge() {
        val response = get("401")
        assertEquals(401, response.statusCode)
        assertEquals(listOf("Basic", "Bearer"), response.authenticate)
        // Only 401 replies set WWW-Authenticate, so a 200 is expected to report null.
        assertNull(get("200").authenticate)
    }

    @Test
    fun otherStatusesThrow() {
        for (status in listOf("500", "204")) assertFailsWith<RestClientResponseException> { get(status) }
    }
}
