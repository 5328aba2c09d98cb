// Replacement for the promotions server (it can't be had): it serves the promotions as CSV, read
// from its data file stubs/servers/promotions.csv. Run on this machine by the tests; a setting
// points the app at it.
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PromotionsServer {
    private final HttpServer server;

    public PromotionsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/export-promotions", exchange -> {
            byte[] csv = Files.readAllBytes(Paths.get("stubs/servers/promotions.csv"));
            exchange.getResponseHeaders().add("Content-Type", "text/csv; charset=utf-8");
            exchange.sendResponseHeaders(200, csv.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(csv);
            }
        });
        server.start();
    }

    /** The address the app's setting is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/export-promotions";
    }

    public void stop() {
        server.stop(0);
    }
}
