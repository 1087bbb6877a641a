// Part of a local stand-in for the app's web services: the cook-timer table API that
// TimerDatabaseManager calls. Serves tables 2-13 from the JSON files under timers/ in the
// resources: get row, get rows and minimize, each guarded by the APIKEY header.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TimerApi implements HttpHandler {

    static final String API_KEY_HEADER = "APIKEY";
    static final String API_KEY = "YOUR_API_KEY";
    static final String NO_COMBINATION = "No combination exists with selected filters.";
    /** Used when get rows has no limit query parameter; above the row count of every table. */
    static final int DEFAULT_LIMIT = 1000;
    static final int FIRST_TABLE = 2;
    static final int LAST_TABLE = 13;
    /** A filter with this value (or no filter at all) leaves its column unfiltered. */
    static final String NOT_FILTERED = "null";

    private static final Pattern PATH =
            Pattern.compile("/timers/api/tables/(\\d{1,9})/(?:rows/(\\d{1,9})|(rows)|(minimize))/?");

    private final Map<Integer, Table> tables = new LinkedHashMap<>();

    TimerApi() {
        for (int id = FIRST_TABLE; id <= LAST_TABLE; id++) {
            tables.put(id, new Table(id, Http.resourceJson("timers/table-" + id + ".json").getAsJsonObject()));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!API_KEY.equals(exchange.getRequestHeaders().getFirst(API_KEY_HEADER))) {
            sendError(exchange, 401, "Missing or wrong " + API_KEY_HEADER + " header.");
            return;
        }
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        if (!matcher.matches()) {
            sendError(exchange, 404, "Unknown path.");
            return;
        }
        Table table = tables.get(Integer.parseInt(matcher.group(1)));
        if (table == null) {
            sendError(exchange, 404, "Unknown table " + matcher.group(1) + ".");
            return;
        }
        String method = exchange.getRequestMethod();
        Map<String, String> query = Http.parseQuery(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        if (matcher.group(2) != null) {
            if (requireMethod(exchange, method, "GET")) {
                getRow(exchange, table, Integer.parseInt(matcher.group(2)));
            }
        } else if (matcher.group(3) != null) {
            if (requireMethod(exchange, method, "POST")) {
                getRows(exchange, table, Http.readForm(exchange), query.get("limit"));
            }
        } else if (requireMethod(exchange, method, "GET")) {
            minimize(exchange, table, query);
        }
    }

    // GET tables/{t}/rows/{id}: the row with its links nested as {"remote_data": {...}}.
    private void getRow(HttpExchange exchange, Table table, int rowId) throws IOException {
        JsonObject row = table.rowsById.get(rowId);
        if (row == null) {
            sendError(exchange, 404, "No row " + rowId + " in table " + table.id + ".");
            return;
        }
        Http.sendJson(exchange, 200, nested(table, row));
    }

    // POST tables/{t}/rows: rows matching the form fields, at most limit of them, with the texts of
    // their linked values in remotes.
    private void getRows(HttpExchange exchange, Table table, Map<String, String> filters, String limitParam)
            throws IOException {
        if (!checkColumns(exchange, table, filters)) {
            return;
        }
        int limit = DEFAULT_LIMIT;
        if (limitParam != null) {
            try {
                limit = Integer.parseInt(limitParam);
            } catch (NumberFormatException e) {
                sendError(exchange, 400, "limit must be a whole number.");
                return;
            }
        }
        JsonArray rows = new JsonArray();
        JsonObject remotes = new JsonObject();
        for (Map.Entry<String, String> column : table.columns.entrySet()) {
            Integer remoteTable = linkedTable(column.getValue());
            if (remoteTable != null && !remotes.has(String.valueOf(remoteTable))) {
                remotes.add(String.valueOf(remoteTable), new JsonObject());
            }
        }
        for (JsonObject row : matching(table, filters)) {
            if (rows.size() >= limit) {
                break;
            }
            JsonObject out = new JsonObject();
            out.addProperty("id", row.get("id").getAsInt());
            for (Map.Entry<String, String> column : table.columns.entrySet()) {
                String name = column.getKey();
                String kind = column.getValue();
                JsonElement value = value(table, row, name);
                out.add(name, listValue(kind, value));
                JsonObject columnInfo = new JsonObject();
                columnInfo.addProperty("store_id", table.id);
                Integer remoteTable = linkedTable(kind);
                columnInfo.addProperty("remote_id", remoteTable == null ? 0 : remoteTable);
                JsonObject columnObj = new JsonObject();
                columnObj.add("column", columnInfo);
                columnObj.add("value", value);
                out.add(name + "Obj", columnObj);
                if (remoteTable != null && !value.isJsonNull()) {
                    remotes.getAsJsonObject(String.valueOf(remoteTable))
                            .addProperty(value.getAsString(), display(tables.get(remoteTable), value.getAsInt()));
                }
            }
            rows.add(out);
        }
        JsonObject response = new JsonObject();
        response.add("rows", rows);
        response.add("remotes", remotes);
        Http.sendJson(exchange, 200, response);
    }

    // GET tables/{t}/minimize: the first matching row, or the no-combination error, and for each
    // option column left unfiltered the values found among the matching rows, in table order.
    private void minimize(HttpExchange exchange, Table table, Map<String, String> filters) throws IOException {
        if (!checkColumns(exchange, table, filters)) {
            return;
        }
        List<JsonObject> matches = matching(table, filters);
        JsonObject response = new JsonObject();
        if (matches.isEmpty()) {
            response.add("result", JsonNull.INSTANCE);
            response.addProperty("error", NO_COMBINATION);
            response.add("options", JsonNull.INSTANCE);
            Http.sendJson(exchange, 200, response);
            return;
        }
        JsonObject options = new JsonObject();
        for (String column : table.options) {
            if (isFiltered(filters.get(column))) {
                continue;
            }
            Table remote = tables.get(linkedTable(table.columns.get(column)));
            Set<Integer> ids = new LinkedHashSet<>();
            for (JsonObject row : matches) {
                JsonElement value = row.get(column);
                if (value != null && !value.isJsonNull()) {
                    ids.add(value.getAsInt());
                }
            }
            if (ids.isEmpty()) {
                continue;
            }
            JsonObject group = new JsonObject();
            for (int id : remote.rowsById.keySet()) {
                if (ids.contains(id)) {
                    group.addProperty(String.valueOf(id), display(remote, id));
                }
            }
            options.add(column, group);
        }
        response.add("result", nested(table, matches.get(0)));
        response.add("error", JsonNull.INSTANCE);
        response.add("options", options);
        Http.sendJson(exchange, 200, response);
    }

    private static boolean checkColumns(HttpExchange exchange, Table table, Map<String, String> filters) throws IOException {
        for (String column : filters.keySet()) {
            if (!column.equals("id") && !table.columns.containsKey(column)) {
                sendError(exchange, 400, "Table " + table.id + " has no column " + column + ".");
                return false;
            }
        }
        return true;
    }

    private List<JsonObject> matching(Table table, Map<String, String> filters) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : table.rowsById.values()) {
            boolean matches = true;
            for (Map.Entry<String, String> filter : filters.entrySet()) {
                if (!isFiltered(filter.getValue())) {
                    continue;
                }
                JsonElement value = filter.getKey().equals("id") ? row.get("id") : value(table, row, filter.getKey());
                if (value.isJsonNull() || !value.getAsString().equals(filter.getValue())) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                result.add(row);
            }
        }
        return result;
    }

    private static boolean isFiltered(String filterValue) {
        return filterValue != null && !filterValue.equals(NOT_FILTERED);
    }

    /** The stored value of a column, or for a count column the number of rows that link here. */
    private JsonElement value(Table table, JsonObject row, String column) {
        String kind = table.columns.get(column);
        if (kind.startsWith("count:")) {
            String[] parts = kind.split(":");
            Table counted = tables.get(Integer.parseInt(parts[1]));
            int id = row.get("id").getAsInt();
            int count = 0;
            for (JsonObject other : counted.rowsById.values()) {
                JsonElement link = other.get(parts[2]);
                if (link != null && !link.isJsonNull() && link.getAsInt() == id) {
                    count++;
                }
            }
            return new JsonPrimitive(count);
        }
        JsonElement value = row.get(column);
        return value == null ? JsonNull.INSTANCE : value;
    }

    /** A row as the get-row models read it, links replaced by the rows they point to. */
    private JsonObject nested(Table table, JsonObject row) {
        JsonObject out = new JsonObject();
        out.addProperty("id", row.get("id").getAsInt());
        for (Map.Entry<String, String> column : table.columns.entrySet()) {
            String kind = column.getValue();
            JsonElement value = value(table, row, column.getKey());
            Integer remoteTable = linkedTable(kind);
            if (remoteTable == null || value.isJsonNull()) {
                out.add(column.getKey(), value);
                continue;
            }
            Table remote = tables.get(remoteTable);
            JsonObject linked = remote.rowsById.get(value.getAsInt());
            if (kind.startsWith("label:")) {
                out.addProperty(column.getKey(), display(remote, value.getAsInt()));
            } else if (kind.startsWith("inline:")) {
                out.add(column.getKey(), nested(remote, linked));
            } else {
                JsonObject wrapper = new JsonObject();
                wrapper.add("remote_data", nested(remote, linked));
                out.add(column.getKey(), wrapper);
            }
        }
        return out;
    }

    /** A column value as get rows lists it: links as ids, durations and weights as text. */
    private static JsonElement listValue(String kind, JsonElement value) {
        if (value.isJsonNull()) {
            return value;
        }
        switch (kind) {
            case "seconds":
                return new JsonPrimitive(formatSeconds(value.getAsInt()));
            case "ounces":
                return new JsonPrimitive(formatOunces(value.getAsInt()));
            default:
                return value;
        }
    }

    /** The text that stands for a row elsewhere: its display column, or its id without one. */
    private static String display(Table table, int id) {
        JsonObject row = table.rowsById.get(id);
        if (table.display == null || row == null) {
            return String.valueOf(id);
        }
        return row.get(table.display).getAsString();
    }

    /** The table a link, label or inline column points to; null for other kinds. */
    private static Integer linkedTable(String kind) {
        if (kind.startsWith("link:") || kind.startsWith("label:") || kind.startsWith("inline:")) {
            return Integer.valueOf(kind.substring(kind.indexOf(':') + 1));
        }
        return null;
    }

    /** 5400 gives "1h 30m", 90 gives "1m 30s", 0 gives "0s". */
    static String formatSeconds(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int rest = seconds % 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append("h ");
        }
        if (minutes > 0) {
            text.append(minutes).append("m ");
        }
        if (rest > 0 || text.length() == 0) {
            text.append(rest).append('s');
        }
        return text.toString().trim();
    }

    /** 10 gives "10 oz", 16 gives "1 lb", 40 gives "2 lbs 8 oz". */
    static String formatOunces(int ounces) {
        if (ounces < 16) {
            return ounces + " oz";
        }
        int pounds = ounces / 16;
        String text = pounds + (pounds == 1 ? " lb" : " lbs");
        return ounces % 16 == 0 ? text : text + " " + (ounces % 16) + " oz";
    }

    private static boolean requireMethod(HttpExchange exchange, String method, String allowed) throws IOException {
        if (allowed.equals(method)) {
            return true;
        }
        exchange.getResponseHeaders().set("Allow", allowed);
        sendError(exchange, 405, "Use " + allowed + " here.");
        return false;
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        Http.sendJson(exchange, status, error);
    }

    /**
     * One table file: "columns" maps each column to its kind (text, int, number, seconds, ounces,
     * link:T, label:T, inline:T or count:T:column), "display" names the column whose text stands
     * for a row in remotes and options, "options" lists the columns minimize offers (default: the
     * link columns), and "rows" holds the rows in display order (rowsById keeps it).
     */
    private static final class Table {
        final int id;
        final String display;
        final Map<String, String> columns = new LinkedHashMap<>();
        final List<String> options = new ArrayList<>();
        final Map<Integer, JsonObject> rowsById = new LinkedHashMap<>();

        Table(int id, JsonObject json) {
            this.id = id;
            JsonElement displayColumn = json.get("display");
            display = displayColumn == null || displayColumn.isJsonNull() ? null : displayColumn.getAsString();
            for (Map.Entry<String, JsonElement> column : json.getAsJsonObject("columns").entrySet()) {
                columns.put(column.getKey(), column.getValue().getAsString());
            }
            if (json.has("options")) {
                for (JsonElement column : json.getAsJsonArray("options")) {
                    options.add(column.getAsString());
                }
            } else {
                for (Map.Entry<String, String> column : columns.entrySet()) {
                    if (column.getValue().startsWith("link:")) {
                        options.add(column.getKey());
                    }
                }
            }
            for (JsonElement element : json.getAsJsonArray("rows")) {
                JsonObject row = element.getAsJsonObject();
                rowsById.put(row.get("id").getAsInt(), row);
            }
        }
    }
}
