/*
 * Stand-in for the student portal's server, which can't be had here: a small HTTP server that
 * reads its data file (JSON: token, device, inbox items, widget payload) on every request.
 *   GET  /api/student/inbox[?after=T]  items created after T, newest first
 *   GET  /api/student/widget           the widget payload
 *   POST /api/student/push-token       stores {"token": ...} under push_tokens in the data file
 * A wrong Authorization or X-Device-Id header gets 401.
 * Run: java portalstub.PortalServer PORT DATA_FILE
 */
package portalstub;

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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PortalServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/portal-data.json"));
        System.out.println("portal stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/student/", ex -> {
            try {
                handle(ex, data);
            } catch (Exception e) {
                reply(ex, 500, "{}");
            }
        });
        server.start();
        return server;
    }

    private static synchronized void handle(HttpExchange ex, Path data) throws Exception {
        JSONObject db = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        if (!db.optString("token").equals(ex.getRequestHeaders().getFirst("Authorization"))
                || !db.optString("device").equals(ex.getRequestHeaders().getFirst("X-Device-Id"))) {
            reply(ex, 401, "{}");
            return;
        }
        String path = ex.getRequestURI().getPath();
        if (path.equals("/api/student/inbox")) {
            String after = "";
            String q = ex.getRequestURI().getRawQuery();
            if (q != null && q.startsWith("after=")) after = URLDecoder.decode(q.substring(6), "UTF-8");
            JSONArray all = db.optJSONArray("inbox");
            List<JSONObject> items = new ArrayList<>();
            for (int i = 0; all != null && i < all.length(); i++) {
                JSONObject it = all.getJSONObject(i);
                if (it.optString("created").compareTo(after) > 0) items.add(it);
            }
            items.sort((a, b) -> b.optString("created").compareTo(a.optString("created")));
            reply(ex, 200, new JSONObject().put("items", new JSONArray(items)).toString());
        } else if (path.equals("/api/student/widget")) {
            reply(ex, 200, db.optJSONObject("widget") == null ? "{}" : db.getJSONObject("widget").toString());
        } else if (path.equals("/api/student/push-token") && ex.getRequestMethod().equals("POST")) {
            JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            db.put("push_tokens", (db.has("push_tokens") ? db.getJSONArray("push_tokens") : new JSONArray())
                    .put(body.getString("token")));
            Files.write(data, db.toString(2).getBytes(StandardCharsets.UTF_8));
            reply(ex, 204, null);
        } else {
            reply(ex, 404, "{}");
        }
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, body == null ? -1 : bytes.length);
        if (body != null) try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
        ex.close();
    }
}
