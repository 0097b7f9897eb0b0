// Stand-in for the app's backend server, search API part (/searchapp/api/...), for tests and
// runs: the real one can't be had. Answers from stubs/data/{trends,words,apps,categories,
// locapps,version}.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.StubServer.containsIgnoreCase;
import static stubserver.StubServer.data;
import static stubserver.StubServer.list;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.params;
import static stubserver.StubServer.required;

/**
 * Registers handlers under /searchapp/api for search, shortcut, background-image, local-app,
 * version and log calls, plus a route that serves background pictures from the API host. Each
 * handler other than the log handler reads its JSON data file afresh on every request through
 * data(), filters it, and answers in the ok() envelope {"errorCode":1,"response":...}. A missing
 * or blank parameter throws BadRequest, which the dispatcher turns into an errorCode 0 reply. The
 * app search and the image lookup share matchingApps. The app search and the shortcut list share
 * replyApps, which reshapes each app through appJson and pages the list with first and limit.
 */
final class SearchApi {
    static final String API = "/searchapp/api";
    static final String UID = "x-trace-uid";
    static final String SID = "x-trace-sid";

    private SearchApi() {
    }

    static void register(StubServer s) {
        s.route(API + "/search/trending", SearchApi::trending);
        s.route(API + "/search/words", SearchApi::words);
        s.route(API + "/search/apps", SearchApi::apps);
        s.route(API + "/search/image", SearchApi::image);
        s.route(API + "/search/locapps", SearchApi::locapps);
        s.route(API + "/shortcuts/list", SearchApi::shortcutList);
        s.route(API + "/shortcuts/get", SearchApi::shortcutGet);
        s.route(API + "/app/version", ex -> version(s, ex));
        s.route(API + "/log/image", SearchApi::logCall);
        s.route(API + "/log/uc", SearchApi::logCall);
        // Background pictures: /search/image answers a path that the app appends to its API host.
        s.route(API + "/img/", ImageHost::file);
    }

    static void trending(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        // A client that has ids echoes them; a new one gets fresh ones.
        String uid = ex.getRequestHeaders().getFirst(UID);
        String sid = ex.getRequestHeaders().getFirst(SID);
        ex.getResponseHeaders().set(UID, uid != null ? uid : UUID.randomUUID().toString());
        ex.getResponseHeaders().set(SID, sid != null ? sid : UUID.randomUUID().toString());
        JsonObject response = new JsonObject();
        response.add("searches", page(list(data("trends.json").getAsJsonArray()), p));
        ok(ex, response);
    }

    static void words(HttpExchange ex) throws IOException {
        String query = required(params(ex), "query");
        JsonArray found = new JsonArray();
        for (JsonElement w : data("words.json").getAsJsonArray()) {
            if (found.size() < 10 && containsIgnoreCase(w.getAsString(), query)) {
                found.add(w);
            }
        }
        JsonObject response = new JsonObject();
        response.add("relevances", found);
        ok(ex, response);
    }

