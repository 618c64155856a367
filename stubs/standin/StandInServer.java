/*
 * Stand-in for the two servers the app talks to and that cannot be had here: the GraphQL
 * endpoint (ApiEndpoints.graphqlUrl) and the log API (ApiEndpoints.apiUrl). It serves both on
 * 127.0.0.1 with the JDK's HTTP server:
 *  - POST .../graphql/ takes the JSON array of {query, variables, operationName} and answers one
 *    {data, errors} per request, in order. "mutation gpsTrack" records a track for the user that
 *    the X-User-ID header names; "sobatappGetSobatInfo" answers the record put in for that user
 *    with putSobatInfo. Anything else, and missing or mistyped variables, answer an errors entry.
 *  - POST /mitrapanel/event stores the posted JSON event.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    private static final Pattern OPERATION = Pattern.compile("^\\s*(query|mutation)\\s+(\\w+)");

    /** One recorded GPS track. */
    public static final class Track {
        public final String userId;
        public final double latitude;
        public final double longitude;
        public final String deviceSource;

        Track(String userId, double latitude, double longitude, String deviceSource) {
            this.userId = userId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.deviceSource = deviceSource;
        }
    }

    private final HttpServer server;
    private final Map<String, JsonObject> sobatInfo = new ConcurrentHashMap<>();
    private final List<Track> tracks = new CopyOnWriteArrayList<>();
    private final List<JsonObject> events = new CopyOnWriteArrayList<>();
    private final List<String> operations = new CopyOnWriteArrayList<>();

    /** Binds 127.0.0.1 on the port given; 0 takes a free one. */
    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/graphql", this::handleGraphql);
        server.createContext("/mitrapanel/event", this::handleEvent);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String graphqlUrl() {
        return "http://127.0.0.1:" + port() + "/graphql/";
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The record sobatappGetSobatInfo answers for this user. */
    public void putSobatInfo(String userId, JsonObject record) {
        sobatInfo.put(userId, record);
    }

    public List<Track> tracks() {
        return new ArrayList<>(tracks);
    }

    public List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** The name of each GraphQL operation received, in order. */
    public List<String> operations() {
        return new ArrayList<>(operations);
    }

    private void handleGraphql(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            respond(exchange, 405, "{}");
            return;
        }
        String userId = exchange.getRequestHeaders().getFirst("X-User-ID");
        JsonElement body;
        try {
            body = JsonParser.parseString(read(exchange.getRequestBody()));
        } catch (RuntimeException e) {
            respond(exchange, 400, error("body is not JSON").toString());
            return;
        }
        if (!body.isJsonArray()) {
            respond(exchange, 400, error("body is not a JSON array of requests").toString());
            return;
        }
        JsonArray answers = new JsonArray();
        for (JsonElement request : body.getAsJsonArray()) {
            answers.add(answer(request, userId));
        }
        respond(exchange, 200, answers.toString());
    }

    private JsonObject answer(JsonElement request, String userId) {
        if (!request.isJsonObject() || !isString(request.getAsJsonObject().get("query"))) {
            return error("request has no query");
        }
        Matcher matcher = OPERATION.matcher(request.getAsJsonObject().get("query").getAsString());
        if (!matcher.find()) {
            return error("query names no operation");
        }
        String operation = matcher.group(2);
        operations.add(operation);
        JsonElement variables = request.getAsJsonObject().get("variables");
        JsonObject vars = variables != null && variables.isJsonObject() ? variables.getAsJsonObject() : new JsonObject();
        if ("mutation".equals(matcher.group(1)) && "gpsTrack".equals(operation)) {
            return gpsTrack(vars, userId);
        }
        if ("query".equals(matcher.group(1)) && "sobatappGetSobatInfo".equals(operation)) {
            JsonObject record = userId == null ? null : sobatInfo.get(userId);
            if (record == null) {
                return error("no sobat info for user " + userId);
            }
            JsonObject data = new JsonObject();
            data.add("sobatappGetSobatInfo", record);
            return data(data);
        }
        return error("unknown operation " + operation);
    }

    private JsonObject gpsTrack(JsonObject vars, String userId) {
        if (!isNumber(vars.get("Lat")) || !isNumber(vars.get("Lng")) || !isString(vars.get("Device"))) {
            return error("gpsTrack needs Lat: Float!, Lng: Float!, Device: String!");
        }
        if (userId == null) {
            return error("gpsTrack needs a signed-in user");
        }
        tracks.add(new Track(userId, vars.get("Lat").getAsDouble(), vars.get("Lng").getAsDouble(),
                vars.get("Device").getAsString()));
        JsonObject status = new JsonObject();
        status.addProperty("status", "true");
        status.addProperty("error", "");
        JsonObject data = new JsonObject();
        data.add("partnerAppSobatGPSTrack", status);
        return data(data);
    }

    private void handleEvent(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            respond(exchange, 405, "{}");
            return;
        }
        try {
            JsonElement event = JsonParser.parseString(read(exchange.getRequestBody()));
            events.add(event.getAsJsonObject());
        } catch (RuntimeException e) {
            respond(exchange, 400, "{\"error\":\"event is not a JSON object\"}");
            return;
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("stored", events.size());
        respond(exchange, 200, stored.toString());
    }

    private static boolean isNumber(JsonElement element) {
        return element instanceof JsonPrimitive && ((JsonPrimitive) element).isNumber();
    }

    private static boolean isString(JsonElement element) {
        return element instanceof JsonPrimitive && ((JsonPrimitive) element).isString();
    }

    private static JsonObject data(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.add("data", null);
        answer.add("errors", errors);
        return answer;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
