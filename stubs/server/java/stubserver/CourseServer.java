/*
 * Stand-in for the course server the app calls (its hosts are unreachable), written from the app's callers:
 * every path under /tm/device/*.do, /tm/course/<course_no>/... and /tm/app/... on one HTTP and one HTTPS port.
 * The replies come from CourseData (the data file plus the state the requests change).
 *
 * HTTPS key pair: system property stubserver.keystore (path of a PKCS12 or JKS file; falls back to
 * javax.net.ssl.keyStore), stubserver.keystore.password (falls back to javax.net.ssl.keyStorePassword, then
 * "changeit") and stubserver.keystore.type (default: JKS for *.jks, else PKCS12). Without a key store the HTTPS
 * port is not opened.
 *
 * Manual run: java -cp <gson.jar>:<classes> stubserver.CourseServer [dataDir] [httpPort] [httpsPort] [keystore] [password]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CourseServer implements HttpHandler {

    private final CourseData data;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-course-server");
        t.setDaemon(true);
        return t;
    });
    /** One line per request: "METHOD host path params", newest last. */
    public final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());

    /** A port below 0 leaves that server out; 0 takes a free port. */
    public CourseServer(int httpPort, int httpsPort, String dataDir) throws IOException {
        data = new CourseData(dataDir);
        http = httpPort < 0 ? null : HttpServer.create(address(httpPort), 50);
        SSLContext ssl = httpsPort < 0 ? null : sslContext();
        https = ssl == null ? null : HttpsServer.create(address(httpsPort), 50);
        if (http != null) {
            http.createContext("/", this);
            http.setExecutor(pool);
        }
        if (https != null) {
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this);
            https.setExecutor(pool);
        }
    }

    /** Binds the loopback address named by -Dstub.ip (the one the hosts file points at), else every address. */
    private static InetSocketAddress address(int port) {
        String ip = System.getProperty("stub.ip");
        return ip == null ? new InetSocketAddress(port) : new InetSocketAddress(ip, port);
    }

    public static CourseServer start(int httpPort, int httpsPort, String dataDir) throws IOException {
        CourseServer server = new CourseServer(httpPort, httpsPort, dataDir);
        if (server.http != null) server.http.start();
        if (server.https != null) server.https.start();
        return server;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        pool.shutdownNow();
    }

    public CourseData data() {
        return data;
    }

    public int httpPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    public int httpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("stubserver.keystore", System.getProperty("javax.net.ssl.keyStore"));
        if (path == null || !new File(path).isFile()) {
            System.err.println("stub course server: no key store (stubserver.keystore), https not started");
            return null;
        }
        char[] pass = System.getProperty("stubserver.keystore.password",
                System.getProperty("javax.net.ssl.keyStorePassword", "changeit")).toCharArray();
        String type = System.getProperty("stubserver.keystore.type", path.endsWith(".jks") ? "JKS" : "PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            KeyStore ks = KeyStore.getInstance(type);
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (Exception e) {
            throw new IOException("key store " + path + ": " + e, e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        CourseData.Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, CourseData.Upload> files = new LinkedHashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, type, params, files);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            requestLog.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + " " + path + " " + params
                    + (files.isEmpty() ? "" : " files=" + files.keySet()));
            if (path.startsWith("/tm/device/")) {
                reply = data.handle(path.substring("/tm/device/".length()), params, files);
            } else if (path.startsWith("/tm/")) {
                reply = data.file(path.substring("/tm/".length()));
            } else {
                reply = CourseData.Reply.notFound();
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new CourseData.Reply(500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        send(ex, reply);
    }

    private static void send(HttpExchange ex, CourseData.Reply reply) throws IOException {
        byte[] body = reply.body;
        int code = reply.code;
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.file) {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=") && code == 200) {
                String[] se = range.substring(6).split("-", 2);
                try {
                    int start = se[0].isEmpty() ? Math.max(0, body.length - Integer.parseInt(se[1])) : Integer.parseInt(se[0]);
                    int end = se[0].isEmpty() || se.length < 2 || se[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(se[1]), body.length - 1);
                    if (start >= body.length) {
                        ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                        code = 416;
                        body = new byte[0];
                    } else {
                        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
                        byte[] part = new byte[end - start + 1];
                        System.arraycopy(body, start, part, 0, part.length);
                        body = part;
                        code = 206;
                    }
                } catch (NumberFormatException ignored) {
                    // an unreadable Range header gets the whole file
                }
            }
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseQuery(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts become params, parts with a filename become uploads. */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, CourseData.Upload> files) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // CRLF before the boundary
            byte[] content = new byte[Math.max(0, contentEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            String ctype = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) ctype = line.substring(13).trim();
            }
            if (name != null) {
                if (filename != null) files.put(name, new CourseData.Upload(filename, ctype, content));
                else params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws Exception {
        String dir = args.length > 0 ? args[0] : "stubs/server/data";
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        if (args.length > 3) System.setProperty("stubserver.keystore", args[3]);
        if (args.length > 4) System.setProperty("stubserver.keystore.password", args[4]);
        CourseServer server = start(httpPort, httpsPort, dir);
        System.out.println("stub course server: http " + server.httpPort() + ", https " + server.httpsPort() + ", data " + new File(dir).getAbsolutePath());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
