/*
 * Stand-in for the forum server and the app's login service: one JDK HttpServer on the loopback
 * address and port of the app's config.json, its data read from stub-data.json beside it. Forum
 * modules answer their flags, open sessions (cookie value to user id) answer their user until
 * signed out, and /login issues a fresh token to a Google login with a token and an email.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class StubServer {
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final JsonObject forums;
    private final JsonObject users;
    private final JsonObject sessions;

    private StubServer(final URI url) throws IOException {
        try (Reader reader = new InputStreamReader(StubServer.class.getResourceAsStream("stub-data.json"),
                StandardCharsets.UTF_8)) {
            final JsonObject data = GSON.fromJson(reader, JsonObject.class);
            forums = data.getAsJsonObject("forums");
            users = data.getAsJsonObject("users");
            sessions = data.getAsJsonObject("sessions");
        }
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server at the app server URL that config.json names.
     */
    public static StubServer start(final String serverUrl) throws IOException {
        return new StubServer(URI.create(serverUrl));
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(final HttpExchange exchange) throws IOException {
        final String[] path = exchange.getRequestURI().getPath().split("/");
        final String method = exchange.getRequestMethod();
        try {
            if (path.length == 2 && path[1].equals("login") && method.equals("POST")) {
                send(exchange, 200, login(exchange));
            } else if (path.length == 4 && path[1].equals("forum")) {
                final JsonObject forum = forums.getAsJsonObject(path[2]);
                final String session = session(exchange);
                if (forum == null) {
                    send(exchange, 404, null);
                } else if (path[3].equals("config") && method.equals("GET")) {
                    send(exchange, 200, forum);
                } else if (session == null) {
                    send(exchange, 401, null);
                } else if (path[3].equals("user") && method.equals("GET")) {
                    send(exchange, 200, users.get(sessions.get(session).getAsString()));
                } else if (path[3].equals("signout") && method.equals("POST")) {
                    sessions.remove(session);
                    send(exchange, 200, new JsonObject());
                } else {
                    send(exchange, 404, null);
                }
            } else {
                send(exchange, 404, null);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The open session that a value of the request's Cookie header names, or null.
     */
    private String session(final HttpExchange exchange) {
        final String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                final String value = cookie.substring(cookie.indexOf('=') + 1).trim();
                if (sessions.has(value)) {
                    return value;
                }
            }
        }
        return null;
    }

    private JsonObject login(final HttpExchange exchange) throws IOException {
        final JsonObject request;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = GSON.fromJson(reader, JsonObject.class);
        }
        final JsonObject result = new JsonObject();
        if (request != null && "GOOGLE".equals(text(request, "provider"))
                && !text(request, "token").isEmpty() && !text(request, "email").isEmpty()) {
            result.addProperty("status", "SUCCESS");
            result.addProperty("token", UUID.randomUUID().toString());
        } else {
            result.addProperty("status", "FAILED");
        }
        return result;
    }

    private static String text(final JsonObject object, final String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static void send(final HttpExchange exchange, final int status, final Object body)
            throws IOException {
        final byte[] bytes = body == null ? new byte[0] : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
