/*
 * Contract for issuing an HTTP GET with an optional authorization value.
 */
package ralsatec.client.http

import java.net.URI

interface IHttpGetClient {
    fun get(uri: URI, authorization: String?): IHttpResponse
}
