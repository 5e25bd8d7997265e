/*
 * Response shape: status code, body text and optional authentication challenges.
 */
package ralsatec.client.http

interface IHttpResponse {
    val authenticate: List<String>?
    val statusCode: Int
    val body: String
}
