/*
 * Stand-in for the SDK's server, for runs and tests on this machine: a small program on the JDK's
 * HttpServer. Its answers come from server.json beside it ("{server}" in a string there becomes this
 * server's own address, "{device_id}" the device that asks); it keeps what the SDK posts to it.
 * Start it by hand with `mvn -q compile exec:java` (port 8787); each line typed on its standard input
 * goes to every open IM stream.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StandInServer {

    public static final Path DATA = Paths.get("stubs/standin/server.json");

    /** The answers, as read from the data file; a test may change them. */
    public final JSONObject data;
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The headers of the last request to each api. */
    public final Map<String, Headers> headers = new ConcurrentHashMap<>();
    public final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    /** The speed-up state last saved by the SDK, handed back with the next tool-config. */
    public volatile Map<String, String> savedState;

    private final HttpServer server;
    private final List<OutputStream> streams = new CopyOnWriteArrayList<>();

    public StandInServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** This server's address, for the SDK's {@code sdk_api_domain}. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Writes one line to every open IM stream. */
    public void push(String line) {
        for (OutputStream stream : streams) {
            try {
                stream.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                stream.flush();
            } catch (IOException e) {
                streams.remove(stream);
            }
        }
    }

    public int openStreams() {
        return streams.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        requests.add(name);
        headers.put(name, exchange.getRequestHeaders());
        System.out.println("[stand-in] " + exchange.getRequestMethod() + " " + path + " " + form);
        switch (name) {
            case "im-stream":
                exchange.getResponseHeaders().set("Content-Type", "application/x-ndjson");
                exchange.sendResponseHeaders(200, 0);
                streams.add(exchange.getResponseBody());
                return;
            case "tools.html":
                send(exchange, "text/html; charset=utf-8", Files.readAllBytes(DATA.resolveSibling("tools.html")));
                return;
            case "event":
                events.add(form);
                System.out.println("[stand-in] event " + form.get("event") + " uid=" + form.get("uid") + " device=" + form.get("device_id"));
                answer(exchange, new JSONObject().put("code", 0).put("message", "ok"));
                return;
            case "tool-speedupSave":
                savedState = form;
                answer(exchange, new JSONObject().put("code", 0).put("message", "saved"));
                return;
            case "tool-config":
                JSONObject reply = new JSONObject(resolve(data.getJSONObject(name).toString(), form));
                JSONObject speedup = reply.getJSONObject("data").optJSONObject("speedupConfig");
                if (speedup != null && savedState != null) {
                    for (Map.Entry<String, String> field : savedState.entrySet()) {
                        speedup.put(field.getKey(), field.getValue());
                    }
                }
                answer(exchange, reply);
                return;
            default:
                if (!data.has(name)) {
                    answer(exchange, new JSONObject().put("code", 404).put("message", "no such api: " + name));
                    return;
                }
                answer(exchange, new JSONObject(resolve(data.get(name).toString(), form)));
        }
    }

    private String resolve(String json, Map<String, String> form) {
        return json.replace("{server}", base()).replace("{device_id}", String.valueOf(form.get("device_id")));
    }

    private static void answer(HttpExchange exchange, JSONObject reply) throws IOException {
        send(exchange, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException, JSONException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("[stand-in] serving " + server.base() + "; type a JSON line to push it to the IM streams");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                server.push(line.trim());
            }
        }
    }
}
