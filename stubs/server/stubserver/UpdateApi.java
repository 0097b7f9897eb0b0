// Stand-in for the app's backend server, update-check part (POST /searchapp/api/app/update),
// for tests and runs: the real one can't be had. Answers from stubs/data/version.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static stubserver.StubServer.data;
import static stubserver.StubServer.ok;

final class UpdateApi {
    private UpdateApi() {
    }

    static void register(StubServer s) {
        s.route(SearchApi.API + "/app/update", ex -> update(s, ex));
    }

    /**
     * Body [{"appName","versionCode","channel"}]: for each app, the latest version of its channel
     * (or of "default") as {"versionCode","versionName","downloadUrl"}.
     */
    static void update(StubServer s, HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            throw new StubServer.BadRequest("POST expected");
        }
        JsonArray apps;
        try {
            apps = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonArray();
        } catch (RuntimeException e) {
            throw new StubServer.BadRequest("body is not a JSON array");
        }
        if (apps.isEmpty()) {
            throw new StubServer.BadRequest("no app to check");
        }
        JsonObject versions = data("version.json").getAsJsonObject();
        JsonArray out = new JsonArray();
        for (JsonElement e : apps) {
            JsonObject app = e.getAsJsonObject();
            String channel = app.has("channel") ? app.get("channel").getAsString() : "";
            JsonObject entry = !channel.isEmpty() && !channel.startsWith("_") && versions.has(channel)
                    ? versions.getAsJsonObject(channel) : versions.getAsJsonObject("default");
            int latest = number(entry.get("latest"));
            JsonObject answer = new JsonObject();
            answer.addProperty("versionCode", latest);
            answer.addProperty("versionName", entry.get("name").getAsString());
            answer.addProperty("downloadUrl", s.url() + entry.get("url").getAsString());
            out.add(answer);
        }
        ok(ex, out);
    }

    private static int number(JsonElement e) {
        try {
            return Integer.parseInt(e.getAsString().trim());
        } catch (RuntimeException bad) {
            throw new StubServer.BadRequest("not a number: " + e);
        }
    }
}
