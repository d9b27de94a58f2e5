/*
 * Stand-in for the web sites the app reads (Instagram, Twitter, Tumblr, Vine, Vimeo, Dailymotion,
 * Pinterest, ...), which can't be reached here. It is not those sites: it answers every request
 * from the file <webroot>/<host><path>, and for Instagram's sign-in and stories API it is a plain
 * sign-in stand-in (accounts from <webroot>/instagram-accounts.txt, in-memory sessions) that
 * answers the calls of the app's `instagram` class. A file named *.slow.* is sent in two halves a
 * second apart, for tests that stop a download while a file is on its way. A file named *.held.*
 * gets no answer: the connection is held a minute and then closed, as by a server that never answers.
 *
 * Run from the project root (needs ports 80 and 443 on 127.0.0.1):
 *   java stubs/sites/SiteServer.java <webroot>
 * or in-process: sites.SiteServer.start(webroot).
 * Clients reach it by the site names with
 *   -Djdk.net.hosts.file=stubs/sites/hosts
 *   -Djavax.net.ssl.trustStore=stubs/sites/sites.jks -Djavax.net.ssl.trustStorePassword=changeit
 * Names with '_' (www.tube_video_downloader_3.com, ...) work over http only: the JDK refuses them for https.
 */
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SiteServer {
    static final String KEYSTORE = "stubs/sites/sites.jks";
    static final char[] PASSWORD = "changeit".toCharArray();
    static final SecureRandom RANDOM = new SecureRandom();
    /** sessionid -> {userid, username}, for sessions issued in this run. */
    static final Map<String, String[]> SESSIONS = new ConcurrentHashMap<>();
    static String root;

    public static void main(String[] args) {
        start(args[0]);
        System.out.println("SiteServer: serving " + args[0] + " on 127.0.0.1:80 and :443");
    }

    /** Starts the server once per JVM; a port already in use means it is already running. */
    public static synchronized void start(String webroot) {
        if (System.getProperty("sites.SiteServer.started") != null) return;
        System.setProperty("sites.SiteServer.started", webroot);
        root = webroot;
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", SiteServer::handle);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
        } catch (BindException e) {
            // already running
        } catch (Exception e) {
            throw new IllegalStateException("SiteServer could not start", e);
        }
    }

    static void handle(HttpExchange x) throws IOException {
        try {
            String host = x.getRequestHeaders().getFirst("Host");
            host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String method = x.getRequestMethod();
            String path = x.getRequestURI().getPath();
            String query = x.getRequestURI().getRawQuery();
            byte[] body = x.getRequestBody().readAllBytes();
            Map<String, String> cookies = cookies(x);

            if (host.equals("www.instagram.com")) {
                if (method.equals("POST") && path.equals("/accounts/login/ajax/")) {
                    login(x, cookies, new String(body, StandardCharsets.UTF_8));
                    return;
                }
                setCookie(x, "csrftoken", token());
                if (path.equals("/") && find(host, path, query) == null) {
                    send(x, 200, "text/html", "<html><head><title>Instagram</title></head><body></body></html>");
                    return;
                }
            }
            if (host.equals("i.instagram.com") && path.startsWith("/api/")) {
                String[] user = SESSIONS.get(cookies.getOrDefault("sessionid", ""));
                if (user == null) {
                    send(x, 403, "application/json", "{\"message\":\"login_required\",\"status\":\"fail\"}");
                    return;
                }
                if (path.equals("/api/v1/accounts/current_user/")) {
                    send(x, 200, "application/json", "{\"user\": {\"pk\": \"" + user[0] + "\", \"username\": \""
                            + user[1] + "\"}, \"status\": \"ok\"}");
                    return;
                }
            }
            if (!method.equals("GET") && !method.equals("POST") && !method.equals("HEAD")) {
                send(x, 405, "text/plain", "method not allowed");
                return;
            }
            File file = find(host, path, query);
            if (file == null) {
                send(x, 404, "text/plain", "not found");
                return;
            }
            if (file.getName().contains(".held.")) {
                Thread.sleep(60000);
                return;
            }
            x.getResponseHeaders().set("Content-Type", type(file.getName()));
            if (method.equals("HEAD")) {
                x.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
                x.sendResponseHeaders(200, -1);
            } else {
                x.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
                try (OutputStream out = x.getResponseBody()) {
                    byte[] data = Files.readAllBytes(file.toPath());
                    // a file named *.slow.* comes in two halves a second apart, as over a slow network
                    int half = file.getName().contains(".slow.") ? data.length / 2 : data.length;
                    out.write(data, 0, half);
                    out.flush();
                    if (half < data.length) Thread.sleep(1000);
                    out.write(data, half, data.length - half);
                }
            }
        } catch (Exception e) {
            send(x, 500, "text/plain", String.valueOf(e));
        } finally {
            x.close();
        }
    }

    /** The instagram login ajax call: CSRF header against cookie, then user and password. */
    static void login(HttpExchange x, Map<String, String> cookies, String body) throws IOException {
        String csrf = x.getRequestHeaders().getFirst("X-CSRFToken");
        if (csrf == null || !csrf.equals(cookies.get("csrftoken"))) {
            send(x, 403, "application/json", "{\"message\":\"CSRF token missing or incorrect\",\"status\":\"fail\"}");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        File accounts = new File(root, "instagram-accounts.txt");
        if (accounts.isFile()) {
            for (String line : Files.readAllLines(accounts.toPath())) {
                String[] a = line.trim().split(":", 3);
                if (a.length == 3 && a[0].equals(form.get("username")) && a[1].equals(form.get("password"))) {
                    String session = token();
                    SESSIONS.put(session, new String[]{a[2], a[0]});
                    setCookie(x, "sessionid", session);
                    setCookie(x, "ds_user_id", a[2]);
                    setCookie(x, "csrftoken", token());
                    send(x, 200, "application/json", "{\"authenticated\": true, \"user\": true, \"userId\": \""
                            + a[2] + "\", \"status\": \"ok\"}");
                    return;
                }
            }
        }
        send(x, 200, "application/json", "{\"authenticated\": false, \"user\": true, \"status\": \"ok\"}");
    }

    /** <webroot>/<host><path>, a query first selecting <path>?<query> with / : ? made _; folders give index.html or index.json. */
    static File find(String host, String path, String query) {
        File file = null;
        if (query != null) file = existing(new File(root, host + path + "?" + query.replaceAll("[/:?]", "_")));
        return file != null ? file : existing(new File(root, host + path));
    }

    static File existing(File file) {
        if (file.isDirectory()) {
            File html = new File(file, "index.html");
            file = html.isFile() ? html : new File(file, "index.json");
        }
        return file.isFile() ? file : null;
    }

    static Map<String, String> cookies(HttpExchange x) {
        Map<String, String> cookies = new HashMap<>();
        for (String header : x.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2) cookies.put(kv[0], kv[1]);
            }
        }
        return cookies;
    }

    static void setCookie(HttpExchange x, String name, String value) {
        x.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
    }

    static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte v : b) s.append(String.format("%02x", v));
        return s.toString();
    }

    static void send(HttpExchange x, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        x.sendResponseHeaders(code, b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }

    static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "html": return "text/html; charset=utf-8";
            case "json": return "application/json; charset=utf-8";
            case "js": return "application/javascript";
            case "xml": return "application/xml";
            case "m3u8": return "application/vnd.apple.mpegurl";
            case "mp4": return "video/mp4";
            case "jpg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
    }
}
