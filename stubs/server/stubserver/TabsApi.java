// Stand-in for the app's backend server, main-tabs part (hot words, hot apps, news, the usage
// log upload), for tests and runs: the real one can't be had. Answers from
// stubs/data/tabs-{hotwords,hotapps,news}.json and apps.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static stubserver.StubServer.data;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.list;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.params;
import static stubserver.StubServer.send;

public final class TabsApi {
    /** Hot words per batch. */
    static final int BATCH = 10;
    /** Hot apps per answer. */
    static final int HOT_APPS = 8;

    private static final List<String> history = new CopyOnWriteArrayList<>();

    private TabsApi() {
    }

    static void register(StubServer s) {
        s.route(SearchApi.API + "/search/hotwords", TabsApi::hotwords);
        s.route(SearchApi.API + "/search/hotapps", TabsApi::hotapps);
        s.route(SearchApi.API + "/news/latest", TabsApi::news);
        s.route(SearchApi.API + "/news/page", TabsApi::newsPage);
        s.route(SearchApi.API + "/log/history", TabsApi::history);
    }

    /** The usage-log lines uploaded so far, oldest first. */
    public static List<String> historyLines() {
        return Collections.unmodifiableList(history);
    }

    /**
     * Hot words by weight, highest first: all=true gives them all; otherwise the batch after the
     * word "last" (wrapping round; the first batch when last is absent or unknown).
     */
    static void hotwords(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        List<JsonElement> words = list(data("tabs-hotwords.json").getAsJsonArray());
        words.sort(Comparator.comparingInt((JsonElement w) -> w.getAsJsonObject().get("weight").getAsInt()).reversed());
        JsonArray out = new JsonArray();
        if ("true".equals(p.get("all"))) {
            words.forEach(out::add);
        } else {
            int start = 0;
            for (int i = 0; i < words.size(); i++) {
                if (words.get(i).getAsJsonObject().get("keyword").getAsString().equals(p.get("last"))) {
                    start = i + 1;
                }
            }
            for (int i = 0; i < Math.min(BATCH, words.size()); i++) {
                out.add(words.get((start + i) % words.size()));
            }
        }
        JsonObject response = new JsonObject();
        response.add("hotwords", out);
        ok(ex, response);
    }

    /** The apps of tabs-hotapps.json by heat, hottest first, as apps.json describes them. */
    static void hotapps(HttpExchange ex) throws IOException {
        List<JsonElement> heats = list(data("tabs-hotapps.json").getAsJsonArray());
        heats.sort(Comparator.comparingInt((JsonElement h) -> h.getAsJsonObject().get("heat").getAsInt()).reversed());
        JsonArray apps = data("apps.json").getAsJsonArray();
        JsonArray out = new JsonArray();
        for (JsonElement h : heats) {
            int id = h.getAsJsonObject().get("id").getAsInt();
            for (JsonElement a : apps) {
                JsonObject app = a.getAsJsonObject();
                if (out.size() < HOT_APPS && app.get("id").getAsInt() == id) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", String.valueOf(id));
                    o.addProperty("name", app.get("name").getAsString());
                    o.addProperty("appUrl", app.get("appUrl").getAsString());
                    o.addProperty("category", app.get("category").getAsString());
                    o.addProperty("revision", app.get("revision").getAsInt());
                    out.add(o);
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add("apps", out);
        ok(ex, response);
    }

    /** The news days updated after "since" (epoch seconds, default 0), newest day first. */
    static void news(HttpExchange ex) throws IOException {
        long since = Long.parseLong(params(ex).getOrDefault("since", "0"));
        List<JsonElement> days = new ArrayList<>();
        for (JsonElement d : data("tabs-news.json").getAsJsonArray()) {
            if (d.getAsJsonObject().get("latestTime").getAsLong() > since) {
                days.add(d);
            }
        }
        days.sort(Comparator.comparingLong((JsonElement d) -> d.getAsJsonObject().get("time").getAsLong()).reversed());
        JsonArray out = new JsonArray();
        days.forEach(out::add);
        JsonObject response = new JsonObject();
        response.add("news", out);
        ok(ex, response);
    }

    /** Every tip of every day, newest day first, as links. */
    static void newsPage(HttpExchange ex) throws IOException {
        List<JsonElement> days = list(data("tabs-news.json").getAsJsonArray());
        days.sort(Comparator.comparingLong((JsonElement d) -> d.getAsJsonObject().get("time").getAsLong()).reversed());
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        for (JsonElement d : days) {
            html.append("<h3>").append(d.getAsJsonObject().get("time").getAsLong()).append("</h3><ul>");
            for (JsonElement t : d.getAsJsonObject().getAsJsonArray("tips")) {
                JsonObject tip = t.getAsJsonObject();
                html.append("<li><a href=\"").append(tip.get("url").getAsString()).append("\">")
                        .append(tip.get("subtitle").getAsString()).append("</a></li>");
            }
            html.append("</ul>");
        }
        send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A POSTed JSON array: the send time in milliseconds, then log lines "<device> <info>
     * <lat,lng> <millis> <type> <content>". Keeps the lines; refuses a malformed batch whole.
     */
    static void history(HttpExchange ex) throws IOException {
        JsonArray batch;
        try {
            batch = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonArray();
        } catch (RuntimeException e) {
            fail(ex, "not a JSON array");
            return;
        }
        if (batch.size() < 2 || !batch.get(0).getAsString().matches("[0-9]+")) {
            fail(ex, "no send time or no lines");
            return;
        }
        List<String> lines = new ArrayList<>();
        for (int i = 1; i < batch.size(); i++) {
            String line = batch.get(i).getAsString();
            if (line.split(" ", 6).length < 6) {
                fail(ex, "bad line: " + line);
                return;
            }
            lines.add(line);
        }
        history.addAll(lines);
        ok(ex, null);
    }
}
