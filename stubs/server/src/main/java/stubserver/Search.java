// Part of a local stand-in for the app's web services: search autocomplete
// (search_url_shop_and_gifting_autocomplete), suggesting the names of the shipped
// search/products.json that contain the query.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Search implements HttpHandler {
    private final List<String> products = new ArrayList<>();

    Search() {
        for (JsonElement product : Http.resourceJson("search/products.json").getAsJsonArray()) {
            products.add(product.getAsString());
        }
    }

    /** Answers [{"data": [{"primary", "url"}, ...]}]; primary is the name with each match in <b>. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/search/autocomplete")) {
            Http.sendJson(exchange, 404, new JsonArray());
            return;
        }
        // the app encodes the query as ISO-8859-1
        String query = Http.parseQuery(exchange.getRequestURI().getRawQuery(), StandardCharsets.ISO_8859_1)
                .getOrDefault("q", "").trim();
        JsonArray rows = new JsonArray();
        String baseUrl = Http.baseUrl(exchange);
        for (String name : products) {
            String primary = query.isEmpty() ? null : highlight(name, query);
            if (primary != null) {
                JsonObject row = new JsonObject();
                row.addProperty("primary", primary);
                row.addProperty("url", baseUrl + "/pages/search?q=" + URLEncoder.encode(name, StandardCharsets.ISO_8859_1));
                rows.add(row);
            }
        }
        JsonObject group = new JsonObject();
        group.add("data", rows);
        JsonArray reply = new JsonArray();
        reply.add(group);
        Http.sendJson(exchange, 200, reply);
    }

    /** The name as HTML with every occurrence of the query (case ignored) in <b>, or null if none. */
    private static String highlight(String name, String query) {
        StringBuilder html = new StringBuilder();
        int copied = 0;
        for (int i = 0; i + query.length() <= name.length(); i++) {
            if (name.regionMatches(true, i, query, 0, query.length())) {
                html.append(Http.escapeHtml(name.substring(copied, i))).append("<b>")
                        .append(Http.escapeHtml(name.substring(i, i + query.length()))).append("</b>");
                i += query.length() - 1;
                copied = i + 1;
            }
        }
        return copied == 0 ? null : html.append(Http.escapeHtml(name.substring(copied))).toString();
    }
}
