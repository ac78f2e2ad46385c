package smpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the SMP server (not available): an HTTP server on 127.0.0.1 that answers the
 * calls the push SDK makes, keeping what it receives.
 * <ul>
 * <li>POST /{appId}/smpid/issue {did?, smpid?}: issues a new smpid and webid, or for a known
 * smpid a webid.</li>
 * <li>POST /{appId}/clients/{smpId}: keeps the upload, answers {initsts, config}.</li>
 * <li>DELETE /{appId}/clients/{smpId} and /{appId}/users/{uid}: deletes that data (404 if none).</li>
 * <li>GET /{appId}/marketing/{mid}/status: {status, sts (the server's clock), tip (the tolerated
 * clock difference, 10 minutes)} for a message the run registered.</li>
 * <li>POST /{appId}/acks/{smpId}: keeps the acks.</li>
 * <li>GET /files/{name}: a file the run put.</li>
 * </ul>
 */
public class SmpServer {
    private final HttpServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, Long> clients = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> uploads = new LinkedHashMap<>();
    private final List<JSONObject> acks = new ArrayList<>();
    private final Map<String, Integer> statuses = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private JSONObject config = new JSONObject();
    private boolean available = true;
    private long clockLag;

    /** Starts on 127.0.0.1 at the port (0 for any free one). */
    public SmpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The config answered to uploads (uploadperiod, activeperiod, ackperiod, debug, ...). */
    public synchronized void setConfig(JSONObject config) {
        this.config = config;
    }

    /** While unavailable, every call is answered 503. */
    public synchronized void setAvailable(boolean available) {
        this.available = available;
    }

    /** Registers a message; its status request answers this code (200 show, 301, 400 cancel). */
    public synchronized void putMessage(String mid, int status) {
        statuses.put(mid, status);
    }

    /** Sets how far the server's clock, sent as sts, is behind this machine's (ms). */
    public synchronized void setClockLag(long clockLag) {
        this.clockLag = clockLag;
    }

    /** Serves the bytes at {base}files/{name}. */
    public synchronized void putFile(String name, byte[] content) {
        files.put(name, content);
    }

    public synchronized List<JSONObject> uploads(String smpId) {
        List<JSONObject> list = uploads.get(smpId);
        return list == null ? Collections.<JSONObject>emptyList() : new ArrayList<>(list);
    }

    public synchronized List<String> smpIds() {
        return new ArrayList<>(clients.keySet());
    }

    public synchronized List<JSONObject> acks() {
        return new ArrayList<>(acks);
    }

    /** "METHOD path" of each request, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String[] p = ex.getRequestURI().getPath().replaceAll("^/+", "").split("/");
        requests.add(method + " " + ex.getRequestURI());
        int code = 404;
        Object answer = null;
        try {
            JSONObject body = readBody(ex.getRequestBody());
            if (!available) {
                code = 503;
            } else if ("GET".equals(method) && p.length == 2 && "files".equals(p[0]) && files.containsKey(p[1])) {
                send(ex, 200, files.get(p[1]));
                return;
            } else if ("POST".equals(method) && p.length == 3 && "smpid".equals(p[1]) && "issue".equals(p[2])) {
                String smpId = body.optString("smpid", "");
                if (smpId.isEmpty()) {
                    smpId = "smp-" + ids.incrementAndGet();
                    clients.put(smpId, System.currentTimeMillis());
                    answer = new JSONObject().put("smpid", smpId).put("webid", "web-" + smpId);
                } else if (clients.containsKey(smpId)) {
                    answer = new JSONObject().put("webid", "web-" + smpId);
                }
                code = answer == null ? 404 : 200;
            } else if ("POST".equals(method) && p.length == 3 && "clients".equals(p[1]) && clients.containsKey(p[2])) {
                List<JSONObject> list = uploads.get(p[2]);
                if (list == null) {
                    uploads.put(p[2], list = new ArrayList<>());
                }
                list.add(body);
                code = 200;
                answer = new JSONObject().put("initsts", clients.get(p[2])).put("config", config);
            } else if ("DELETE".equals(method) && p.length == 3 && "clients".equals(p[1])) {
                code = clients.remove(p[2]) != null ? 200 : 404;
                uploads.remove(p[2]);
            } else if ("DELETE".equals(method) && p.length == 3 && "users".equals(p[1])) {
                for (Map.Entry<String, List<JSONObject>> e : new ArrayList<>(uploads.entrySet())) {
                    JSONObject last = e.getValue().get(e.getValue().size() - 1);
                    if (p[2].equals(last.optJSONObject("basic") == null ? null : last.optJSONObject("basic").optString("uid"))) {
                        uploads.remove(e.getKey());
                        clients.remove(e.getKey());
                        code = 200;
                    }
                }
            } else if ("GET".equals(method) && p.length == 4 && "marketing".equals(p[1]) && statuses.containsKey(p[2])) {
                code = 200;
                answer = new JSONObject().put("status", statuses.get(p[2]))
                        .put("sts", System.currentTimeMillis() - clockLag).put("tip", 10);
            } else if ("POST".equals(method) && p.length == 3 && "acks".equals(p[1]) && clients.containsKey(p[2])) {
                JSONArray rows = body.getJSONArray("acks");
                for (int i = 0; i < rows.length(); i++) {
                    acks.add(rows.getJSONObject(i));
                }
                code = 200;
            }
        } catch (Exception e) {
            code = 400;
            answer = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        send(ex, code, (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject readBody(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        String s = out.toString("UTF-8").trim();
        return s.isEmpty() ? new JSONObject() : new JSONObject(s);
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
