/*
 * Stand-in for the app's backend, which can't be had. An HTTP server on 127.0.0.1 with an
 * ephemeral port, started in-process by tests and by Device. It serves:
 * - every path of ApiRequests under /Service.svc (see Api: in-memory store + data/ catalogue);
 * - the object store behind S3, path style, on its own port (s3Endpoint()): PUT, GET, HEAD, DELETE
 *   /<bucket>/<key> (any auth header is accepted, presigned query parameters are ignored);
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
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
    private static String host, storeHost;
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
                // The object store answers on plain sockets: com.sun's HttpServer sends the header
                // "ETag" as "Etag", and the S3 client reads it by its exact name.
                ServerSocket store = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
                storeHost = "http://127.0.0.1:" + store.getLocalPort();
                Thread acceptor = new Thread(() -> {
                    while (true) {
                        try {
                            Socket socket = store.accept();
                            new Thread(() -> objectStore(socket), "object-store").start();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }, "object-store");
                acceptor.setDaemon(true);
                acceptor.start();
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
        return storeHost;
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
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One HTTP request to the object store on its socket; the connection closes after the answer. */
    private static void objectStore(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new java.io.BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] line = readLine(in).split(" ");
            String method = line[0], path = URI.create(line[1]).getPath();
            Map<String, String> headers = new HashMap<>();
            for (String h; !(h = readLine(in)).isEmpty(); )
                headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.US), h.substring(h.indexOf(':') + 1).trim());
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            if (headers.containsKey("content-length")) {
                for (int n = Integer.parseInt(headers.get("content-length")), b; n > 0 && (b = in.read()) >= 0; n--) read.write(b);
            } else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in))
                    for (int b; size > 0 && (b = in.read()) >= 0; size--) read.write(b);
            }
            byte[] body = read.toByteArray(), data = new byte[0];
            int status = 200;
            String type = "application/xml", tag = null;
            if (!path.startsWith("/" + Api.BUCKET + "/") || path.length() <= Api.BUCKET.length() + 2) {
                status = 404;
                data = "<Error><Code>NoSuchBucket</Code></Error>".getBytes(StandardCharsets.UTF_8);
            } else if (method.equals("PUT")) {
                String sha = headers.get("x-amz-content-sha256"), encoding = headers.get("content-encoding");
                if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked")))
                    body = unchunk(body);
                objects.put(path, body);
                objectTypes.put(path, headers.getOrDefault("content-type", "application/octet-stream"));
                tag = etag(body);
            } else if (method.equals("DELETE")) {
                objects.remove(path);
                objectTypes.remove(path);
                status = 204;
            } else if (objects.containsKey(path)) {
                data = objects.get(path);
                type = objectTypes.get(path);
                tag = etag(data);
            } else {
                status = 404;
                data = "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8);
            }
            String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 204 ? " No Content" : " Not Found") + "\r\n"
                    + (tag == null ? "" : "ETag: " + tag + "\r\n") + "Content-Type: " + type + "\r\n"
                    + "Content-Length: " + data.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (!method.equals("HEAD")) out.write(data);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b; (b = in.read()) >= 0 && b != '\n'; ) if (b != '\r') line.append((char) b);
        return line.toString();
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
