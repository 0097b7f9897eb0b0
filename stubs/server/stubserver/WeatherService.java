// Stand-in for the weather service the app asks for a city's forecast, for tests and runs:
// the real one can't be had. The app reaches it through its "weatherIP" preference set to
// "127.0.0.1:<port>" and requests /data/101<code>.html; answers from stubs/data/weather.json.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.data;
import static stubserver.StubServer.notFound;
import static stubserver.StubServer.sendJson;

final class WeatherService {
    private static final Pattern PATH = Pattern.compile("/data/101(\\d{6})\\.html");

    private WeatherService() {
    }

    static void register(StubServer s) {
        s.route("/data/", WeatherService::weather);
    }

    /** {"weatherinfo":{cityid,city,temp1,weather1,img1,img2,wind1}} for the 6-digit code. */
    static void weather(HttpExchange ex) throws IOException {
        Matcher m = PATH.matcher(ex.getRequestURI().getPath());
        JsonObject table = data("weather.json").getAsJsonObject();
        if (!m.matches() || !table.has(m.group(1))) {
            notFound(ex);
            return;
        }
        JsonObject info = table.getAsJsonObject(m.group(1)).deepCopy();
        info.addProperty("cityid", "101" + m.group(1));
        JsonObject body = new JsonObject();
        body.add("weatherinfo", info);
        sendJson(ex, 200, body);
    }
}
