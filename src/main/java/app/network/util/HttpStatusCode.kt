/*
 * The HTTP statuses handled by name, each tied to its numeric code.
 */
package app.network.util

enum class HttpStatusCode(val code: Int) {
    BAD_REQUEST(400),
    FORBIDDEN(403),
    NOT_FOUND(404),
    // No HTTP status: the request got no answer
    NO_INTERNET(0)
}
