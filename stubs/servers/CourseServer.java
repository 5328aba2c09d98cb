// Replacement for the course server that registers e-mail addresses (it can't be had). It stores
// the addresses it is sent and answers the first line the screen reads: OK for a new address,
// ALREADY EXIST for one already stored. Run on this machine by the tests; a setting points the app
// at it.
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CourseServer {
    private final HttpServer server;
    private final Set<String> addresses = ConcurrentHashMap.newKeySet();

    public CourseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/new_user.php", exchange -> {
            String email = "";
            for (String parameter : exchange.getRequestURI().getRawQuery().split("&"))
                if (parameter.startsWith("email="))
                    email = URLDecoder.decode(parameter.substring(6), StandardCharsets.UTF_8.name()).toLowerCase();
            byte[] answer = (addresses.add(email) ? "OK" : "ALREADY EXIST").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** The address the app's setting is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/new_user.php";
    }

    public Set<String> addresses() {
        return addresses;
    }

    public void stop() {
        server.stop(0);
    }
}
