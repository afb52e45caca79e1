/*
 * Lists the fixed HTTP statuses this server sends. Each carries the code and reason phrase that
 * Result writes in the status line.
 */
package app.server.http.response;

public enum StatusCodes implements StatusInfo {
    OK(200, "OK"),
    PARTIAL_CONTENT(206, "Partial Content"),
    MOVED_PERMANENTLY(301, "Moved Permanently"),
    FOUND(302, "Found"),
    NOT_MODIFIED(304, "Not Modified"),
    BAD_REQUEST(400, "Bad Request"),
    UNAUTHORIZED(401, "Unauthorized"),
    FORBIDDEN(403, "Forbidden"),
    NOT_FOUND(404, "Not Found"),
    METHOD_NOT_ALLOWED(405, "Method Not Allowed"),
    INTERNAL_ERROR(500, "Internal Server Error"),
    BAD_GATEWAY(502, "Bad Gateway"),
    SERVICE_UNAVAILABLE(503, "Service Unavailable"),
    GATEWAY_TIMEOUT(504, "Gateway Timeout");

    private final int code;
    private final String description;

    StatusCodes(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /** 未知状态码返回 null */
    public static StatusInfo fromCode(int code) {
        // A linear scan over all constants: 206 returns PARTIAL_CONTENT, and 418 returns null.
        for (StatusCodes status : values()) {
            if (status.code == code) return status;
        }
        return null;
    }

    /**
     * Overrides the interface default, so each constant reports its own code rather than 502.
     */
    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
