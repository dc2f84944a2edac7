// Stand-in for the Melrerel engagement server that the SDK talks to: the device API
// (PUT /api/v3/device) and push statistics (POST /api/push/event). Keeps its state in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class ServerStub {
    public static final String DEVICE_PATH = "/api/v3/device";
    public static final String PUSH_EVENT_PATH = "/api/push/event";
    static final Path DATA_DIR = Paths.get("stubs", "data");

    /** Answers one request on a registered route. */
    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Headers headers;
        public final String body;

        Request(String method, String path, String query, Headers headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "") + " " + body;
        }
    }

    public static final class Response {
        public final int status;
        public final String body;

        public Response(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Response json(JsonElement body) {
            return new Response(200, body.toString());
        }
    }

    /** What the server holds for one device key. Values are kept as strings. */
    public static final class Device {
        public final String key;
        public final String dmcUserId;
        public volatile String alias = "";
        public final Map<String, String> fields = new ConcurrentHashMap<>();
        public final Set<String> tags = ConcurrentHashMap.newKeySet();

        Device(String key, String dmcUserId) {
            this.key = key;
            this.dmcUserId = dmcUserId;
        }
    }

    /** An action that the server only records (activation, region crossing). */
    public static final class Action {
        public final String deviceKey;
        public final String name;
        public final JsonElement data;

        Action(String deviceKey, String name, JsonElement data) {
            this.deviceKey = deviceKey;
            this.name = name;
            this.data = data;
        }
    }

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<JsonObject> pushEvents = new CopyOnWriteArrayList<>();
    private final List<Action> activations = new CopyOnWriteArrayList<>();
    private final List<Action> regionCrossings = new CopyOnWriteArrayList<>();
    private final AtomicLong lastDmcUserId = new AtomicLong(1000000);
    private HttpServer server;

    public ServerStub() {
        route("PUT", DEVICE_PATH, this::device);
        route("POST", PUSH_EVENT_PATH, this::pushEvent);
        InAppRoutes.install(this);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static ServerStub start(int port) throws IOException {
        ServerStub stub = new ServerStub();
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.createContext("/", stub::dispatch);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Adds or replaces the handler for an exact method and path; returns the one it replaces. */
    public Handler route(String method, String path, Handler handler) {
        return routes.put(method + " " + path, handler);
    }

    public Device device(String key) {
        return devices.get(key);
    }

    public Map<String, Device> devices() {
        return devices;
    }

    public List<Request> requests() {
        return requests;
    }

    public List<JsonObject> pushEvents() {
        return pushEvents;
    }

    public List<Action> activations() {
        return activations;
    }

    public List<Action> regionCrossings() {
        return regionCrossings;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try (InputStream in = exchange.getRequestBody()) {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(),
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
            requests.add(request);
            System.out.println("ServerStub <- " + request);
            Handler handler = routes.get(request.method + " " + request.path);
            try {
                response = handler != null ? handler.handle(request) : new Response(404, "");
            } catch (RuntimeException e) {
                // a body the server cannot read
                response = new Response(400, String.valueOf(e.getMessage()));
            }
        }
        System.out.println("ServerStub -> " + response.status + " " + response.body);
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // no kept-alive connections: a client must not reuse one to a stand-in that has since stopped
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Response device(Request request) throws IOException {
        JsonObject body = request.json();
        String key = body.get("key").getAsString();
        JsonObject actions = body.getAsJsonObject("actions");
        JsonObject payload = new JsonObject();
        for (Map.Entry<String, JsonElement> action : actions.entrySet()) {
            String name = action.getKey();
            JsonElement data = action.getValue();
            if (name.equals("time") || name.equals("requestId")) {
                continue;
            }
            Device device = devices.get(key);
            switch (name) {
                case "register":
                    device = new Device(key, String.valueOf(lastDmcUserId.incrementAndGet()));
                    store(device, data.getAsJsonObject());
                    devices.put(key, device);
                    JsonArray register = new JsonArray();
                    register.add(device.dmcUserId);
                    register.add(device.alias);
                    payload.add("register", register);
                    break;
                case "set":
                    if (device == null) {
                        return unknownDevice();
                    }
                    store(device, data.getAsJsonObject());
                    if (data.getAsJsonObject().has("alias")) {
                        payload.addProperty("dmcUserId", device.dmcUserId);
                    }
                    break;
                case "get":
                    if (device == null) {
                        return unknownDevice();
                    }
                    JsonObject values = new JsonObject();
                    for (JsonElement wanted : data.getAsJsonArray()) {
                        String field = wanted.getAsString();
                        String value = field.equals("alias") ? device.alias
                                : field.equals("dmcUserId") ? device.dmcUserId : device.fields.get(field);
                        if (value != null) {
                            values.addProperty(field, value);
                        }
                    }
                    payload.add("get", values);
                    break;
                case "tags":
                    if (device == null) {
                        return unknownDevice();
                    }
                    JsonObject tags = data.getAsJsonObject();
                    if (tags.has("set")) {
                        for (JsonElement tag : tags.getAsJsonArray("set")) {
                            device.tags.add(tag.getAsString());
                        }
                    }
                    if (tags.has("remove")) {
                        for (JsonElement tag : tags.getAsJsonArray("remove")) {
                            device.tags.remove(tag.getAsString());
                        }
                    }
                    break;
                case "app_conf":
                    payload.add("app_conf", readData("app_config.json"));
                    break;
                case "get_regions":
                    payload.add("get_regions", readData("regions.json"));
                    break;
                case "activation":
                    activations.add(new Action(key, name, data));
                    break;
                case "region_status":
                    regionCrossings.add(new Action(key, name, data));
                    System.out.println("ServerStub region crossing by " + key + ": " + data);
                    break;
                default:
                    return new Response(400, "unknown action " + name);
            }
        }
        JsonObject response = new JsonObject();
        response.add("payload", payload);
        return Response.json(response);
    }

    /** The answer the SDK reads as "this device is not registered here" (register again). */
    private Response unknownDevice() {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("error", true);
        metadata.addProperty("statusCode", 404);
        metadata.addProperty("shouldRetry", true);
        JsonObject response = new JsonObject();
        response.add("metadata", metadata);
        return Response.json(response);
    }

    private static void store(Device device, JsonObject values) {
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                continue;
            }
            String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
            if (entry.getKey().equals("alias")) {
                device.alias = text;
            } else {
                device.fields.put(entry.getKey(), text);
            }
        }
    }

    private Response pushEvent(Request request) {
        JsonObject event = request.json();
        pushEvents.add(event);
        System.out.println("ServerStub push event: " + event);
        return new Response(200, "OK");
    }

    static JsonElement readData(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DATA_DIR.resolve(name)), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        ServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ServerStub listening on " + stub.getBaseUrl());
    }
}
