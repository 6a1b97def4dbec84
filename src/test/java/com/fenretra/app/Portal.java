package com.fenretra.app;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;

import portalstub.PortalServer;

/** The portal server stand-in on a loopback port, with the app signed in to it. */
final class Portal implements AutoCloseable {
    final Path data;
    final HttpServer server;

    Portal(Context ctx, JSONObject db) throws Exception {
        data = Files.createTempFile("portal", ".json");
        write(db.put("token", "tok").put("device", "dev"));
        // Port 0 lets the system pick a free port, which the origin below reads back.
        server = PortalServer.start(0, data);
        ctx.getSharedPreferences("accent_inbox", 0).edit().putString("token", "tok").putString("device", "dev")
                .putString("origin", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    JSONObject read() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
    }

    void write(JSONObject db) throws Exception {
        Files.write(data, db.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