    /** Apps whose name, category or a keyword contains the query; local apps only with locapp=true. */
    static List<JsonObject> matchingApps(String query, boolean withLocal) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data("apps.json").getAsJsonArray()) {
            JsonObject app = e.getAsJsonObject();
            boolean local = app.has("localapp") && app.get("localapp").getAsBoolean();
            if (local && !withLocal) {
                continue;
            }
            boolean match = containsIgnoreCase(app.get("name").getAsString(), query)
                    || containsIgnoreCase(app.get("category").getAsString(), query);
            if (!match && app.has("keywords")) {
                for (JsonElement k : app.getAsJsonArray("keywords")) {
                    match |= containsIgnoreCase(k.getAsString(), query);
                }
            }
            if (match) {
                out.add(app);
            }
        }
        return out;
    }

    static void apps(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String query = required(p, "query");
        replyApps(ex, matchingApps(query, "true".equals(p.get("locapp"))), p);
    }

    static void shortcutList(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String category = required(p, "query");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data("apps.json").getAsJsonArray()) {
            if (category.equals(e.getAsJsonObject().get("category").getAsString())) {
                found.add(e.getAsJsonObject());
            }
        }
        replyApps(ex, found, p);
    }

    private static void replyApps(HttpExchange ex, List<JsonObject> apps, Map<String, String> p)
            throws IOException {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject app : apps) {
            out.add(appJson(app, false));
        }
        JsonObject response = new JsonObject();
        response.add("apps", page(out, p));
        ok(ex, response);
    }

    private static JsonObject appJson(JsonObject app, boolean withCateDesc) {
        JsonObject o = new JsonObject();
        o.addProperty("id", app.get("id").getAsInt());
        o.addProperty("appUrl", app.get("appUrl").getAsString());
        o.addProperty("revision", app.get("revision").getAsInt());
        o.addProperty("name", app.get("name").getAsString());
        o.addProperty("category", app.get("category").getAsString());
        if (withCateDesc) {
            o.addProperty("cateDesc", app.get("cateDesc").getAsString());
        }
        if (app.has("localapp")) {
            o.addProperty("localapp", app.get("localapp").getAsBoolean());
        }
        return o;
    }

    static void shortcutGet(HttpExchange ex) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : data("categories.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("query", c.get("query").getAsString());
            o.addProperty("bgcolor", c.get("bgcolor").getAsString());
            o.addProperty("image", c.get("image").getAsString());
            out.add(o);
        }
        ok(ex, out);
    }

    /**
     * The background picture of the query's category (the category named by the query, else
     * that of the first app it finds), else a default one. imgurl is a path on the API host:
     * the app requests its API host + imgurl.
     */
    static void image(HttpExchange ex) throws IOException {
        String query = required(params(ex), "query");
        String category = null;
        JsonArray categories = data("categories.json").getAsJsonArray();
        for (JsonElement e : categories) {
            if (query.equals(e.getAsJsonObject().get("query").getAsString())) {
                category = query;
            }
        }
        if (category == null) {
            List<JsonObject> apps = matchingApps(query, true);
            category = apps.isEmpty() ? null : apps.get(0).get("category").getAsString();
        }
        String background = "img/bg/default.png";
        for (JsonElement e : categories) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("query").getAsString().equals(category)) {
                background = c.get("background").getAsString();
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("imgurl", "/" + background);
        response.addProperty("account", "null");
        ok(ex, response);
    }

    static void logCall(HttpExchange ex) throws IOException {
        ok(ex, null);
    }

    /**
     * Local apps of the city in query "中国/province/city/district/street/no" ("杭州市" and
     * "杭州" are the same city); entries whose city is "*" serve every city.
     */
    static void locapps(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String[] parts = required(p, "query").split("/");
        String city = parts.length > 2 ? cityName(parts[2]) : "";
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : data("locapps.json").getAsJsonArray()) {
            JsonObject app = e.getAsJsonObject();
            String c = app.get("city").getAsString();
            if (c.equals("*") || (!city.isEmpty() && cityName(c).equals(city))) {
                out.add(appJson(app, true));
            }
        }
        JsonObject response = new JsonObject();
        response.add("apps", page(out, p));
        ok(ex, response);
    }

    private static String cityName(String s) {
        s = s.trim();
        return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
    }

    /** The latest version for the channel (or the "default" entry), its APK served here. */
    static void version(StubServer s, HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String os = required(p, "os");
        if (!"android".equals(os)) {
            throw new StubServer.BadRequest("no version for os: " + os);
        }
        String channel = p.getOrDefault("channel", "");
        JsonObject versions = data("version.json").getAsJsonObject();
        JsonObject entry = !channel.isEmpty() && !channel.startsWith("_") && versions.has(channel)
                ? versions.getAsJsonObject(channel) : versions.getAsJsonObject("default");
        JsonObject response = new JsonObject();
        response.addProperty("id", entry.get("id").getAsString());
        response.addProperty("channel", channel.isEmpty() ? "default" : channel);
        response.addProperty("os", os);
        response.addProperty("latest", entry.get("latest").getAsString());
        response.addProperty("url", s.url() + entry.get("url").getAsString());
        ok(ex, response);
    }
}
