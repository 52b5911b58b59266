// Stand-in for the shop's server (it can't be had here): answers the two requests that the app's
// Java code makes, on 127.0.0.1 port 80 (host/hosts maps the shop's host names there).
//   GET  /m/app/appVersionCheck.jsp?appVersion=..  Y when appVersion is below the latest version, else N
//   POST /m/uuid.jsp                               prints and keeps the push registration it received
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ShopServer {
    public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());
    public final List<String> versionChecks = Collections.synchronizedList(new ArrayList<>());
    /** The latest version of the app, as the shop has it. */
    public volatile String latestVersion;
    private final HttpServer server;

    private ShopServer(String latestVersion) throws IOException {
        this.latestVersion = latestVersion;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/m/app/appVersionCheck.jsp", this::versionCheck);
        server.createContext("/m/uuid.jsp", this::registration);
        server.start();
    }

    public static ShopServer start(String latestVersion) throws IOException {
        return new ShopServer(latestVersion);
    }

    public void stop() {
        server.stop(0);
    }

    private void versionCheck(HttpExchange exchange) throws IOException {
        String appVersion = parse(exchange.getRequestURI().getRawQuery()).getOrDefault("appVersion", "");
        versionChecks.add(appVersion);
        answer(exchange, compare(appVersion, latestVersion) < 0 ? "Y" : "N");
    }

    private void registration(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parse(body);
        System.out.println("shop server: registration " + form);
        registrations.add(form);
        answer(exchange, "OK");
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> result = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return result;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    /** Dotted versions compared part by part as numbers; a part that is no number counts as 0. */
    static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = Integer.compare(number(left, i), number(right, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int index) {
        try {
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
