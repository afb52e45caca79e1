/*
 * Runs a loopback-only HTTP server on a system-chosen port. The constructor binds and starts an
 * accept loop on the worker pool. Each accepted socket is served on its own pooled thread. close
 * stops the loop by closing the socket and interrupting the workers. Only the request line
 * matters: the target is passed to the handler, and the Result it returns is written before the
 * connection closes.
 */
package app.server.http;

import app.concurrent.NamedThreadFactory;
import app.server.http.response.Result;
import app.server.http.response.StatusCodes;
import app.util.Converter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 127.0.0.1 上的本地 HTTP 服务器: 每个 GET 交给 handler (参数为请求路径与查询串),
 * 一个连接一个请求。
 */
public final class LocalHttpServer {
    private final ServerSocket serverSocket;
    private final Converter<String, Result> handler;
    private final ExecutorService workers = Executors.newCachedThreadPool(new NamedThreadFactory("local-http", "LocalHttpServer"));
    private volatile boolean closed;

    public LocalHttpServer(Converter<String, Result> handler) throws IOException {
        this.handler = handler;
        // Port 0 lets the system pick a free port, which getPort reads back. The backlog is 50.
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        workers.execute(this::accept);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public boolean isClosed() {
        return closed;
    }

    private void accept() {
        while (!closed) {
            try {
                Socket socket = serverSocket.accept();
                workers.execute(() -> serve(socket));
            } catch (IOException e) {
                // close makes accept throw, so the closed check tells shutdown apart from a socket
                // error. A socket error also shuts the server down.
                if (!closed) close();
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket; OutputStream out = s.getOutputStream()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String line = reader.readLine();
            // An empty connection yields no parts and therefore a 400.
            String[] parts = line == null ? new String[0] : line.split(" ");
            // Headers are read up to the blank line and discarded before the response is written.
            for (String header = reader.readLine(); header != null && !header.isEmpty(); header = reader.readLine()) {
                // 请求头不影响应答
            }
            Result result;
            if (parts.length < 2) {
                result = Result.of(StatusCodes.BAD_REQUEST, null, null, 0);
            } else if (!"GET".equals(parts[0])) {
                result = Result.of(StatusCodes.METHOD_NOT_ALLOWED, null, null, 0);
            } else {
                result = handler.invoke(parts[1]);
                // A handler that returns null gets a 404 instead of a failure.
                if (result == null) result = Result.of(StatusCodes.NOT_FOUND, null, null, 0);
            }
            result.send(out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void close() {
        closed = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
    }
}
