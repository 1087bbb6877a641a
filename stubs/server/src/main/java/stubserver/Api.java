// Part of a local stand-in for the app's web services: the services under base_url
// (http://localhost/api). Every one but ping is a form post carrying appid and an MD5 signature.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Handles each /api/<name> request. Ping answers success for any method without reading a form.
 * Every other name must be a known route, sent as a POST whose form carries the fixed appid and a
 * matching signature; otherwise the reply is a 404, 405 or 403. A route's answer is always sent
 * with status 200, so its failures show only as state FAILED inside apiResponse.
 */
final class Api implements HttpHandler {
    static final String APP_ID = "galrorix-android";
    static final String SECRET_KEY = "local-secret-key";

    interface Route {
        JsonObject answer(Map<String, String> form, HttpExchange exchange);
    }

    private final Map<String, Route> routes = new HashMap<>();

    Api(Accounts accounts, Stores stores) {
        routes.put("account/login", accounts::login);
        routes.put("account/enrollment-status", accounts::enrollmentStatus);
        routes.put("account/enroll-loyalty", accounts::enrollLoyalty);
        routes.put("account/loyalty-event", accounts::loyaltyEvent);
        routes.put("account/logoff", accounts::logoff);
        routes.put("account/create", accounts::create);
        routes.put("account/password-reset", accounts::passwordReset);
        routes.put("stores/lookup", (form, exchange) -> stores.lookup(form));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        if (name.equals("ping")) {
            Http.sendJson(exchange, 200, success());
            return;
        }
        Route route = routes.get(name);
        if (route == null) {
            Http.sendJson(exchange, 404, failed("NotFound", "There is no service at " + name + "."));
            return;
        }
        if (!exchange.getRequestMethod().equals("POST")) {
            Http.sendJson(exchange, 405, failed("MethodNotAllowed", "This service takes a POST."));
            return;
        }
        Map<String, String> form = Http.readForm(exchange);
        if (!APP_ID.equals(form.get("appid"))) {
            Http.sendJson(exchange, 403, failed("InvalidAppId", "The appid is not known."));
        } else if (!signature(form).equalsIgnoreCase(form.getOrDefault("signature", ""))) {
            Http.sendJson(exchange, 403, failed("InvalidSignature", "The request signature does not match."));
        } else {
            Http.sendJson(exchange, 200, route.answer(form, exchange));
        }
    }

    /**
     * As the app signs: lowercase hex MD5 over the ISO-8859-1 bytes of the secret key followed by
     * each key and value, keys in alphabetical order, the signature itself left out.
     */
    static String signature(Map<String, String> form) {
        StringBuilder text = new StringBuilder(SECRET_KEY);
        new TreeMap<>(form).forEach((key, value) -> {
            if (!key.equals("signature")) {
                text.append(key).append(value);
            }
        });
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.ISO_8859_1));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject success() {
        return reply("SUCCESS", new JsonArray());
    }

    static JsonObject success(String msgid, String message) {
        return reply("SUCCESS", msgid, message);
    }

    static JsonObject failed(String msgid, String message) {
        return reply("FAILED", msgid, message);
    }

    /** A reply with the one message. */
    private static JsonObject reply(String state, String msgid, String message) {
        JsonObject entry = new JsonObject();
        entry.addProperty("message", message);
        entry.addProperty("msgid", msgid);
        JsonArray messages = new JsonArray();
        messages.add(entry);
        return reply(state, messages);
    }

    private static JsonObject reply(String state, JsonArray messages) {
        JsonObject apiResponse = new JsonObject();
        apiResponse.addProperty("state", state);
        apiResponse.add("messages", messages);
        JsonObject reply = new JsonObject();
        reply.add("apiResponse", apiResponse);
        return reply;
    }
}
