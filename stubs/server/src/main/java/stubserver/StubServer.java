// Part of a local stand-in for the app's web services: starts the server that answers, on this
// machine, the URLs named by the app's string settings (base_url, cms_url, the search, geocode and
// page URLs, the images of the CMS and the timer API).
package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;

public final class StubServer {
    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a fresh server on the port; its accounts and sessions begin from the shipped data. */
    public static StubServer start(int port) {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot listen on port " + port, e);
        }
        Accounts accounts = new Accounts();
        Pages pages = new Pages(accounts);
        Cms cms = new Cms();
        server.createContext("/api/", guarded(new Api(accounts, new Stores())));
        server.createContext("/cms/", guarded(cms));
        server.createContext("/images/", guarded(cms::serveImage));
        server.createContext("/search/", guarded(new Search()));
        server.createContext("/geocode/", guarded(new Geocode()));
        server.createContext("/pages/", guarded(pages));
        server.createContext("/servlet/", guarded(pages));
        server.createContext("/timers/api/", guarded(new TimerApi()));
        server.createContext("/", guarded(exchange -> Http.sendHtml(exchange, 404, Pages.page("Page not found",
                "<p>Nothing is served at " + Http.escapeHtml(exchange.getRequestURI().getPath()) + ".</p>"))));
        server.start();
        return new StubServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers 500 instead of dropping the connection when a handler fails. */
    private static HttpHandler guarded(HttpHandler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                try {
                    Http.sendHtml(exchange, 500, Pages.page("Server error", "<p>" + Http.escapeHtml(String.valueOf(e)) + "</p>"));
                } catch (IOException | RuntimeException ignored) {
                    exchange.close(); // the reply had already begun
                }
            }
        };
    }
}
