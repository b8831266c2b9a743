/*
 * Stand-in for the config server behind the gateway and for its CDN (the real ones can't be had):
 * a small HTTP server on loopback that answers the project's requests from a folder of group
 * files, one file <group>.json each, read anew on every request:
 *   {"id": 1, "version": 3, "status": 1, "syncPeriod": 600000, "cdn": false, "data": {"key": "value"}}
 * (status, syncPeriod and cdn may be left out). At <gateway>/<api>/<version>/ it issues tokens,
 * answers a detail request with an unknown token with MC_BIZ_UNREGISTER, returns a config file
 * for each requested group that it holds and the client doesn't hold at that id and version
 * (data inline, or with "cdn": true a refer URL to /cdn/<group>, where it serves the data itself),
 * and records receipts, sent alone or with a detail request.
 * Start: mvn -q -pl stubs compile exec:java -Dexec.mainClass=configserver.ConfigServer -Dexec.args="FOLDER [PORT]"
 */
package configserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigServer {

    static final String TOKEN_API = "mtop.auks.mc.token";
    static final String DETAIL_API = "mtop.auks.mc.detail";
    static final String RECEIPT_API = "mtop.auks.mc.receipt";
    // the client reads CDN files as GBK
    private static final Charset CDN_CHARSET = Charset.forName("GBK");

    private final File folder;
    private final HttpServer http;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final List<String> receipts = new CopyOnWriteArrayList<>();

    private ConfigServer(File folder, int port) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/gw/", this::gateway);
        http.createContext("/cdn/", this::cdn);
        http.start();
    }

    /** Starts serving the folder on the port, or on a free one for 0. */
    public static ConfigServer start(File folder, int port) throws IOException {
        return new ConfigServer(folder, port);
    }

    public static void main(String[] args) throws IOException {
        ConfigServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("config server serving " + new File(args[0]).getAbsolutePath()
                + "; point the gateway client at it with -Dmtop.gateway=" + server.gatewayUrl());
    }

    public String gatewayUrl() {
        return base() + "/gw";
    }

    public String cdnUrl(String group) {
        return base() + "/cdn/" + group;
    }

    /** The API names called so far, in order. */
    public List<String> calls() {
        return calls;
    }

    /** The receipts so far, each as "group@version", with " error" behind a failure's. */
    public List<String> receipts() {
        return receipts;
    }

    public void stop() {
        http.stop(0);
    }

    private String base() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    private void gateway(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().split("/")[2];
        JsonObject params = JsonParser.parseString(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        calls.add(api);
        System.out.println("[config server] " + api + " " + params);
        JsonObject data = new JsonObject();
        String ret = "SUCCESS::ok";
        if (TOKEN_API.equals(api)) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            data.addProperty("t", token);
        } else if (DETAIL_API.equals(api)) {
            if (!tokens.contains(text(params, "token"))) {
                ret = "MC_BIZ_UNREGISTER::token is not registered";
            } else {
                if (params.has("receipt")) {
                    for (JsonElement receipt : JsonParser.parseString(text(params, "receipt")).getAsJsonArray()) {
                        JsonObject r = receipt.getAsJsonObject();
                        receipts.add(receipt(text(r, "g"), text(r, "v"), text(r, "e")));
                    }
                }
                data.add("result", configFiles(JsonParser.parseString(text(params, "groupNames")).getAsJsonArray()));
            }
        } else if (RECEIPT_API.equals(api)) {
            receipts.add(receipt(text(params, "gname"), text(params, "cversion"), text(params, "err")));
        } else {
            ret = "FAIL_SYS_API_NOT_FOUNDED::unknown api " + api;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("api", api);
        JsonArray retArray = new JsonArray();
        retArray.add(ret);
        answer.add("ret", retArray);
        answer.add("data", data);
        reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    private JsonArray configFiles(JsonArray requested) throws IOException {
        JsonArray files = new JsonArray();
        for (JsonElement element : requested) {
            JsonObject group = element.getAsJsonObject();
            String name = text(group, "name");
            JsonObject held = read(name);
            if (held == null) {
                continue;
            }
            if (held.get("id").getAsString().equals(text(group, "id"))
                    && held.get("version").getAsString().equals(text(group, "version"))) {
                continue;
            }
            JsonObject file = new JsonObject();
            file.add("id", held.get("id"));
            file.addProperty("name", name);
            file.add("version", held.get("version"));
            file.addProperty("status", held.has("status") ? held.get("status").getAsInt() : 0);
            if (held.has("syncPeriod")) {
                file.add("syncPeriod", held.get("syncPeriod"));
            }
            if (held.has("cdn") && held.get("cdn").getAsBoolean()) {
                file.addProperty("refer", cdnUrl(name));
            } else {
                file.addProperty("data", held.get("data").toString());
            }
            files.add(file);
        }
        return files;
    }

    private void cdn(HttpExchange exchange) throws IOException {
        JsonObject held = read(exchange.getRequestURI().getPath().substring("/cdn/".length()));
        if (held == null) {
            reply(exchange, 404, new byte[0], "text/plain");
            return;
        }
        reply(exchange, 200, held.get("data").toString().getBytes(CDN_CHARSET), "application/json; charset=GBK");
    }

    private JsonObject read(String group) throws IOException {
        File file = new File(folder, group + ".json");
        if (group == null || !file.isFile()) {
            return null;
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static String receipt(String group, String version, String error) {
        return group + "@" + version + (error == null ? "" : " " + error);
    }

    private static String text(JsonObject object, String member) {
        JsonElement value = object.get(member);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
