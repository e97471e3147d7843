package com.draronex.diagnostic.download;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test server on loopback that serves byte arrays by path, honours "Range: bytes=a-b" / "a-"
 * with 206, answers 404 for unknown paths and records the Range header of each request; an empty
 * file goes with Content-Length 0. When asked, it serves without Content-Length (chunked) or
 * ignores Range (200 and the whole body).
 */
public class FileHttpServer implements AutoCloseable {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Boolean> slow = new ConcurrentHashMap<>();
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    public volatile boolean chunked;
    public volatile boolean ignoreRange;

    public FileHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static byte[] randomBytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    /** Serves the bytes at the path and returns its URL. */
    public String put(String path, byte[] data) {
        files.put(path, data);
        return url(path);
    }

    /** Serves the bytes 4 KiB at a time, 20 ms apart, and returns its URL. */
    public String putSlow(String path, byte[] data) {
        slow.put(path, true);
        return put(path, data);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] data = files.get(exchange.getRequestURI().getPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(String.valueOf(range));
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        int to = data.length - 1;
        int status = 200;
        Matcher m = range == null || ignoreRange ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        exchange.sendResponseHeaders(status, chunked ? 0 : data.length == 0 ? -1 : to - from + 1);
        boolean throttled = slow.containsKey(exchange.getRequestURI().getPath());
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = from; at <= to; at += 4096) {
                out.write(data, at, Math.min(4096, to - at + 1));
                if (throttled) {
                    out.flush();
                    Thread.sleep(20);
                }
            }
        } catch (IOException | InterruptedException ignored) {
            // the client stopped reading (a cancelled download)
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
