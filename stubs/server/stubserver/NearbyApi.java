// Stand-in for the app's backend server, nearby part (/searchapp/api/loc/...), for tests and
// runs: the real one can't be had. Answers from stubs/data/nearby-{apps,categories,businesses}.json:
// a city's apps, the life-service categories, and the businesses of a category around a point.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.BadRequest;
import static stubserver.StubServer.data;
import static stubserver.StubServer.intParam;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.params;
import static stubserver.StubServer.required;

final class NearbyApi {
    /** The sort values the app sends: its default order, and the nearest first. */
    static final int SORT_DEFAULT = 1;
    static final int SORT_DISTANCE = 7;

    private NearbyApi() {
    }

    static void register(StubServer s) {
        s.route(SearchApi.API + "/loc/apps", NearbyApi::apps);
        s.route(SearchApi.API + "/loc/categories", NearbyApi::categories);
        s.route(SearchApi.API + "/loc/businesses", ex -> businesses(s, ex));
    }

    /** "杭州市" and "杭州" name the same city. */
    static String cityKey(String city) {
        String c = city == null ? "" : city.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    /**
     * The apps for ?city (none given: the default city), grouped by category in data order:
     * {"city","categories":[{"categoryId","featuredApps":[..],"allApps":[..]}]}. The city is
     * answered as asked, so the app can tell whether a new fix is in another city.
     */
    static void apps(HttpExchange ex) throws IOException {
        JsonObject table = data("nearby-apps.json").getAsJsonObject();
        String asked = params(ex).get("city");
        String city = asked == null || asked.trim().isEmpty() ? table.get("defaultCity").getAsString() : asked.trim();
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonElement e : table.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            String appCity = app.get("city").getAsString();
            if (!appCity.equals("*") && !appCity.equals(cityKey(city))) {
                continue;
            }
            String category = app.get("category").getAsString();
            JsonObject group = groups.computeIfAbsent(category, c -> {
                JsonObject g = new JsonObject();
                g.addProperty("categoryId", c);
                g.add("featuredApps", new JsonArray());
                g.add("allApps", new JsonArray());
                return g;
            });
            JsonObject out = new JsonObject();
            for (String key : new String[] {"id", "name", "appUrl", "revision", "category"}) {
                out.add(key, app.get(key));
            }
            if (app.get("featured").getAsBoolean()) {
                group.getAsJsonArray("featuredApps").add(out);
            }
            group.getAsJsonArray("allApps").add(out);
        }
        JsonObject response = new JsonObject();
        response.addProperty("city", city);
        JsonArray categories = new JsonArray();
        groups.values().forEach(categories::add);
        response.add("categories", categories);
        ok(ex, response);
    }

    /** The life-service categories offered in ?city: those without a city list, and those listing it. */
    static void categories(HttpExchange ex) throws IOException {
        String city = cityKey(params(ex).get("city"));
        JsonArray out = new JsonArray();
        for (JsonElement e : data("nearby-categories.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonArray cities = (JsonArray) c.remove("cities");
            boolean offered = cities == null;
            for (int i = 0; cities != null && i < cities.size(); i++) {
                offered |= cities.get(i).getAsString().equals(city);
            }
            if (offered) {
                out.add(c);
            }
        }
        ok(ex, out);
    }

    /**
     * The businesses of ?category around ?latitude,?longitude: within ?radius metres (default
     * 1000), or anywhere in ?city when it is given; each with its "distance" in metres; ?sort 1
     * keeps the data order, 7 puts the nearest first; page ?page (from 1) of ?limit (default 10).
     * {"total": all that match, "businesses":[..]}, picture paths made absolute on this server.
     */
    static void businesses(StubServer s, HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String category = required(p, "category");
        double lat = number(p, "latitude");
        double lng = number(p, "longitude");
        int radius = intParam(p, "radius", 1000);
        int sort = intParam(p, "sort", SORT_DEFAULT);
        int page = Math.max(1, intParam(p, "page", 1));
        int limit = intParam(p, "limit", 10);
        String city = p.get("city");
        if (sort != SORT_DEFAULT && sort != SORT_DISTANCE) {
            throw new BadRequest("unknown sort: " + sort);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data("nearby-businesses.json").getAsJsonArray()) {
            JsonObject b = e.getAsJsonObject();
            boolean inCategory = false;
            for (JsonElement c : b.getAsJsonArray("categories")) {
                inCategory |= c.getAsString().equals(category);
            }
            int distance = (int) Math.round(metres(lat, lng,
                    b.get("latitude").getAsDouble(), b.get("longitude").getAsDouble()));
            boolean near = city != null && !city.trim().isEmpty()
                    ? cityKey(b.get("city").getAsString()).equals(cityKey(city))
                    : distance <= radius;
            if (inCategory && near) {
                JsonObject out = b.deepCopy();
                out.addProperty("distance", distance);
                for (String key : new String[] {"photo_url", "s_photo_url", "rating_img_url", "rating_s_img_url"}) {
                    if (out.has(key)) {
                        out.addProperty(key, s.url() + out.get(key).getAsString());
                    }
                }
                found.add(out);
            }
        }
        if (sort == SORT_DISTANCE) {
            found.sort(Comparator.comparingInt(b -> b.get("distance").getAsInt()));
        }
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * limit; i < found.size() && i < (long) page * limit; i++) {
            slice.add(found.get(i));
        }
        JsonObject response = new JsonObject();
        response.addProperty("total", found.size());
        response.add("businesses", slice);
        ok(ex, response);
    }

    private static double number(Map<String, String> p, String name) {
        try {
            return Double.parseDouble(required(p, name));
        } catch (NumberFormatException e) {
            throw new BadRequest("not a number: " + name + "=" + p.get(name));
        }
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
