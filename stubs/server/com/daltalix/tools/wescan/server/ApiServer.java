// Stand-in for the app's own API server (device report, subscription query, search page) on
// 127.0.0.1; it keeps what it receives so tests can read it.
package com.daltalix.tools.wescan.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ApiServer {
    public static final int PORT = 18080;

    private static final List<Map<String, String>> REPORTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static final List<String> LOOKUPS = Collections.synchronizedList(new ArrayList<String>());
    private static final Set<String> BOUGHT = Collections.synchronizedSet(new HashSet<String>());
    private static HttpServer server;

    private ApiServer() {
    }

    /** Starts the server on PORT once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start API server on port " + PORT, e);
        }
        server.createContext("/device/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                REPORTS.add(parse(readBody(ex)));
                reply(ex, "application/json", "{\"retCode\":0}");
            }
        });
        server.createContext("/querysubscription", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String imei = parse(readBody(ex)).get("imei");
                boolean bought = imei != null && BOUGHT.contains(imei);
                reply(ex, "application/json", bought ? "{\"retCode\":0}" : "{\"retCode\":1}");
            }
        });
        server.createContext("/search", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String q = parse(ex.getRequestURI().getRawQuery()).get("q");
                LOOKUPS.add(q);
                String shown = q == null ? "" : q.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                reply(ex, "text/html", "<html><body>Results for " + shown + "</body></html>");
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            }
        }));
        server.start();
    }

    public static List<Map<String, String>> reports() {
        return REPORTS;
    }

    public static List<String> lookups() {
        return LOOKUPS;
    }

    public static void markBought(String imei) {
        BOUGHT.add(imei);
    }

    public static void reset() {
        REPORTS.clear();
        LOOKUPS.clear();
        BOUGHT.clear();
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static void reply(HttpExchange ex, String type, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(200, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}
