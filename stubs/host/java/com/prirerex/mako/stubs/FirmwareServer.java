// Stand-in for the firmware server (a remote server that can't be had here): a small HTTP server on
// 127.0.0.1. GET /latestfirmware answers, for each model, the newest file of a folder of firmware
// files named <model>-v<version>.bin (versions are whole numbers, yymmdd), as the JSON array that
// the splash reads; GET /files/<name> serves the file. A folder that can't be read answers 500.
package com.prirerex.mako.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FirmwareServer {
    private static final Pattern NAME = Pattern.compile("(.+)-v(\\d+)\\.bin");
    private final HttpServer server;
    private volatile File folder;

    public FirmwareServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/latestfirmware", this::latest);
        server.createContext("/files/", this::file);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/latestfirmware";
    }

    public void setFolder(File folder) {
        this.folder = folder;
    }

    private void latest(HttpExchange exchange) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            send(exchange, 500, "firmware folder unavailable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        TreeMap<String, Long> newest = new TreeMap<>();
        for (File f : files) {
            Matcher m = NAME.matcher(f.getName());
            if (m.matches()) newest.merge(m.group(1), Long.parseLong(m.group(2)), Math::max);
        }
        JSONArray array = new JSONArray();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
        try {
            for (String model : newest.keySet()) {
                array.put(new JSONObject().put("model", model).put("firmwareVersion", String.valueOf(newest.get(model)))
                        .put("downloadUrl", base + model + "-v" + newest.get(model) + ".bin"));
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, array.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        File f = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!f.isFile() || !NAME.matcher(f.getName()).matches()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(f.toPath()));
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
