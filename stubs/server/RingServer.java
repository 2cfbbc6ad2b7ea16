// Stand-in for the app's servers, which can't be had: api.example, messages.example, links.example,
// conf*.ringtones.example, msgcenter.ringbox.example, push.ringbox.example and cnring.ringapi.example.
// The app reaches it as an HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=port()); host and path
// come from the absolute URI of the request line. As the HTTPS proxy too (https.proxyHost=127.0.0.1,
// https.proxyPort=port()), it answers CONNECT and ends the TLS itself with the certificate in
// stubs/server/ringserver.p12 (*.ringtones.example and msgcenter.ringbox.example), which the host must
// trust (trust()); host and path then come from the Host header and the request line. Replies are
// computed from the catalogue in stubs/server/data (JSON), with audio in stubs/server/audio and icons in
// stubs/server/images.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.galdalin.kwjzew.activity.RequestEncryptor;

public class RingServer {
    static final Path DIR = Paths.get("stubs", "server");
    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
    /** While set, replies go out chunked, with no Content-Length, as some servers send them. */
    public static volatile boolean chunked;

    private static final char[] KEY_PASSWORD = "ringserver".toCharArray();

    private final HttpServer http;
    private final ServerSocket front;
    private final SSLContext tls;
    private final List<JsonObject> ringtones = new ArrayList<>();
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    private final JsonObject pages, config, messages;
    private final JsonArray keywords;

