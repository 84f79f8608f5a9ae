package com.zalsavan.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in content server for the app: its API ({@code GET /<endpoint>?<params>}, or a form POST when the URL is
 * long), the static/dynamic/web hosts (images, graphs, pages) and the feeds the app fetches from fixed URLs. The
 * feed host names (listed in stubs/server/hosts, which the test JVM uses as {@code jdk.net.hosts.file}) are answered
 * over HTTPS on loopback port 443 and HTTP on port 80 when those ports can be bound, with a self-signed certificate
 * made at start-up; {@link #trustFeedsCertificate()} makes the JVM trust it.
 *
 * <p>Data comes from the JSON files in {@code stubs/server/data} (system property {@code stubserver.data} overrides
 * the directory); the answers are computed from them and from the state kept while the server runs.
 */
public class ContentServer {
    static final String DEFAULT_DATA = "stubs/server/data";
    static final String DEFAULT_HOSTS = "stubs/server/hosts";
    private static final String STORE_PASSWORD = "stubfeeds";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final Object FEED_LOCK = new Object();
    /** Running servers, latest last: the feed listeners answer with the latest. */
    private static final Deque<ContentServer> RUNNING = new ConcurrentLinkedDeque<>();
    private static Path keyStore, trustStore;
    private static HttpServer feedHttps, feedHttp;
    private static ExecutorService feedExecutor;
    private static final boolean LOG = Boolean.getBoolean("stubserver.log");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Set<String> feedHosts;
    final Store store;
    private final Api api;
    private final Web web;
    private volatile boolean logging = LOG;
    private final Map<String, java.util.concurrent.atomic.AtomicInteger> calls = new java.util.concurrent.ConcurrentHashMap<>();

    private ContentServer(int port, Path dataDir) throws IOException {
        store = new Store(dataDir);
        api = new Api(store);
        web = new Web(store, api);
        feedHosts = feedHosts();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on the given port (0 = a free port), loading the data files; also the feed listeners when possible. */
    public static ContentServer start(int port) {
        try {
            ContentServer s = new ContentServer(port, Paths.get(System.getProperty("stubserver.data", DEFAULT_DATA)));
            RUNNING.add(s);
            startFeedListeners(s.feedHosts);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("content server could not start: " + e, e);
        }
    }

    /** How many requests this server has had for an API endpoint. */
    public int calls(String endpoint) {
        java.util.concurrent.atomic.AtomicInteger n = calls.get(endpoint);
        return n == null ? 0 : n.get();
    }

    /** The account stored under a cookie (email, names, prefs, devices, social link) as JSON, or null. */
    public String user(String cookie) {
        Object user = store.usersByCookie.get(cookie);
        return user == null ? null : user.toString();
    }

    /** The comments sent to an article through the comments api, oldest first, as "author: text". */
    public List<String> comments(String articleId) {
        return web.postedComments(articleId);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops this server; the feed listeners close with the last running server. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        synchronized (FEED_LOCK) {
            RUNNING.remove(this);
            if (RUNNING.isEmpty()) {
                if (feedHttps != null) feedHttps.stop(0);
                if (feedHttp != null) feedHttp.stop(0);
                if (feedExecutor != null) feedExecutor.shutdownNow();
                feedHttps = feedHttp = null;
                feedExecutor = null;
            }
        }
    }

    /**
     * Makes this JVM trust the feeds' self-signed certificate (javax.net.ssl.trustStore and trustStorePassword). Call it
     * before any TLS use: the JVM reads the trust store once.
     */
    public static void trustFeedsCertificate() {
        synchronized (FEED_LOCK) {
            try {
                makeCertificate(feedHosts());
            } catch (Exception e) {
                throw new IllegalStateException("could not make the feeds certificate: " + e, e);
            }
            System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            try {
                // The JVM may have made its default TLS context already (the app's start can): new connections get one
                // that trusts the feeds.
                KeyStore trust = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(trustStore)) {
                    trust.load(in, STORE_PASSWORD.toCharArray());
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trust);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, tmf.getTrustManagers(), null);
                SSLContext.setDefault(ssl);
                HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
            } catch (Exception e) {
                throw new IllegalStateException("could not trust the feeds certificate: " + e, e);
            }
        }
    }

    /** Path of the trust store holding the feeds' certificate (null until it is made). */
    public static Path trustStorePath() {
        return trustStore;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        ContentServer s = start(port);
        s.logging = true;
        System.out.println("Content server on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + s.port()
                + " (data " + System.getProperty("stubserver.data", DEFAULT_DATA) + "); feed hosts " + s.feedHosts);
    }

    // ------------------------------------------------------------------ feed hosts and TLS

    /** The feed host names: the names of the hosts file (lines "address name..."), except localhost. */
    static Set<String> feedHosts() {
        Set<String> hosts = new LinkedHashSet<>();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("stubserver.hosts", DEFAULT_HOSTS)))) {
                String l = line.replaceAll("#.*", "").trim();
                if (l.isEmpty()) continue;
                String[] parts = l.split("\\s+");
                for (String name : Arrays.asList(parts).subList(1, parts.length)) if (!"localhost".equalsIgnoreCase(name)) hosts.add(name.toLowerCase(Locale.US));
            }
        } catch (IOException e) {
            System.err.println("content server: no hosts file (" + e.getMessage() + "); feeds answer on the API port only");
        }
        return hosts;
    }

    /**
     * Makes a PKCS12 key store with a self-signed certificate naming the hosts, and a trust store with it. They are
     * kept in the temp directory under a name made from the host list, so every JVM on the machine uses the same
     * certificate: whichever of them holds port 443 is trusted by all.
     */
    private static void makeCertificate(Set<String> hosts) throws Exception {
        if (keyStore != null) return;
        Path dir = Paths.get(System.getProperty("java.io.tmpdir"), "stub-feeds-tls-" + Integer.toHexString(String.join(",", hosts).hashCode()));
        if (!Files.exists(dir.resolve("trust.p12"))) {
            Path tmp = Files.createTempDirectory("stub-feeds-tls");
            Path ks = tmp.resolve("feeds.p12");
            StringBuilder san = new StringBuilder("SAN=dns:localhost,ip:" + InetAddress.getLoopbackAddress().getHostAddress());
            for (String h : hosts) san.append(",dns:").append(h);
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "feeds", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stub feeds", "-ext", san.toString(), "-keystore", ks.toString(), "-storetype", "PKCS12",
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
            String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(ks)) {
                keys.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("feeds", keys.getCertificate("feeds"));
            try (OutputStream o = Files.newOutputStream(tmp.resolve("trust.p12"))) {
                trust.store(o, STORE_PASSWORD.toCharArray());
            }
            try {
                Files.move(tmp, dir, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException raced) {
                // another JVM made it first: use that one
            }
        }
        keyStore = dir.resolve("feeds.p12");
        trustStore = dir.resolve("trust.p12");
    }

    /** HTTPS on loopback:443 and HTTP on loopback:80 for the feed hosts while any server runs, answered by the latest one. */
    private static void startFeedListeners(Set<String> hosts) {
        synchronized (FEED_LOCK) {
            if (feedExecutor != null || hosts.isEmpty()) return;
            feedExecutor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "content-server-feeds");
                t.setDaemon(true);
                return t;
            });
            if (bindFeedListeners(hosts, true)) return;
            // Another JVM holds a port: take it over when that JVM lets it go, while this one still runs a server.
            Thread retry = new Thread(() -> {
                do {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        return;
                    }
                } while (!RUNNING.isEmpty() && !bindFeedListeners(hosts, false));
            }, "content-server-feeds-retry");
            retry.setDaemon(true);
            retry.start();
        }
    }

    /** Binds whichever feed listener is not bound yet; true when both are. */
    private static boolean bindFeedListeners(Set<String> hosts, boolean report) {
        synchronized (FEED_LOCK) {
            ExecutorService ex = feedExecutor;
            if (ex == null) return true;
            InetAddress loopback = InetAddress.getLoopbackAddress();
            if (feedHttps == null) try {
                makeCertificate(hosts);
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(keyStore)) {
                    keys.load(in, STORE_PASSWORD.toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, STORE_PASSWORD.toCharArray());
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", ContentServer::serveCurrent);
                https.setExecutor(ex);
                https.start();
                feedHttps = https;
            } catch (Exception e) {
                if (report) System.err.println("content server: no HTTPS feeds on port 443 yet: " + e);
            }
            if (feedHttp == null) try {
                HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
                http.createContext("/", ContentServer::serveCurrent);
                http.setExecutor(ex);
                http.start();
                feedHttp = http;
            } catch (IOException e) {
                if (report) System.err.println("content server: no HTTP feeds on port 80 yet: " + e);
            }
            return feedHttps != null && feedHttp != null;
        }
    }

    private static void serveCurrent(HttpExchange ex) throws IOException {
        ContentServer s = RUNNING.peekLast();
        if (s == null) {
            send(ex, 503, "text/plain; charset=utf-8", "no content server running".getBytes(StandardCharsets.UTF_8));
        } else {
            s.serve(ex);
        }
    }

    // ------------------------------------------------------------------ requests

    static Map<String, String> parseForm(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return into;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
        return into;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery(), new LinkedHashMap<>());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                // An XML-RPC call (the comments api) keeps its body whole.
                if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("text/xml")) params.put("xml", body);
                else parseForm(body, params);
            }
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            if (hostHeader == null) hostHeader = InetAddress.getLoopbackAddress().getHostAddress() + ":" + ex.getLocalAddress().getPort();
            String host = hostHeader.replaceAll(":\\d+$", "").toLowerCase(Locale.US);
            String self = (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http") + "://" + hostHeader;
            String endpoint = path.replaceAll("^/+|/+$", "");
            if (logging) System.err.println("content server: " + ex.getRequestMethod() + " " + hostHeader + path + " " + params.keySet());
            if (!feedHosts.contains(host) && !endpoint.contains("/")) {
                calls.computeIfAbsent(endpoint, k -> new java.util.concurrent.atomic.AtomicInteger()).incrementAndGet();
                JsonObject answer = api.handle(endpoint, params, self);
                if (answer != null) {
                    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            Web.Reply reply = web.handle(path, params, self);
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, reply.status, reply.type, reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject err = Api.error(-100, "server error: " + e);
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(err).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The names of the endpoints the API answers (for documentation and checks). */
    static List<String> endpoints() {
        return new ArrayList<>(Arrays.asList("app", "sportinfo", "messages", "login", "register_user", "device", "profile", "social_associate",
                "prefs", "games", "game", "gamedates", "gametags", "gamecounts", "teams", "local_teams", "tv_providers", "zipcode_to_rsn",
                "leagueinfo", "standings", "bracket", "team_schedule", "teaminfo", "roster", "players_info", "player", "player_stats", "plays",
                "leaderboard", "league_leaders", "multimedia", "search", "draft", "medals", "radio", "watch_details"));
    }
}
