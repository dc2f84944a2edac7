// Stand-in for the Melrerel server's in-app API: the messages of an in-app event
// (POST /api/inapp/event, from stubs/data/inapp.json), the inbox (POST /api/inapp/inbox, from
// stubs/data/inbox.json) and the in-app statistics (POST /api/inapp/statistics, kept in memory).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InAppRoutes {
    public static final String EVENT_PATH = "/api/inapp/event";
    public static final String INBOX_PATH = "/api/inapp/inbox";
    public static final String STATISTICS_PATH = "/api/inapp/statistics";
    private static final Map<ServerStub, InAppRoutes> INSTALLED = new ConcurrentHashMap<>();

    private final List<JsonObject> statistics = new CopyOnWriteArrayList<>();

    private InAppRoutes() {
    }

    /** Adds the in-app routes to the server. */
    public static void install(ServerStub server) {
        InAppRoutes routes = new InAppRoutes();
        server.route("POST", EVENT_PATH, routes::event);
        server.route("POST", INBOX_PATH, routes::inbox);
        server.route("POST", STATISTICS_PATH, routes::statistic);
        INSTALLED.put(server, routes);
    }

    /** The in-app routes of a server. */
    public static InAppRoutes of(ServerStub server) {
        return INSTALLED.get(server);
    }

    /** The statistics received, in order, as sent. */
    public List<JsonObject> statistics() {
        return statistics;
    }

    /**
     * inapp.json holds per event id its "native" and "web" messages. Action "inapp" gets the web
     * ones as "messages"; "nativeinapp" gets both, as "nativeMessages" and "webMessages". An
     * unknown event has no messages.
     */
    private ServerStub.Response event(ServerStub.Request request) throws IOException {
        JsonObject body = request.json();
        String eventId = body.get("event_id").getAsString();
        JsonObject event = ServerStub.readData("inapp.json").getAsJsonObject().getAsJsonObject(eventId);
        JsonArray nativeMessages = event != null && event.has("native") ? event.getAsJsonArray("native") : new JsonArray();
        JsonArray webMessages = event != null && event.has("web") ? event.getAsJsonArray("web") : new JsonArray();
        JsonObject answer = new JsonObject();
        answer.addProperty("eventId", eventId);
        switch (body.get("action_type").getAsString()) {
            case "inapp":
                answer.add("messages", webMessages);
                break;
            case "nativeinapp":
                answer.add("nativeMessages", nativeMessages);
                answer.add("webMessages", webMessages);
                break;
            default:
                return new ServerStub.Response(400, "unknown action_type");
        }
        return ServerStub.Response.json(answer);
    }

    /**
     * inbox.json lists the inbox messages; a message's "content" (the in-app message itself) is
     * sent as a JSON string.
     */
    private ServerStub.Response inbox(ServerStub.Request request) throws IOException {
        JsonObject body = request.json();
        JsonArray messages = new JsonArray();
        for (JsonElement element : ServerStub.readData("inbox.json").getAsJsonArray()) {
            JsonObject message = element.getAsJsonObject();
            if (message.get("content").isJsonObject()) {
                message.addProperty("content", message.get("content").toString());
            }
            messages.add(message);
        }
        JsonObject answer = new JsonObject();
        answer.add("event_id", body.get("event_id"));
        answer.add("messages", messages);
        return ServerStub.Response.json(answer);
    }

    private ServerStub.Response statistic(ServerStub.Request request) {
        JsonObject statistic = request.json();
        if (!statistic.has("messageContext") || !statistic.has("tracking")) {
            return new ServerStub.Response(400, "no messageContext or tracking");
        }
        statistics.add(statistic);
        System.out.println("ServerStub in-app statistic: " + statistic.getAsJsonObject("tracking"));
        return new ServerStub.Response(200, "OK");
    }
}
