// Stand-in for the app's backend server, app classification part (/searchapp/api/apps/classify),
// for tests and runs: the real one can't be had. Answers from stubs/data/smartfolder.json.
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

final class SmartFolderApi {
    private SmartFolderApi() {
    }

    static void register(StubServer s) {
        s.route(SearchApi.API + "/apps/classify", SmartFolderApi::classify);
    }

    /**
     * POST [{"name","pkg"}]: each installed app the data knows, by its name or else by a word in
     * it, with its category; apps it can't place are left out. Then every web app, by category.
     */
    static void classify(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            throw new StubServer.BadRequest("POST the installed apps");
        }
        JsonElement body;
        try {
            body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new StubServer.BadRequest("not JSON");
        }
        if (!body.isJsonArray()) {
            throw new StubServer.BadRequest("expected an array of apps");
        }
        JsonObject table = data("smartfolder.json").getAsJsonObject();
        JsonArray apps = new JsonArray();
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject posted = e.getAsJsonObject();
            if (!posted.has("name")) {
                throw new StubServer.BadRequest("app without name");
            }
            String name = posted.get("name").getAsString();
            JsonObject known = classifyName(table, name);
            if (known != null) {
                JsonObject app = new JsonObject();
                app.addProperty("name", name);
                app.addProperty("category", known.get("category").getAsString());
                app.addProperty("partner", known.has("partner") && known.get("partner").getAsBoolean());
                apps.add(app);
            }
        }
        JsonArray webapps = new JsonArray();
        for (JsonElement e : table.getAsJsonArray("webapps")) {
            webapps.add(e);
        }
        JsonObject response = new JsonObject();
        response.add("apps", apps);
        response.add("webapps", webapps);
        ok(ex, response);
    }

    /** The entry of that exact name, else the first word rule whose word the name holds. */
    private static JsonObject classifyName(JsonObject table, String name) {
        for (JsonElement e : table.getAsJsonArray("apps")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        for (JsonElement e : table.getAsJsonArray("words")) {
            if (name.contains(e.getAsJsonObject().get("word").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
