/*
 * Stand-in for the app's backend, which can't be had. An HTTP server on 127.0.0.1 with an
 * ephemeral port, started in-process by tests and by Device. It serves:
 * - every path of ApiRequests under /Service.svc (see Api: in-memory store + data/ catalogue);
 * - the object store behind S3, path style: PUT, GET, HEAD, DELETE /<bucket>/<key> (any auth
 *   header is accepted, presigned query parameters are ignored);
 * - the video player configs GET /video/<id>/config -> {"streams":{"360p":url,...}} and the
 *   streams they name, /media/<id>-<quality>.mp4 (a few bytes).
 */
package com.app.yesu.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class BackendServer {
    public static final String SERVICE_PATH = "/Service.svc";
    /** The StatusMessage (with Status 0) of every answer to a request whose UserToken is not a live login. */
    public static final String LAPSED = Api.LAPSED;
    /** A minimal MP4 header: what the stream URLs serve. */
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private static HttpServer server;
    private static String host;
    private static volatile Api api;
    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private static final Map<String, String> objectTypes = new ConcurrentHashMap<>();

    private BackendServer() {
    }

    /** Starts the server once; returns the service base URL that YesUApp.serviceUrl takes. */
    public static synchronized String start() {
        if (server == null) {
            try {
                final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                host = "http://127.0.0.1:" + s.getAddress().getPort();
                api = new Api(dataDir(), host);
                s.createContext("/", BackendServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                // started from a daemon thread, so the server's own dispatcher thread is one too
                Thread starter = new Thread(s::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server = s;
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        return host + SERVICE_PATH;
    }

    /** Empties the store (users, logins, answers, objects); the catalogue stays. */
    public static synchronized void reset() throws Exception {
        start();
        api = new Api(dataDir(), host);
        objects.clear();
        objectTypes.clear();
    }

    /** Where the video extractor finds /video/<id>/config. */
    public static String playerHost() {
        start();
        return host;
    }

    /** The S3 endpoint (path-style) that the AWS details of Login/RegisterUser name. */
    public static String s3Endpoint() {
        start();
        return host;
    }

    public static String bucket() {
        return Api.BUCKET;
    }

    /** The bytes stored under /<bucket>/<key>, or null. */
    public static byte[] object(String key) {
        return objects.get("/" + Api.BUCKET + "/" + key);
    }

    /** The catalogue, relative to the project root (the working directory of tests and Device). */
    private static File dataDir() {
        return new File(System.getProperty("server.data", "stubs/server/data"));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith(SERVICE_PATH + "/")) {
                JSONObject out = api.call(path.substring(SERVICE_PATH.length() + 1), new String(body, StandardCharsets.UTF_8));
                if (out == null) send(ex, 404, "text/plain", "no such method".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/video/") && path.endsWith("/config")) {
                JSONObject config = api.playerConfig(path.substring(7, path.length() - 7));
                if (config == null) send(ex, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json", config.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/")) {
                String name = path.substring(7);
                int dash = name.lastIndexOf('-');
                JSONObject config = dash > 0 && name.endsWith(".mp4") ? api.playerConfig(name.substring(0, dash)) : null;
                boolean known = config != null && config.getJSONObject("streams").has(name.substring(dash + 1, name.length() - 4));
                send(ex, known ? 200 : 404, "video/mp4", known ? MP4 : new byte[0]);
            } else {
                objectStore(ex, method, path, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void objectStore(HttpExchange ex, String method, String path, byte[] body) throws Exception {
        if (!path.startsWith("/" + Api.BUCKET + "/") || path.length() <= Api.BUCKET.length() + 2) {
            send(ex, 404, "application/xml", "<Error><Code>NoSuchBucket</Code></Error>".getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("PUT")) {
            String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
            String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
            if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked")))
                body = unchunk(body);
            objects.put(path, body);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            objectTypes.put(path, type == null ? "application/octet-stream" : type);
            ex.getResponseHeaders().set("ETag", etag(body));
            send(ex, 200, "application/xml", new byte[0]);
        } else if (method.equals("DELETE")) {
            objects.remove(path);
            objectTypes.remove(path);
            ex.sendResponseHeaders(204, -1);
            ex.close();
        } else {
            byte[] data = objects.get(path);
            if (data == null) {
                send(ex, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ex.getResponseHeaders().set("ETag", etag(data));
            if (method.equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Type", objectTypes.get(path));
                ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                ex.sendResponseHeaders(200, -1);
                ex.close();
            } else {
                send(ex, 200, objectTypes.get(path), data);
            }
        }
    }

    /** Decodes an aws-chunked body: "<hex size>;chunk-signature=...\r\n<bytes>\r\n" until size 0. */
    private static byte[] unchunk(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < b.length) {
            int eol = i;
            while (eol + 1 < b.length && !(b[eol] == '\r' && b[eol + 1] == '\n')) eol++;
            int size = Integer.parseInt(new String(b, i, eol - i, StandardCharsets.ISO_8859_1).split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(b, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String etag(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder("\"");
        for (byte x : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", x));
        return sb.append('"').toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
