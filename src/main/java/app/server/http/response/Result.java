/*
 * Describes one response and writes it to a socket stream. The factory sets the status, type, body
 * and length. Setters add gzip and extra headers. send writes the head and then copies the body.
 * Extra headers that send computes itself are dropped, so they cannot appear twice.
 */
package app.server.http.response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 本地服务器的一个响应。长度 -1 表示未知: 正文写完即关闭连接。
 */
public final class Result {
    private final StatusInfo status;
    private final String contentType;
    private final InputStream body;
    private final long length;
    /**
     * Insertion order is kept, so extra headers are written in the order they were added. Adding
     * the same name again replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private boolean gzip;

    private Result(StatusInfo status, String contentType, InputStream body, long length) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.length = length;
    }

    public static Result of(StatusInfo status, String contentType, InputStream body, long length) {
        return new Result(status, contentType, body, length);
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public boolean isGzip() {
        return gzip;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public StatusInfo getStatus() {
        return status;
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream getBody() {
        return body;
    }

    public long getLength() {
        return length;
    }

    /** 写出状态行、头与正文 (逐跳头与长度由本方法给出), 并关闭正文 */
    public void send(OutputStream out) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status.getCode()).append(' ')
                .append(status.getDescription()).append("\r\n");
        if (contentType != null) head.append("Content-Type: ").append(contentType).append("\r\n");
        // A negative length omits Content-Length, and with Connection: close the client reads
        // until the socket ends.
        if (length >= 0) head.append("Content-Length: ").append(length).append("\r\n");
        if (gzip) head.append("Content-Encoding: gzip\r\n");
        head.append("Connection: close\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Names are compared in lower case, so a header such as CONTENT-LENGTH is filtered
            // too.
            String name = header.getKey().toLowerCase(Locale.ROOT);
            if (!name.equals("content-type") && !name.equals("content-length") && !name.equals("content-encoding")
                    && !name.equals("transfer-encoding") && !name.equals("connection")) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
        }
        // The whole head is encoded as UTF-8 and written before any body byte.
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        if (body != null) {
            // try-with-resources closes the body even if copying fails.
            try (InputStream in = body) {
                byte[] buf = new byte[8192];
                // Copies in 8 KiB blocks until the body returns -1.
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            }
        }
        out.flush();
    }
}
