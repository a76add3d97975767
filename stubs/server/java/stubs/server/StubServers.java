// Stands in for every server the app calls: one HTTPS (443) and one HTTP (80) listener on 127.0.0.1 that route by Host header.
package stubs.server;

import com.sun.net.httpserver.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start()} (idempotent, daemon threads) or {@code main}. The JVM under test needs
 * -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/server/stubs.p12
 * -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12.
 * Ports: -Dstubs.httpsPort (443), -Dstubs.httpPort (80); project root: -Dstubs.root (working dir).
 */
public final class StubServers {
    public static final String PASSWORD = "changeit";
    private static final String FLAG = "stubs.server.started";

    private StubServers() {}

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub servers: https " + Integer.getInteger("stubs.httpsPort", 443) + ", http " + Integer.getInteger("stubs.httpPort", 80));
        Thread.sleep(Long.MAX_VALUE);
    }

    /** Starts both listeners once per JVM; later calls (also from other class loaders) do nothing. */
    public static void start() {
        synchronized (FLAG.intern()) { // interned strings are shared across class loaders
            if (System.getProperty(FLAG) != null) return;
            System.setProperty("java.awt.headless", "true");
            jdkTlsWithoutConscrypt();
            Thread t = new Thread(() -> {
                try {
                    // Unlike the public hosts it answers for, both listeners bind only to the
                    // loopback address 127.0.0.1.
                    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubs.httpsPort", 443)), 50);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubs.httpPort", 80)), 50);
                    for (HttpServer s : new HttpServer[]{https, http}) {
                        s.createContext("/", StubServers::handle);
                        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread d = new Thread(r, "stub-server"); d.setDaemon(true); return d; }));
                        s.start(); // dispatcher thread inherits daemon status from this thread
                    }
                } catch (BindException e) {
                    System.err.println("stub servers: port in use, assuming they already run: " + e.getMessage());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            t.setDaemon(true);
            t.start();
            try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            System.setProperty(FLAG, "true");
        }
    }

    /**
     * Robolectric puts Conscrypt first among the security providers, and Conscrypt rejects the binary-field
     * curves the JDK's TLS classes list when they first load; so load those classes without it.
     */
    private static void jdkTlsWithoutConscrypt() {
        java.security.Provider[] all = java.security.Security.getProviders();
        int at = -1;
        for (int i = 0; i < all.length; i++) if (all[i].getName().equals("Conscrypt")) at = i;
        if (at >= 0) java.security.Security.removeProvider("Conscrypt");
        try {
            Class.forName("sun.security.ssl.NamedGroup", true, null);
        } catch (ClassNotFoundException ignored) {
        } finally {
            if (at >= 0) java.security.Security.insertProviderAt(all[at], at + 1);
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // The server's key and certificate come from the local stubs.p12 (password changeit), not
        // from the real sites, so a client only accepts this TLS connection when it trusts that
        // same file.
        try (InputStream in = Files.newInputStream(path("stubs.p12"))) { ks.load(in, PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static Path path(String name) {
        return Paths.get(System.getProperty("stubs.root", ""), "stubs", "server", name.endsWith(".p12") ? "" : "data", name);
    }

    static String data(String name) throws IOException { return Files.readString(path(name), StandardCharsets.UTF_8); }

    @SuppressWarnings("unchecked")
    static Map<String, Object> json(String name) throws IOException { return (Map<String, Object>) Json.parse(data(name)); }

    private static void handle(HttpExchange hx) {
        Ex x = new Ex(hx);
        try {
            String h = x.host;
            if (h.endsWith(".mashie.com")) Menus.handle(x);
            else switch (h) {
                case "objects.storage.example": case "schools.timetables.example": case "objects.dc-sto1.glesys.net":
                case "app.example": case "timetable-api.example":
                    Catalogue.handle(x); break;
                case "web.skola24.se": case "fns.stockholm.se":
                    Skola24.handle(x); break;
                case "www.novasoftware.se":
                    Nova.handle(x); break;
                case "login001.stockholm.se":
                    StockholmLogin.handle(x); break;
                default:
                    Menus.handle(x);
            }
        } catch (Exception e) {
            e.printStackTrace();
            x.text(500, "text/plain", "stub error: " + e);
        }
    }

    /** One request: parsed URL, body and helpers to answer. */
    static final class Ex {
        final HttpExchange hx;
        final String method, host, path, body;
        final Map<String, String> q = new LinkedHashMap<>();

        Ex(HttpExchange hx) {
            this.hx = hx;
            method = hx.getRequestMethod();
            String h = hx.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            URI u = hx.getRequestURI();
            path = u.getPath();
            String raw = u.getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int e = kv.indexOf('=');
                q.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
            }
            String b;
            try { b = new String(hx.getRequestBody().readAllBytes(), StandardCharsets.UTF_8); } catch (IOException e) { b = ""; }
            body = b;
        }

        static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

        String header(String n) { return hx.getRequestHeaders().getFirst(n); }

        String cookie(String name) {
            List<String> all = hx.getRequestHeaders().get("Cookie");
            if (all != null) for (String line : all) for (String c : line.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
            return null;
        }

        Ex set(String n, String v) { hx.getResponseHeaders().add(n, v); return this; }

        void send(int code, String type, byte[] b) {
            try {
                if (type != null) hx.getResponseHeaders().set("Content-Type", type);
                boolean none = code == 304 || b == null || method.equals("HEAD");
                hx.sendResponseHeaders(code, none ? -1 : b.length);
                if (!none) try (OutputStream o = hx.getResponseBody()) { o.write(b); }
            } catch (IOException ignored) {
            } finally {
                hx.close();
            }
        }

        void text(int code, String type, String s) { send(code, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

        void json(Object o) { text(200, "application/json", Json.write(o)); }

        void redirect(String location) { set("Location", location).send(302, null, new byte[0]); }

        void notFound() { text(404, "text/plain", "not found: " + host + path); }
    }
}
