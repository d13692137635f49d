/*
 * Stand-in for the station's web API (stubs/), on the JDK's HTTP server alone.
 * GET serves the files of this folder by their path (logo.php, slide1.jpg..., contacts.html),
 * any other path answers 404. POST app_resp.php takes the feedback form, keeps every message
 * for its caller and answers with a line built from what was sent.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StationStub {
    /** Every path asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Every feedback message received, its fields by name. */
    public final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();

    private final Path folder = Paths.get("stubs");
    private final HttpServer server;

    /** Listens on 127.0.0.1 at the given port, 0 for any free one. */
    public StationStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address the app's MainActivity.APP_URL_RES is set to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Path file = folder.resolve(path.substring(1));
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/app_resp.php")) {
            Map<String, String> form = new LinkedHashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            messages.add(form);
            answer(exchange, 200, ("Thank you, " + form.get("name") + ": your message to "
                    + form.get("recipient") + " is received").getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(exchange.getRequestMethod()) && Files.isRegularFile(file)) {
            answer(exchange, 200, Files.readAllBytes(file));
        } else {
            answer(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
