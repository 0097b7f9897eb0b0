// Stand-in for the app's backend server (the API, the image/icon host and the weather
// service), for tests and runs: the real one can't be had. It answers from the data files
// under stubs/data/ on 127.0.0.1, an ephemeral port, one server per JVM.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StubServer {
    /** Data folder, relative to the working directory (the project root). */
    public static final Path DATA = Paths.get(System.getProperty("stubserver.data", "stubs/data"));
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static StubServer shared;

    private final HttpServer server;
    private final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** The one server of this JVM, started on first use with every endpoint group. */
    public static synchronized StubServer shared() {
        if (shared == null) {
            shared = new StubServer();
            // One line per endpoint group.
            SearchApi.register(shared);
            ImageHost.register(shared);
            WeatherService.register(shared);
            NearbyApi.register(shared);
            TabsApi.register(shared);
            SmartFolderApi.register(shared);
            UpdateApi.register(shared);
        }
        return shared;
    }

    private StubServer() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        // The server's dispatcher thread takes its daemon flag from the thread that starts it,
        // so a daemon starter keeps the server from holding the JVM open.
        Thread starter = new Thread(server::start, "stubserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** "http://127.0.0.1:PORT/": the API host (+ "searchapp/api"), the image host and the weather host. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Registers a handler: a path ending in "/" serves every path below it (the longest such
     * prefix wins); any other path serves itself only.
     */
    public void route(String path, HttpHandler handler) {
        routes.put(path, handler);
    }

    /** Every request received, as decoded "path?query" lines, oldest first. */
    public List<String> requests() {
        return Collections.unmodifiableList(requests);
    }

    public void clearLog() {
        requests.clear();
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try (ex) {
            requests.add(line(ex));
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            HttpHandler handler = routes.get(path);
            String best = null;
            if (handler == null) {
                for (String p : routes.keySet()) {
                    if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) {
                        best = p;
                    }
                }
                handler = best == null ? null : routes.get(best);
            }
            if (handler == null) {
                notFound(ex);
                return;
            }
            try {
                handler.handle(ex);
            } catch (BadRequest e) {
                fail(ex, e.getMessage());
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                if (ex.getResponseCode() == -1) {
                    send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    private static String line(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        return ex.getRequestURI().getPath() + (q == null ? "" : "?" + decode(q));
    }

    // ---- shared helpers for the endpoint groups ----

    /** A request the endpoint can't serve; answered as {"errorCode":0,"errorString":message}. */
    static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The query parameters, URL-decoded as UTF-8 (the last of repeated names wins). */
    static Map<String, String> params(HttpExchange ex) {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(name), decode(value));
        }
        return map;
    }

    /** A parameter that must be there and not blank. */
    static String required(Map<String, String> params, String name) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new BadRequest("missing parameter: " + name);
        }
        return v.trim();
    }

    static boolean containsIgnoreCase(String text, String part) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    static Path dataPath(String relative) {
        Path root = DATA.toAbsolutePath().normalize();
        Path p = root.resolve(relative).normalize();
        if (!p.startsWith(root)) {
            throw new BadRequest("bad path: " + relative);
        }
        return p;
    }

    static JsonElement data(String relative) throws IOException {
        return JsonParser.parseString(Files.readString(dataPath(relative), StandardCharsets.UTF_8));
    }

    /** The first..first+limit slice of a list (params "first", default 0, and "limit", default 100). */
    static JsonArray page(List<JsonElement> list, Map<String, String> params) {
        int first = intParam(params, "first", 0);
        int limit = intParam(params, "limit", 100);
        JsonArray out = new JsonArray();
        for (int i = first; i < list.size() && i < (long) first + limit; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    static int intParam(Map<String, String> params, String name, int dflt) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) {
            return dflt;
        }
        try {
            int n = Integer.parseInt(v.trim());
            if (n < 0) {
                throw new BadRequest("negative " + name + ": " + v);
            }
            return n;
        } catch (NumberFormatException e) {
            throw new BadRequest("not a number: " + name + "=" + v);
        }
    }

    static List<JsonElement> list(JsonArray array) {
        List<JsonElement> out = new ArrayList<>();
        array.forEach(out::add);
        return out;
    }

    /** {"errorCode":1,"response":response} */
    static void ok(HttpExchange ex, JsonElement response) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", 1);
        if (response != null) {
            body.add("response", response);
        }
        sendJson(ex, 200, body);
    }

    /** {"errorCode":0,"errorString":message} */
    static void fail(HttpExchange ex, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", 0);
        body.addProperty("errorString", message);
        sendJson(ex, 200, body);
    }

    static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", ("not found: " + ex.getRequestURI().getPath())
                .getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
