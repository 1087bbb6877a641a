// Part of a local stand-in for the app's web services: the web pages the app's web views load
// (cart_url, account_url, terms, privacy, recipes, search results and the rewards pages) and the
// sign-out link of the account page.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Pages implements HttpHandler {
    /** The link WebViewFragment watches for to sign the user out. */
    private static final String SIGN_OUT_LINK = "/servlet/OnlineShopping?ACTN=2";

    private static final Map<String, String> TITLES = Map.of(
            "/pages/cart", "Cart",
            "/pages/account", "Account",
            "/pages/terms", "Terms of Use",
            "/pages/privacy", "Privacy Policy",
            "/pages/recipes", "All Recipes",
            "/pages/recipes/search", "Recipe Search",
            "/pages/search", "Search Results",
            "/pages/rewards/recent-activity", "Recent Activity",
            "/pages/rewards/how-to-earn", "How to Earn Points",
            "/pages/rewards/choose-reward", "Choose a Reward");

    private final Accounts accounts;

    Pages(Accounts accounts) {
        this.accounts = accounts;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // the app encodes search queries as ISO-8859-1
        Map<String, String> query = Http.parseQuery(exchange.getRequestURI().getRawQuery(), StandardCharsets.ISO_8859_1);
        String title = TITLES.get(path);
        if (path.equals("/servlet/OnlineShopping") && "2".equals(query.get("ACTN"))) {
            accounts.endSession(exchange);
            Http.sendHtml(exchange, 200, page("Signed Out", "<p>You are signed out.</p>"));
        } else if (title == null) {
            Http.sendHtml(exchange, 404, page("Page not found", "<p>There is no page at " + Http.escapeHtml(path) + ".</p>"));
        } else {
            StringBuilder body = new StringBuilder("<p>This is the " + Http.escapeHtml(title) + " page.</p>");
            if (path.endsWith("/search")) {
                body.append("<p>You searched for &ldquo;").append(Http.escapeHtml(query.getOrDefault("q", ""))).append("&rdquo;.</p>");
            }
            if (path.equals("/pages/account")) {
                // the web view may not carry the app's session cookie, so the link is shown either way
                Accounts.Account account = accounts.sessionAccount(exchange);
                if (account != null) {
                    body.append("<p>Signed in as ").append(Http.escapeHtml((account.firstName + " " + account.lastName).trim()
                            + " (" + account.email + ")")).append(".</p>");
                }
                body.append("<p><a href=\"").append(SIGN_OUT_LINK).append("\">Sign out</a></p>");
            }
            Http.sendHtml(exchange, 200, page(title, body.toString()));
        }
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + Http.escapeHtml(title) + "</title></head>\n<body><h1>" + Http.escapeHtml(title) + "</h1>\n"
                + body + "\n</body></html>\n";
    }
}
