// Stand-in replacement server for the app's remote services, for tests and local runs:
// one HTTPS (443) + HTTP (80) server on 127.0.0.1 answering every host name the app calls.
// System properties: stubserver.keystore (PKCS12 with the server key and certificate),
// stubserver.storepass (its password), stubserver.dir (folder for outbox.txt and clientlog.txt).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ReplacementServer {

    private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";
    private static final Object FILE_LOCK = new Object();
    private static HttpServer https, http;
    private static ExecutorService pool;
    private static MemberApi api;
    private static Path dir;
    private static byte[] silhouette;

    /** Starts both servers with fresh state; does nothing if already running. */
    public static synchronized void start() {
        if (https != null) return;
        try {
            // TLS is set up now, before Robolectric makes Conscrypt the first security provider.
            // After that, JSSE handshakes using x25519 fail, so JSSE is limited to NIST curves.
            if (System.getProperty("jdk.tls.namedGroups") == null) {
                System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1,secp521r1");
            }
            char[] pass = System.getProperty("stubserver.storepass", "changeit").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            String keystore = System.getProperty("stubserver.keystore");
            if (keystore == null) throw new IllegalStateException("stubserver.keystore is not set");
            try (InputStream in = Files.newInputStream(Path.of(keystore))) {
                store.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(store, pass);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, new SecureRandom());
            ssl.createSSLEngine();

            dir = Path.of(System.getProperty("stubserver.dir", System.getProperty("java.io.tmpdir") + "/stubserver"));
            Files.createDirectories(dir);
            api = new MemberApi();
            silhouette = VCards.silhouettePng(155);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            HttpsServer tls = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
            tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https = tls;
            http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
            for (HttpServer s : new HttpServer[] {https, http}) {
                s.createContext("/", ReplacementServer::handle);
                s.setExecutor(pool);
                s.start();
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stubserver cannot start: " + e, e);
        }
    }

    /** Stops both servers and forgets all state. */
    public static synchronized void stop() {
        for (HttpServer s : new HttpServer[] {https, http}) if (s != null) s.stop(0);
        if (pool != null) pool.shutdownNow();
        https = http = null;
        pool = null;
        api = null;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(ReplacementServer::stop));
        System.out.println("stubserver: https://127.0.0.1:443 and http://127.0.0.1:80, files in " + dir);
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            boolean get = method.equals("GET"), post = method.equals("POST");
            MemberApi api = ReplacementServer.api;
            if (api == null) {
                send(ex, 503, TEXT, "Stopping");
            } else if (post && path.equals("/axis/json/member")) {
                send(ex, 200, JSON, api.handle(body(ex)));
            } else if (post && path.equals("/bizCard/shareContactCardByAuthSession")) {
                share(ex, api, form(body(ex)));
            } else if (get && path.equals("/home/getQRCode")) {
                Map<String, String> q = form(ex.getRequestURI().getRawQuery());
                String userId = api.userForToken(q.get("authToken"));
                if (userId == null || !userId.equals(q.get("uhid"))) {
                    send(ex, 403, TEXT, "Invalid auth token");
                    return;
                }
                int size = q.getOrDefault("size", "").matches("\\d{1,4}") ? Integer.parseInt(q.get("size")) : 300;
                String vcard = VCards.vcard(api.card(userId), q.get("cardType"));
                send(ex, 200, "image/png", VCards.qrPng(vcard, Math.max(21, Math.min(2000, size))));
            } else if (post && path.equals("/clientLog")) {
                StringBuilder line = new StringBuilder();
                form(body(ex)).forEach((k, v) -> line.append(line.length() > 0 ? "&" : "").append(k).append('=').append(v));
                append("clientlog.txt", line.toString().replaceAll("[\r\n]+", " ") + "\n");
                send(ex, 200, TEXT, "OK");
            } else if (get && path.startsWith("/photo/")) {
                // The app may append "&size=70" with no '?', so it lands in the path.
                byte[] bytes = api.photos.get(path.substring(7).replaceFirst("&.*", ""));
                if (bytes == null) send(ex, 404, TEXT, "No such photo");
                else send(ex, 200, MemberApi.imageType(bytes), bytes);
            } else if (get && path.equals("/img/silhouette/silhouette_155d.png")) {
                send(ex, 200, "image/png", silhouette);
            } else {
                send(ex, 404, TEXT, "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, TEXT, "Server error: " + e);
            } catch (IOException | RuntimeException ignored) { // response already started
            }
        } finally {
            ex.close();
        }
    }

    /** "Sends" the card to each address of the comma list by appending it to outbox.txt. */
    private static void share(HttpExchange ex, MemberApi api, Map<String, String> f) throws Exception {
        String userId = api.userForSession(f.get("authSession")), cardType = f.getOrDefault("cardType", "both");
        if (userId == null) {
            send(ex, 200, JSON, MemberApi.reply(401, "numSent", 0).toString());
            return;
        }
        String vcard = VCards.vcard(api.card(userId), cardType);
        StringBuilder mail = new StringBuilder();
        int sent = 0;
        for (String to : f.getOrDefault("emails", "").split(",")) {
            if (!to.contains("@")) continue;
            mail.append("To: ").append(to.trim()).append("\r\nX-Card-Type: ").append(cardType)
                .append("\r\n\r\n").append(vcard).append("\r\n");
            sent++;
        }
        append("outbox.txt", mail.toString());
        send(ex, 200, JSON, MemberApi.reply(200, "numSent", sent).toString());
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Decodes "a=1&b=2" (form body or query string); later repeats win. */
    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!pair.isEmpty()) m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void append(String file, String text) throws IOException {
        synchronized (FILE_LOCK) {
            Files.writeString(dir.resolve(file), text, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
