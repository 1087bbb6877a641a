// Part of a local stand-in for the app's web services: the CMS Home JSON (cms_url) built from the
// shipped cms/home.json, and the images it names, served from images/.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The shipped file is the Home JSON with three kinds of placeholder, filled in on each request:
 * "startInDays"/"endInDays" become "start"/"end" dates that many days from now ("ExpirationInDays"
 * likewise becomes the "Expiration" text of a promo), an object
 * {"file": "x.png"} becomes the image {"path", "width", "height"} (size read from the PNG), and a
 * "Link" beginning with "/" gets this server's address in front.
 */
final class Cms implements HttpHandler {
    private static final String DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss Z";
    private static final String EXPIRATION_PATTERN = "MMMM d, yyyy";

    private final JsonObject home = Http.resourceJson("cms/home.json").getAsJsonObject();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/cms/home.json")) {
            Http.sendJson(exchange, 404, new JsonObject());
            return;
        }
        Http.sendJson(exchange, 200, resolve(home, Http.baseUrl(exchange), System.currentTimeMillis()));
    }

    void serveImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        byte[] png = name.matches("[A-Za-z0-9_-]+\\.png") ? Http.resource("images/" + name) : null;
        if (png == null) {
            Http.sendHtml(exchange, 404, Pages.page("Image not found", "<p>There is no image " + Http.escapeHtml(name) + ".</p>"));
        } else {
            Http.send(exchange, 200, "image/png", png);
        }
    }

    private JsonElement resolve(JsonElement element, String baseUrl, long now) {
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(resolve(item, baseUrl, now));
            }
            return array;
        }
        if (!element.isJsonObject()) {
            return element;
        }
        JsonObject object = element.getAsJsonObject();
        if (object.has("file")) {
            return image(object.get("file").getAsString(), baseUrl);
        }
        JsonObject resolved = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            switch (entry.getKey()) {
                case "startInDays":
                    resolved.addProperty("start", date(DATE_PATTERN, now, value.getAsLong()));
                    break;
                case "endInDays":
                    resolved.addProperty("end", date(DATE_PATTERN, now, value.getAsLong()));
                    break;
                case "ExpirationInDays":
                    resolved.addProperty("Expiration", date(EXPIRATION_PATTERN, now, value.getAsLong()));
                    break;
                case "Link":
                    resolved.addProperty("Link", value.getAsString().startsWith("/") ? baseUrl + value.getAsString() : value.getAsString());
                    break;
                default:
                    resolved.add(entry.getKey(), resolve(value, baseUrl, now));
            }
        }
        return resolved;
    }

    private static String date(String pattern, long now, long days) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(now + TimeUnit.DAYS.toMillis(days)));
    }

    /** Width and height come from the PNG's IHDR chunk (bytes 16 to 23). */
    private static JsonObject image(String file, String baseUrl) {
        byte[] png = Http.resource("images/" + file);
        if (png == null || png.length < 24) {
            throw new IllegalStateException("cms/home.json names a missing image " + file);
        }
        JsonObject image = new JsonObject();
        image.addProperty("path", baseUrl + "/images/" + file);
        image.addProperty("width", ByteBuffer.wrap(png, 16, 4).getInt());
        image.addProperty("height", ByteBuffer.wrap(png, 20, 4).getInt());
        return image;
    }
}
