package com.st.hy.wall.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's server, which is not to be had. It runs on this machine at the app's
 * server_url and serves from the files under stubs/media/LIST:
 * GET /list?requestId=LIST&page=N gives page N (from 0; a negative page is the first) of list LIST
 * ("" is every list; an unknown list is not found) as {"data":[{"id","url","picUrl"}]}, one item per file name: url is its .mp4
 * (else its .png) and picUrl its .png;
 * GET /media/LIST/FILE gives that file; GET /report?id=ID takes the download report of item ID.
 */
public class WallServer {
    public static final int PORT = 8765;
    public static final int PAGE_SIZE = 2;
    private static WallServer running;
    private HttpServer http;

    /** The ids whose download was reported, in order. */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final File media = new File("stubs/media");

    /** Starts the server once for this process. */
    public static synchronized WallServer start() throws IOException {
        if (running == null) {
            running = new WallServer();
            running.http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            running.http.createContext("/", running::handle);
            running.http.start();
        }
        return running;
    }

    /** Stops the server, as when the network is down; start() brings it back. */
    public static synchronized void stop() {
        running.http.stop(0);
        running = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        File file = new File(media, path.replaceFirst("^/media/", ""));
        String requestId = query.getOrDefault("requestId", "");
        if (path.equals("/list") && (requestId.isEmpty() || new File(media, requestId).isDirectory())) {
            reply(exchange, 200, list(requestId, Integer.parseInt(query.getOrDefault("page", "0"))).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/report") && query.containsKey("id")) {
            reports.add(query.get("id"));
            reply(exchange, 200, "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/media/") && !path.contains("..") && file.isFile()) {
            reply(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    private String list(String requestId, int page) {
        List<String> items = new ArrayList<>();
        File[] lists = requestId.isEmpty() ? media.listFiles(File::isDirectory) : new File[]{new File(media, requestId)};
        Arrays.sort(lists);
        for (File dir : lists) {
            TreeSet<String> names = new TreeSet<>();
            for (String name : dir.list()) names.add(name.substring(0, name.lastIndexOf('.')));
            for (String name : names) {
                String base = "http://localhost:" + PORT + "/media/" + dir.getName() + "/" + name;
                String url = new File(dir, name + ".mp4").exists() ? base + ".mp4" : base + ".png";
                items.add("{\"id\":\"" + name + "\",\"url\":\"" + url + "\",\"picUrl\":\"" + base + ".png\"}");
            }
        }
        int from = Math.min(Math.max(page, 0) * PAGE_SIZE, items.size());
        return "{\"data\":[" + String.join(",", items.subList(from, Math.min(from + PAGE_SIZE, items.size()))) + "]}";
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
