/*
 * Runs a local HTTP server and points the Facebook SDK's Graph base URL at it, so Graph calls made
 * in tests land here. Each request's method, path and body is recorded in arrival order. Answers
 * are looked up by path, falling back to an empty JSON object with status 200. Use it in
 * try-with-resources so the server stops.
 */
package com.dorriren.fbapptemplate;

import com.facebook.android.Facebook;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A Graph server on 127.0.0.1 standing in for Facebook; the SDK's Graph base points at it. */
public class GraphServer implements AutoCloseable {
    /**
     * Copy-on-write lists, because handler threads append while the test thread reads.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<byte[]> bodies = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final Map<String, Integer> codes = new ConcurrentHashMap<>();
    private final HttpServer server;

    public GraphServer() throws Exception {
        // Port 0 lets the system pick a free port; url() reads back the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The body is read before answering and stored even when empty, so bodies and requests
            // stay index-aligned.
            bodies.add(read(exchange.getRequestBody()));
            requests.add(exchange.getRequestMethod() + " " + path);
            byte[] answer = answers.getOrDefault(path, "{}".getBytes(StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(codes.getOrDefault(path, 200), answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // Set through reflection; being static, the new base redirects every Facebook instance in
        // the process.
        Field base = Facebook.class.getDeclaredField("GRAPH_BASE_URL");
        base.setAccessible(true);
        base.set(null, url("/"));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Body and status are kept per path, so a later answer for the same path replaces both.
     */
    public void answer(String path, int code, byte[] body) {
        answers.put(path, body);
        codes.put(path, code);
    }

    public void answer(String path, String json) {
        answer(path, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