    private RingServer(int port) throws IOException {
        for (JsonElement e : read("ringtones.json").getAsJsonArray()) ringtones.add(e.getAsJsonObject());
        for (JsonElement e : read("categories.json").getAsJsonArray())
            categories.put(e.getAsJsonObject().get("name").getAsString(), e.getAsJsonObject());
        pages = read("pages.json").getAsJsonObject();
        config = read("config.json").getAsJsonObject();
        messages = read("messages.json").getAsJsonObject();
        keywords = read("keywords.json").getAsJsonArray();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", new byte[0]);
            }
        });
        http.start();
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore(), KEY_PASSWORD);
            tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = front.accept();
                    new Thread(() -> relay(client)).start();
                }
            } catch (IOException closed) {
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    private static java.security.KeyStore keyStore() throws IOException, java.security.GeneralSecurityException {
        java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR.resolve("ringserver.p12").toFile())) {
            store.load(in, KEY_PASSWORD);
        }
        return store;
    }

    /** For the host: a socket factory that trusts this stand-in's certificate. */
    public static SSLSocketFactory trust() throws IOException, java.security.GeneralSecurityException {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    /** One proxy connection: a CONNECT is answered and its TLS ended here; the requests go on to the HTTP handler. */
    private void relay(Socket client) {
        try (Socket c = client; Socket inner = new Socket("127.0.0.1", http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            byte[] head = head(in);
            if (new String(head, StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket s = (SSLSocket) tls.getSocketFactory().createSocket(c, "127.0.0.1", c.getPort(), true);
                s.setUseClientMode(false);
                in = s.getInputStream();
                out = s.getOutputStream();
            } else {
                inner.getOutputStream().write(head);
            }
            InputStream replies = inner.getInputStream();
            OutputStream back = out;
            new Thread(() -> {
                copy(replies, back);
                try {
                    c.close();
                } catch (IOException e) {
                }
            }).start();
            copy(in, inner.getOutputStream());
        } catch (IOException e) {
        }
    }

    private static byte[] head(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c, last = 0; last != 0x0d0a0d0a && (c = in.read()) >= 0; last = last << 8 | c) b.write(c);
        return b.toByteArray();
    }

    private static void copy(InputStream from, OutputStream to) {
        try {
            byte[] b = new byte[8192];
            for (int n; (n = from.read(b)) >= 0; to.flush()) to.write(b, 0, n);
        } catch (IOException e) {
        }
    }

    public static RingServer start(int port) throws IOException {
        return new RingServer(port);
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        http.stop(0);
        try {
            front.close();
        } catch (IOException e) {
        }
    }

    /** The recorded feedback, report, register, open-log, msg, listen/favourite/share/sync and search calls. */
    public static List<String> calls() {
        return CALLS;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        RingServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8181);
        System.out.println("RingServer on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    private static JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DIR.resolve("data").resolve(name)), StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
        String path = uri.getRawPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> q = params(uri.getRawQuery());
        if (path.startsWith("/apiv") || path.startsWith("/feedback") || path.startsWith("/monitor") || path.equals("/v2/search")) {
            String call = ex.getRequestMethod() + " " + host + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())
                    + (body.isEmpty() ? "" : " " + body);
            CALLS.add(call);
            System.out.println("RingServer: " + call);
        }
        JsonObject o = ok();
        switch (path) {
            case "/v2/pages":
                JsonElement list = pages.get(arg(q, "name", ""));
                o.add("data", list != null && list.isJsonArray() ? list : new JsonArray());
                break;
            case "/v2/page":
                JsonObject inner = new JsonObject();
                inner.add("data", pageItems(arg(q, "name", "")));
                o.add("data", inner);
                break;
            case "/v2/ringtones":
                String name = arg(q, "name", "");
                o = paged(sorted(list(name), arg(q, "sort", "new"), name), q);
                break;
            case "/v2/search":
                String word = arg(q, "q", "");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject r : ringtones)
                    if (r.get("name").getAsString().contains(word) || r.get("tags").getAsString().contains(word)) found.add(r);
                o = paged(sorted(found, "hot", word), q);
                break;
            case "/v2/keywords":
                o.add("data", keywords);
                break;
            case "/v2/categories":
                JsonArray cats = new JsonArray();
                for (String c : categories.keySet()) cats.add(category(c));
                o.add("data", cats);
                break;
            case "/proxy/crbt/info":
                JsonObject info = new JsonObject();
                for (JsonObject r : ringtones)
                    if (r.get("fullname").getAsString().equals(arg(q, "fullname", "")) && r.get("is_crbt").getAsInt() == 1)
                        info.addProperty("music_id", String.format("6%09d", r.get("fullname").getAsLong()));
                o.add("data", info);
                break;
            case "/apiv1/msg":
                JsonObject msg = new JsonObject();
                JsonElement forward = messages.get(arg(q, "msgid", ""));
                msg.addProperty("forward_data", forward != null ? forward.toString() : "Not Found");
                JsonArray msgs = new JsonArray();
                msgs.add(msg);
                o.add("data", msgs);
                break;
            case "/conf":
                // Always fresh: the app keeps the config itself, not in its HTTP cache.
                ex.getResponseHeaders().set("Cache-Control", "no-cache");
                o = config;
                break;
            case "/apiv1/listen": case "/apiv1/favourite": case "/apiv1/share": case "/apiv1/sync": case "/apiv1/report":
            case "/apiv1/feedback": case "/apiv1/open": case "/apiv2/register": case "/feedback": case "/monitor/in": case "/monitor/out":
                break;
            default:
                Path file = null;
                if (path.startsWith("/audio/") && path.endsWith(".mp3")) file = DIR.resolve("audio");
                if (path.startsWith("/images/") && path.endsWith(".png")) file = DIR.resolve("images");
                if (file != null) file = file.resolve(Paths.get(path).getFileName().toString());
                if (file != null && Files.isRegularFile(file))
                    send(ex, 200, path.endsWith(".mp3") ? "audio/mpeg" : "image/png", Files.readAllBytes(file));
                else
                    send(ex, 404, "text/plain", new byte[0]);
                return;
        }
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        return o;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : chunked ? 0 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(kv.substring(0, i), kv.substring(i + 1));
            }
        return m;
    }

    /** Values are decoded only when read: the app's own parameters after them are left alone. */
    private static String arg(Map<String, String> q, String key, String def) {
        String v = q.get(key);
        return v == null || v.isEmpty() ? def : URLDecoder.decode(v, StandardCharsets.UTF_8);
    }

    /** A category or list name selects by its tag (or its name) in a ringtone's category or tags; no match gives all. */
    private List<JsonObject> list(String name) {
        JsonObject c = categories.get(name);
        String key = c != null && c.has("tag") ? c.get("tag").getAsString() : name;
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : ringtones)
            if (r.get("category").getAsString().equals(key) || Arrays.asList(r.get("tags").getAsString().split(",")).contains(key)) l.add(r);
        return l.isEmpty() ? new ArrayList<>(ringtones) : l;
    }

    private static List<JsonObject> sorted(List<JsonObject> l, String sort, String seed) {
        if (sort.equals("new")) l.sort(Comparator.comparingLong((JsonObject r) -> r.get("created_utc").getAsLong()).reversed());
        if (sort.equals("hot")) l.sort(Comparator.comparingLong((JsonObject r) -> r.get("hot").getAsLong()).reversed());
        if (sort.equals("random")) Collections.shuffle(l, new Random(seed.hashCode()));
        return l;
    }

    private JsonObject paged(List<JsonObject> l, Map<String, String> q) {
        int page = Math.max(1, Integer.parseInt(arg(q, "page", "1")));
        int limit = Integer.parseInt(arg(q, "limit", "25"));
        int from = Math.min((page - 1) * limit, l.size()), to = Math.min(from + limit, l.size());
        JsonObject o = ok(), info = new JsonObject(), pagination = new JsonObject();
        info.addProperty("total", l.size());
        pagination.addProperty("next_page", to < l.size() ? page + 1 : -1);
        pagination.addProperty("after", to);
        o.add("info", info);
        o.add("pagination", pagination);
        o.add("data", wire(l.subList(from, to)));
        return o;
    }

    /** Ringtones as the client reads them: the url is made here and encrypted with the app's own cipher. */
    private static JsonArray wire(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject r : l) {
            JsonObject w = r.deepCopy();
            w.remove("category");
            String k = RequestEncryptor.randomLetters(10);
            String url = "http://api.example/audio/" + r.get("fullname").getAsString() + ".mp3";
            w.addProperty("url", RequestEncryptor.encryptParam(RequestEncryptor.pickKeyChars(k), url, k));
            a.add(w);
        }
        return a;
    }

    private JsonArray top(String name, String sort, int n) {
        List<JsonObject> l = sorted(list(name), sort, name);
        return wire(l.subList(0, Math.min(n, l.size())));
    }

    /** A category's ringtones have name and description apart: the app splits "name-description" only for a section's own. */
    private static JsonArray apart(JsonArray a) {
        for (JsonElement e : a) {
            String[] n = e.getAsJsonObject().get("name").getAsString().split("-", 2);
            e.getAsJsonObject().addProperty("name", n[0]);
            if (n.length > 1) e.getAsJsonObject().addProperty("description", n[1]);
        }
        return a;
    }

    private JsonObject category(String name) {
        JsonObject c = categories.get(name).deepCopy();
        c.remove("tag");
        return c;
    }

    /** Page items from pages.json with the required keys filled in; "cats" and "count" become "data". */
    private JsonArray pageItems(String page) {
        JsonArray out = new JsonArray();
        JsonElement spec = pages.getAsJsonObject("items").get(page);
        if (spec == null) return out;
        for (JsonElement e : spec.getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("isforward", 1);
            o.addProperty("limit", 25);
            o.addProperty("name", "");
            o.addProperty("offset", 0);
            o.addProperty("preload", 1);
            o.addProperty("section", page);
            o.addProperty("sort", "hot");
            o.addProperty("type", s.has("cats") ? "category" : "ringtone");
            for (Map.Entry<String, JsonElement> en : s.entrySet())
                if (!en.getKey().equals("cats") && !en.getKey().equals("count")) o.add(en.getKey(), en.getValue());
            JsonArray data = new JsonArray();
            if (s.has("cats"))
                for (JsonElement c : s.getAsJsonArray("cats")) {
                    JsonObject cat = category(c.getAsString());
                    if (o.get("style").getAsString().equals("1008"))
                        cat.add("ringtones", apart(top(c.getAsString(), cat.get("sort").getAsString(), 3)));
                    data.add(cat);
                }
            if (s.has("count")) {
                data = top(o.get("name").getAsString(), o.get("sort").getAsString(), s.get("count").getAsInt());
            }
            o.add("data", data);
            out.add(o);
        }
        return out;
    }
}
