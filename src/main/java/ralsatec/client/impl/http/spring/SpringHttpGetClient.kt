/*
 * Sends HTTP GET requests through one Spring RestTemplate and wraps each reply as an
 * IHttpResponse, with the template's error handler configured once at construction.
 */
package ralsatec.client.impl.http.spring

import java.net.URI

import ralsatec.client.http.IHttpGetClient
import ralsatec.client.http.IHttpResponse

import org.springframework.http.HttpEntity
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpMethod
import org.springframework.http.HttpStatus
import org.springframework.http.client.ClientHttpResponse
import org.springframework.web.client.DefaultResponseErrorHandler
import org.springframework.web.client.RestTemplate

class SpringHttpGetClient : IHttpGetClient {
    private val restTemplate = RestTemplate()

    init {
        // 401 is not treated as an error so the authentication challenge can be read from the response
        restTemplate.errorHandler = object : DefaultResponseErrorHandler() {
            override fun hasError(response: ClientHttpResponse): Boolean {
                val statusCode = response.statusCode
                // Any other status, including other 2xx codes, goes to the default handling, so
                // exchange throws instead of returning.
                return !(statusCode == HttpStatus.OK || statusCode == HttpStatus.UNAUTHORIZED)
            }
        }
    }

    override fun get(uri: URI, authorization: String?): IHttpResponse {
        // A null authorization sends the read-only HttpHeaders.EMPTY; otherwise the value is sent
        // verbatim in a fresh header set.
        val headers = authorization?.let { auth -> HttpHeaders().also { it[HttpHeaders.AUTHORIZATION] = auth } } ?: HttpHeaders.EMPTY
        val response = restTemplate.exchange(uri, HttpMethod.GET, HttpEntity<Void>(headers), String::class.java)
        return object : IHttpResponse {
            // Null when the reply carries no WWW-Authenticate header.
            override val authenticate: List<String>? = response.headers[HttpHeaders.WWW_AUTHENTICATE]
            override val statusCode: Int = response.statusCode.value()
            // A missing body becomes an empty string.
            override val body: String = response.body ?: ""
        }
    }
}
