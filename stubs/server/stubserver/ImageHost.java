// Stand-in for the app's backend server, image host part, for tests and runs: the real one
// can't be had. Serves stubs/data/img/** at /img/**, app icons as /icons/<id>.js and the
// update APKs at /apk/*.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Locale;

import static stubserver.StubServer.dataPath;
import static stubserver.StubServer.notFound;
import static stubserver.StubServer.send;
import static stubserver.StubServer.sendJson;

final class ImageHost {
    private ImageHost() {
    }

    static void register(StubServer s) {
        s.route("/img/", ImageHost::file);
        s.route("/apk/", ImageHost::file);
        s.route("/icons/", ImageHost::icon);
    }

    /** The data file named by the path from "img/" or "apk/" on (any prefix before it is dropped). */
    static void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        int at = Math.max(path.indexOf("/img/"), path.indexOf("/apk/"));
        Path file;
        try {
            file = at < 0 ? null : dataPath(path.substring(at + 1));
        } catch (StubServer.BadRequest e) {
            file = null;
        }
        if (file == null || !file.startsWith(dataPath(path.substring(at + 1, at + 4)))
                || !Files.isRegularFile(file)) {
            notFound(ex);
            return;
        }
        send(ex, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
    }

    /** /icons/<id>.js: {"data":"<base64 PNG>"}, the app's own icon or a default one. */
    static void icon(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/icons/".length());
        if (!name.matches("[0-9A-Za-z_.-]+\\.js")) {
            notFound(ex);
            return;
        }
        Path png = dataPath("icons/" + name.substring(0, name.length() - 3) + ".png");
        if (!Files.isRegularFile(png)) {
            png = dataPath("icons/default.png");
        }
        JsonObject body = new JsonObject();
        body.addProperty("data", Base64.getEncoder().encodeToString(Files.readAllBytes(png)));
        sendJson(ex, 200, body);
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }
}
