/*
 * Names two HTTP request methods; toString returns each one's exact method token.
 */
package server.method;

public enum HttpMethod {
    GET("GET"),
    HEAD("HEAD");

    private final String value;

    HttpMethod(String value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return this.value;
    }
}
