// Stand-in for the game's servers (game API, preferences upload, CDN control JSON, sales CDN, store
// details page, analytics), which are not rebuilt. Test code only, bound to 127.0.0.1. It serves the
// control, sales and store files from a folder, refuses every purchase ({"success":false}), answers
// api-sync with a user id kept in memory per facebook_id, answers api-result and the preferences
// upload with {"success":true} and analytics with an empty 200, and 404 otherwise. It keeps and logs
// every request it receives.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    public static final int DEFAULT_PORT = 18080;
    /** Relative to the project dir, which is Maven's working dir. */
    public static final File DEFAULT_FILES = new File("stubs/server/files");

    /** One received request; query is the raw query (null when none), body the UTF-8 body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final int port;
    private final Path files;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, String> userIds = new HashMap<>();
    private HttpServer server;

    public StandInServer() {
        this(DEFAULT_PORT, DEFAULT_FILES);
    }

    public StandInServer(int port, File files) {
        this.port = port;
        this.files = files.toPath().toAbsolutePath().normalize();
    }

    /** Starts serving; returns false, starting nothing, when the port is already served. */
    public boolean start() throws IOException {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return false;
        }
        server.createContext("/", this::handle);
        server.start();
        return true;
    }

    /** Stops serving; does nothing when start() did not start it. */
    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Every request received so far, oldest first. */
    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    public synchronized void clearRequests() {
        requests.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(method, path, exchange.getRequestURI().getRawQuery(), body);
        synchronized (this) {
            requests.add(request);
        }
        System.out.println("StandInServer: " + request);

        if (method.equals("GET") && (path.startsWith("/control/") || path.startsWith("/sales/android/"))) {
            sendFile(exchange, files.resolve(path.substring(1)).normalize());
        } else if (method.equals("GET") && path.equals("/store/apps/details")) {
            // The query, such as an app id, is ignored and every request gets the same page,
            // unlike the Play Store's details page.
            sendFile(exchange, files.resolve("store/details.html"));
        } else if (method.equals("POST") && (path.equals("/api/api-googleplaypurchase")
                || path.equals("/api/api-googleplaypurchasetest"))) {
            send(exchange, "application/json", "{\"success\":false}");
        } else if (method.equals("POST") && path.equals("/api/api-sync")) {
            send(exchange, "application/json", sync(formField(body, "facebook_id")));
        } else if (method.equals("POST") && (path.equals("/api/api-result") || path.equals("/prefs/upload"))) {
            send(exchange, "application/json", "{\"success\":true}");
        } else if (method.equals("POST") && path.equals("/analytics")) {
            sendEmpty(exchange, 200);
        } else {
            sendEmpty(exchange, 404);
        }
    }

    private synchronized String sync(String facebookId) {
        if (facebookId == null || facebookId.isEmpty()) {
            return "{\"error\":true}";
        }
        boolean newUser = !userIds.containsKey(facebookId);
        if (newUser) {
            userIds.put(facebookId, String.valueOf(userIds.size() + 1));
        }
        return "{\"error\":false,\"user_id\":\"" + userIds.get(facebookId) + "\",\"new_user\":" + newUser + "}";
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private void sendFile(HttpExchange exchange, Path file) throws IOException {
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            sendEmpty(exchange, 404);
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".json") ? "application/json"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".zip") ? "application/zip" : "application/octet-stream";
        send(exchange, type, Files.readAllBytes(file));
    }

    private static void sendEmpty(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        send(exchange, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
