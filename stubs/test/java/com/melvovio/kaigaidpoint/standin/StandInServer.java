// Test-side stand-in, not part of the app: one local HTTPS server on 127.0.0.1:443 that answers for
// every host the code names. A run points those hosts at it without changing the code's URLs (pom:
// ${standin.jvmArgs}): -Djdk.net.hosts.file (the hosts of stubs/server-data/hosts -> 127.0.0.1, any
// other name fails at once) and -Djavax.net.ssl.trustStore (this server's self-signed certificate,
// made by stubs/standin.sh with every listed host in its SubjectAltName).
// A request goes to the first service that takes it (IdService, GeofencingService, PointCardService,
// TrackerService), else to the file {standin.data}/www/<host>/<path> (a path ending in / serves its
// index.html), else 404. The services answer from the data files under {standin.data} (read on each
// request) and from what they were sent; what arrived is kept per kind and can be read back with
// GET https://localhost/standin/received/<kind> (received(kind) below does that from a test, from any
// class loader or process).
// Settings (system properties): standin.keystore, standin.password, standin.data, standin.port (443),
// standin.bind (127.0.0.1), standin.verbose. Start: StandInListener (surefire, once per test JVM),
// ensureStarted() from any code, or main() as a separate process.
package com.melvovio.kaigaidpoint.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
    /** Set (to host:port) once a server runs in this JVM; system properties are shared by all class loaders. */
    public static final String STARTED_PROPERTY = "standin.started";
    private static final String RECEIVED_PATH = "/standin/received/";

    /** One part of the stand-in: answers the requests it knows, returns false for the others. */
    interface Service {
        boolean handle(Call call) throws IOException, JSONException;
    }

    private static final List<Service> SERVICES = Arrays.asList(
            new IdService(), new GeofencingService(), new PointCardService(), new TrackerService());
    private static final Map<String, List<JSONObject>> RECEIVED = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private StandInServer() {
    }

    /** Starts the server unless one runs in this JVM already (also one started by another class loader). */
    public static synchronized String ensureStarted() throws Exception {
        String running = System.getProperty(STARTED_PROPERTY);
        if (running != null) {
            return running;
        }
        try {
            start();
        } catch (BindException e) {
            if (System.getProperty(STARTED_PROPERTY) == null) {
                throw e;
            }
        }
        return System.getProperty(STARTED_PROPERTY);
    }

    public static HttpsServer start() throws Exception {
        char[] password = System.getProperty("standin.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("standin.keystore", "target/standin/server.p12")))) {
            keyStore.load(in, password);
        }
        // SunJSSE by name: under Robolectric, Conscrypt is the first provider
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        initSunJsse(ssl);

        InetSocketAddress at = new InetSocketAddress(InetAddress.getByName(System.getProperty("standin.bind", "127.0.0.1")),
                Integer.getInteger("standin.port", 443));
        HttpsServer server = HttpsServer.create(at, 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", StandInServer::handle);
        server.start();
        String where = at.getHostString() + ":" + server.getAddress().getPort();
        System.setProperty(STARTED_PROPERTY, where);
        System.err.println("[standin] https://" + where + ", data " + dataRoot());
        return server;
    }

    /**
     * SunJSSE's first SSLEngine initialises its named groups by asking the first "EC" provider about
     * every curve; Conscrypt (first under Robolectric) throws on the binary curves and SunJSSE stays
     * broken. So that one-time setup runs with Conscrypt briefly out of the provider list.
     */
    private static void initSunJsse(SSLContext ssl) {
        Provider[] providers = Security.getProviders();
        int pos = 0;
        while (pos < providers.length && !providers[pos].getName().equals("Conscrypt")) {
            pos++;
        }
        if (pos == providers.length) {
            ssl.createSSLEngine();
            return;
        }
        Security.removeProvider("Conscrypt");
        try {
            ssl.createSSLEngine();
        } finally {
            Security.insertProviderAt(providers[pos], pos + 1);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            if (Boolean.getBoolean("standin.verbose")) {
                System.err.println("[standin] " + call.method + " https://" + call.host + exchange.getRequestURI());
            }
            if (call.path.startsWith(RECEIVED_PATH) && call.method.equals("GET")) {
                List<JSONObject> list = RECEIVED.getOrDefault(call.path.substring(RECEIVED_PATH.length()), Collections.emptyList());
                synchronized (list) {
                    call.json(200, new JSONArray(list));
                }
                return;
            }
            for (Service service : SERVICES) {
                if (service.handle(call)) {
                    return;
                }
            }
            Path file = call.wwwFile();
            if (file != null) {
                call.send(200, contentType(file.toString()), Files.readAllBytes(file), false);
            } else {
                call.send(404, "text/plain; charset=UTF-8", ("stand-in: nothing at " + call.host + call.path).getBytes(StandardCharsets.UTF_8), false);
            }
        } catch (IOException | RuntimeException | JSONException e) {
            e.printStackTrace();
            if (exchange.getResponseCode() == -1) {
                exchange.sendResponseHeaders(500, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "xml":
                return name.contains("/rss/") ? "application/rss+xml; charset=UTF-8" : "application/xml; charset=UTF-8";
            case "json":
                return "application/json; charset=UTF-8";
            case "png":
                return "image/png";
            case "jpg":
                return "image/jpeg";
            default:
                return "text/html; charset=UTF-8";
        }
    }

    /** Keeps what a request brought, under a kind (e.g. the SDK command), for received(kind). */
    static void record(String kind, JSONObject entry) {
        List<JSONObject> list = RECEIVED.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>()));
        list.add(entry);
    }

    /** For tests: what the running stand-in has received under the kind, oldest first. */
    public static JSONArray received(String kind) throws IOException, JSONException {
        HttpURLConnection con = (HttpURLConnection) new URL("https://localhost" + RECEIVED_PATH + kind).openConnection();
        try (InputStream in = con.getInputStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            con.disconnect();
        }
    }

    static Path dataRoot() {
        return Paths.get(System.getProperty("standin.data", "stubs/server-data")).toAbsolutePath().normalize();
    }

    /** A data file under {standin.data} as a JSON object; a missing file is an IOException. */
    static JSONObject readJson(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(dataRoot().resolve(name)), StandardCharsets.UTF_8));
    }

    static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fresh random token (hex), e.g. a session or route password. */
    static String token() {
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static String sha256(String text) {
        return hex("SHA-256", text.getBytes(StandardCharsets.UTF_8));
    }

    /** One request and its answer. */
    static final class Call {
        final HttpExchange exchange;
        final String host;
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] body;
        /** Millis that the answer's headers, and then its body, wait before they are sent. */
        long hold;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"))
                    .replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                this.body = in.readAllBytes();
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The Cookie header's pairs, e.g. "a=1; b=2" -> {a=1, b=2}. */
        Map<String, String> cookies() {
            Map<String, String> cookies = new LinkedHashMap<>();
            List<String> headers = exchange.getRequestHeaders().get("Cookie");
            if (headers != null) {
                for (String header : headers) {
                    for (String pair : header.split(";")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                        }
                    }
                }
            }
            return cookies;
        }

        /** The body as an application/x-www-form-urlencoded form. */
        Map<String, String> form() {
            return parseForm(new String(body, StandardCharsets.UTF_8));
        }

        /** The body as a JSON object; an empty body is {}. */
        JSONObject jsonBody() throws JSONException {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }

        /** The file this request names under {standin.data}/www/<host>, or null. */
        Path wwwFile() {
            Path root = dataRoot().resolve("www").resolve(host);
            Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
            if (Files.isDirectory(file)) {
                file = file.resolve("index.html");
            }
            return file.startsWith(root) && Files.isRegularFile(file) ? file : null;
        }

        void json(int code, Object json) throws IOException {
            send(code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8), false);
        }

        void send(int code, String type, byte[] data, boolean gzip) throws IOException {
            if (gzip) {
                ByteArrayOutputStream packed = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(packed)) {
                    out.write(data);
                }
                data = packed.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            boolean head = method.equals("HEAD");
            hold();
            exchange.sendResponseHeaders(code, head || data.length == 0 ? -1 : data.length);
            if (!head && data.length > 0) {
                hold();
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
        }

        private void hold() throws IOException {
            try {
                Thread.sleep(hold);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }

        void redirect(String location) throws IOException {
            exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(303, -1);
        }

        void setCookie(String name, String value) {
            exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/; Secure");
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> form = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Separate process: java -cp <test classpath> ${standin.jvmArgs} com.melvovio.kaigaidpoint.standin.StandInServer */
    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }
}
