package hqstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the HQ web service (an ASMX service that can't be had here), written from the
 * app's callers: it answers {@code <url>/Service.asmx/<Method>} (path matched without regard to
 * case) from the data file beside it, checks passwords, and validates and records uploaded stock
 * transfers. Start: {@code java ... hqstub.HqStub [port] [data file]}, on 127.0.0.1.
 */
public class HqStub {
    public static final Path DEFAULT_DATA = Paths.get("stubs/hq/hq-data.json");

    /** The served data (Enabled, CompanyName, Users with passwords, Locations, Products). */
    public final JsonObject data;
    /** Every stock-transfer row accepted so far, as sent. */
    public final List<JsonObject> accepted = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;

    public HqStub(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int at = path.toLowerCase().lastIndexOf("/service.asmx/");
        String method = at < 0 ? "" : path.substring(at + "/service.asmx/".length()).toLowerCase();
        JsonObject reply;
        int status = 200;
        switch (method) {
            case "getserverdetails" -> {
                reply = new JsonObject();
                reply.addProperty("Enabled", !data.has("Enabled") || data.get("Enabled").getAsBoolean());
            }
            case "getallabmusers" -> {
                reply = new JsonObject();
                JsonArray users = new JsonArray();
                for (JsonElement u : data.getAsJsonArray("Users")) {
                    JsonObject user = u.getAsJsonObject().deepCopy();
                    user.remove("Password");
                    users.add(user);
                }
                reply.add("Users", users);
                reply.add("CompanyName", data.get("CompanyName"));
            }
            case "getabmplocations" -> {
                reply = new JsonObject();
                reply.add("Locations", data.get("Locations"));
                reply.add("CompanyName", data.get("CompanyName"));
            }
            case "getallabmproductssmall" -> {
                reply = new JsonObject();
                if (data.has("Products")) reply.add("Products", data.get("Products"));
            }
            case "authenticateuserjson" -> reply = authenticateUser(body(exchange));
            case "authenticatestocktransferjson" -> reply = stockTransfer(body(exchange));
            default -> {
                status = 404;
                reply = new JsonObject();
                reply.addProperty("Error", "No such method: " + path);
            }
        }
        byte[] bytes = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement json = JsonParser.parseReader(in);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e instanceof JsonNull ? null : e.getAsString();
    }

    private JsonObject authenticateUser(JsonObject request) {
        String userId = text(request, "UserId");
        String error = "Unknown user " + userId;
        for (JsonElement u : data.getAsJsonArray("Users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.get("UniqueId").getAsString().equals(userId)) {
                error = user.get("Password").getAsString().equals(text(request, "Password"))
                        ? null : "Invalid password for " + user.get("UserName").getAsString();
            }
        }
        return validation(error);
    }

    /** All rows or none: a bad row (unknown product or location) rejects the whole upload. */
    private JsonObject stockTransfer(JsonObject request) {
        JsonArray rows = request.has("list") && request.get("list").isJsonArray() ? request.getAsJsonArray("list") : new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            String product = text(row, "ProductID");
            if (!has("Products", "UniqueId", product)) return validation("Row " + (i + 1) + ": unknown product " + product);
            for (String location : new String[] {"LocationNo", "ToLocationNo"}) {
                if (!has("Locations", "LocationNo", text(row, location))) {
                    return validation("Row " + (i + 1) + ": unknown " + location + " " + text(row, location));
                }
            }
        }
        for (JsonElement row : rows) {
            accepted.add(row.getAsJsonObject());
            System.out.println("HQ stub accepted stock transfer: " + row);
        }
        return validation(null);
    }

    private boolean has(String list, String field, String value) {
        if (!data.has(list)) return false;
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) return true;
        }
        return false;
    }

    private static JsonObject validation(String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("IsValid", error == null);
        reply.addProperty("Error", error);
        return reply;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        HqStub stub = new HqStub(port, args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
        System.out.println("HQ stub listening on " + stub.url());
    }
}
