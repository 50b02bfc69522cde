// Stand-in for the vendor's developer portal (dev.kingdee.com) and developer community
// (developer.kingdee.com): one HTTPS server on 127.0.0.1 that tells the two apart by the Host header
// and answers document search, robot questions, plug-in logs, the newest plug-in version and SDK doc pages.
package standin.portal;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalServer {

    public static final String PORTAL_HOST = "dev.kingdee.com";
    public static final String COMMUNITY_HOST = "developer.kingdee.com";

    private final HttpsServer server;
    private final ExecutorService executor;
    private final JSONArray articles;
    private final JSONArray sdkClasses;
    private final Path logFile;
    private final List<String> logs = new ArrayList<>();
    private volatile String latestVersion;

    private PortalServer(int port, Path keystore, String storePassword, Path dataJson, Path logFolder) throws Exception {
        JSONObject data = JSONUtil.parseObj(Files.readString(dataJson, StandardCharsets.UTF_8));
        articles = data.getJSONArray("articles");
        sdkClasses = data.getJSONArray("sdkClasses");
        latestVersion = data.getStr("latestVersion");
        Files.createDirectories(logFolder);
        logFile = logFolder.resolve("plugin-log.jsonl");

        char[] pw = storePassword.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static PortalServer start(int port, Path keystore, String storePassword, Path dataJson, Path logFolder)
            throws Exception {
        PortalServer s = new PortalServer(port, keystore, storePassword, dataJson, logFolder);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The kept plug-in log bodies (compact JSON), oldest first. */
    public List<String> logs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = host(ex);
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && path.startsWith("/sdk/")) {
                sdkDoc(ex, path);
            } else if (host.equals(COMMUNITY_HOST) && method.equals("GET") && path.equals("/api/search")) {
                communitySearch(ex);
            } else if (host.equals(PORTAL_HOST) && method.equals("GET") && path.equals("/kd/ecos/node/search")) {
                portalSearch(ex);
            } else if (host.equals(PORTAL_HOST) && method.equals("POST") && path.equals("/kd/ecos/robot/ask")) {
                robot(ex);
            } else if (host.equals(PORTAL_HOST) && path.equals("/kd/ecos/plugin/log") && method.equals("POST")) {
                postLog(ex);
            } else if (host.equals(PORTAL_HOST) && path.equals("/kd/ecos/plugin/log") && method.equals("GET")) {
                synchronized (logs) {
                    JSONArray arr = new JSONArray();
                    for (String s : logs) {
                        arr.add(JSONUtil.parse(s));
                    }
                    sendJson(ex, 200, arr.toString());
                }
            } else if (host.equals(PORTAL_HOST) && method.equals("GET") && path.equals("/kd/ecos/plugin/version")) {
                sendJson(ex, 200, new JSONObject().set("data", new JSONObject().set("version", latestVersion)).toString());
            } else {
                sendJson(ex, 404, error(404, "not found: " + method + " " + host + path));
            }
        } catch (Exception e) {
            sendJson(ex, 500, error(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** Host header without port, lower case. */
    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null) {
            return "";
        }
        h = h.trim().toLowerCase(Locale.ROOT);
        int p = h.lastIndexOf(':');
        if (p > 0 && h.indexOf(']') < p) {
            h = h.substring(0, p);
        }
        return h;
    }

    // ---------------------------------------------------------------- community

    private void communitySearch(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String text = q.getOrDefault("text", "");
        int page = intParam(q.get("page"), 1);
        int size = intParam(q.get("pageSize"), 10);
        List<String> terms = terms(text);
        List<JSONObject> found = find("community", terms);
        JSONArray content = new JSONArray();
        for (JSONObject a : page(found, page, size)) {
            JSONObject highlight = new JSONObject();
            String title = a.getStr("title");
            if (containsAny(title, terms)) {
                highlight.set("title", em(title, terms));
            }
            highlight.set("content", em(snippet(a.getStr("content"), terms), terms));
            content.add(new JSONObject()
                    .set("id", a.getStr("id"))
                    .set("title", title)
                    .set("content", a.getStr("content"))
                    .set("highlight", highlight));
        }
        JSONObject json = new JSONObject()
                .set("totalPages", (found.size() + size - 1) / size)
                .set("totalElements", found.size())
                .set("content", content);
        sendJson(ex, 200, json.toString());
    }

    // ---------------------------------------------------------------- portal

    private void portalSearch(HttpExchange ex) throws IOException {
        if (cookie(ex, "Admin-Token").isEmpty()) {
            sendJson(ex, 401, error(401, "not logged in: cookie Admin-Token missing"));
            return;
        }
        Map<String, String> q = query(ex);
        int page = intParam(q.get("pageNo"), 1);
        int size = intParam(q.get("pageSize"), 10);
        List<String> terms = terms(q.getOrDefault("keyword", ""));
        List<JSONObject> found = find("portal", terms);
        JSONArray hits = new JSONArray();
        for (JSONObject a : page(found, page, size)) {
            JSONObject detail = new JSONObject();
            if (a.getStr("group") != null) {
                detail.set("group", a.getStr("group"));
            }
            JSONArray hl = new JSONArray();
            hl.add(em(snippet(a.getStr("content"), terms), terms));
            hits.add(new JSONObject()
                    .set("_id", a.getStr("id"))
                    .set("_index", a.getStr("_index"))
                    .set("_source", new JSONObject().set("title", a.getStr("title")))
                    // like a search engine's hit, no highlight when the content has no term (null is left out)
                    .set("highlight", containsAny(a.getStr("content"), terms) ? new JSONObject().set("content", hl) : null)
                    .set("detail", detail));
        }
        JSONObject data = new JSONObject()
                .set("allCount", found.size())
                .set("searchlist", new JSONObject().set("hits", new JSONObject().set("hits", hits)));
        sendJson(ex, 200, new JSONObject().set("data", data).toString());
    }

    private void robot(HttpExchange ex) throws IOException {
        JSONObject body;
        try {
            body = JSONUtil.parseObj(readBody(ex));
        } catch (Exception e) {
            sendJson(ex, 400, error(400, "body must be a JSON object"));
            return;
        }
        String question = body.getStr("question", "").trim();
        List<String> terms = terms(question);
        List<JSONObject> found = find(null, terms);
        StringBuilder sb = new StringBuilder();
        if (found.isEmpty()) {
            sb.append("没有找到与“").append(question).append("”相关的内容，请换个关键词试试。");
        } else {
            sb.append("共找到 ").append(found.size()).append(" 篇与“").append(question).append("”相关的文章：");
            for (JSONObject a : found) {
                sb.append('\n').append(a.getStr("title"));
                sb.append('\n').append(snippet(a.getStr("content"), terms));
                sb.append('\n').append(link(a));
            }
        }
        sendJson(ex, 200, new JSONObject().set("data", new JSONObject().set("content", sb.toString())).toString());
    }

    private static String link(JSONObject a) {
        if ("community".equals(a.getStr("source"))) {
            return "https://" + COMMUNITY_HOST + "/article/" + a.getStr("id");
        }
        return "https://" + PORTAL_HOST + "/index/docsNew/" + a.getStr("id");
    }

    private void postLog(HttpExchange ex) throws IOException {
        String line;
        try {
            line = JSONUtil.parse(readBody(ex)).toString();
        } catch (Exception e) {
            sendJson(ex, 400, error(400, "body must be JSON"));
            return;
        }
        synchronized (logs) {
            logs.add(line);
            Files.writeString(logFile, line + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        sendJson(ex, 200, "{\"status\":\"ok\"}");
    }

    // ---------------------------------------------------------------- sdk doc pages

    /** /sdk/{version}/javadoc/a/b/c/Name.html */
    private void sdkDoc(HttpExchange ex, String path) throws IOException {
        int p = path.indexOf("/javadoc/");
        if (p < "/sdk/".length() || !path.endsWith(".html")) {
            sendJson(ex, 404, error(404, "not found: " + path));
            return;
        }
        String version = path.substring("/sdk/".length(), p);
        String cls = path.substring(p + "/javadoc/".length(), path.length() - ".html".length()).replace('/', '.');
        JSONObject c = null;
        for (int i = 0; i < sdkClasses.size(); i++) {
            JSONObject o = sdkClasses.getJSONObject(i);
            if ((o.getStr("package") + "." + o.getStr("name")).equals(cls)) {
                c = o;
            }
        }
        if (c == null) {
            sendJson(ex, 404, error(404, "unknown SDK class: " + cls));
            return;
        }
        JSONObject cm = new JSONObject()
                .set("comment", c.getStr("comment"))
                .set("fields", c.getJSONArray("fields"))
                .set("methods", c.getJSONArray("methods"));
        String html = "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n"
                + "<title>" + c.getStr("name") + " - " + version + "</title>\n</head>\n<body>\n"
                + "<h1>" + cls + "</h1>\n<div id=\"doc\"></div>\n<script>\n"
                + "const cm=" + cm.toString().replace("</", "<\\/") + "\n"
                + "document.getElementById('doc').textContent = cm.comment;\n"
                + "</script>\n</body>\n</html>\n";
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    // ---------------------------------------------------------------- search helpers

    /** Search terms: the text split at blanks and punctuation. */
    private static List<String> terms(String text) {
        List<String> list = new ArrayList<>();
        for (String t : text.trim().split("[\\s,，。？?！!、;；:：&]+")) {
            if (!t.isEmpty()) {
                list.add(t);
            }
        }
        return list;
    }

    /** Articles of a source (null = all) where every term is in the title or the content. */
    private List<JSONObject> find(String source, List<String> terms) {
        List<JSONObject> found = new ArrayList<>();
        if (terms.isEmpty()) {
            return found;
        }
        for (int i = 0; i < articles.size(); i++) {
            JSONObject a = articles.getJSONObject(i);
            if (source != null && !source.equals(a.getStr("source"))) {
                continue;
            }
            String text = (a.getStr("title") + "\n" + a.getStr("content")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String t : terms) {
                all &= text.contains(t.toLowerCase(Locale.ROOT));
            }
            if (all) {
                found.add(a);
            }
        }
        return found;
    }

    private static List<JSONObject> page(List<JSONObject> list, int page, int size) {
        int from = (page - 1) * size;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private static boolean containsAny(String s, List<String> terms) {
        String low = s.toLowerCase(Locale.ROOT);
        for (String t : terms) {
            if (low.contains(t.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /** Up to 80 chars of the content around the first match of a term. */
    private static String snippet(String content, List<String> terms) {
        String low = content.toLowerCase(Locale.ROOT);
        int at = -1;
        for (String t : terms) {
            int i = low.indexOf(t.toLowerCase(Locale.ROOT));
            if (i >= 0 && (at < 0 || i < at)) {
                at = i;
            }
        }
        int start = Math.max(0, at - 20);
        int end = Math.min(content.length(), start + 80);
        return (start > 0 ? "..." : "") + content.substring(start, end) + (end < content.length() ? "..." : "");
    }

    /** Wraps every occurrence of a term in &lt;em&gt;. */
    private static String em(String s, List<String> terms) {
        if (terms.isEmpty()) {
            return s;
        }
        List<String> sorted = new ArrayList<>(terms);
        sorted.sort(Comparator.comparingInt(String::length).reversed());
        StringBuilder re = new StringBuilder();
        for (String t : sorted) {
            re.append(re.length() == 0 ? "" : "|").append(Pattern.quote(t));
        }
        Matcher m = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(s);
        return m.replaceAll(r -> "<em>" + Matcher.quoteReplacement(r.group()) + "</em>");
    }

    // ---------------------------------------------------------------- http helpers

    /** Query parameters, percent-decoded as UTF-8 (raw UTF-8 bytes in the URL are accepted too). */
    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) {
            return map;
        }
        if (!raw.chars().allMatch(c -> c < 0x80)) {
            // the request line is read as ISO-8859-1: turn raw UTF-8 bytes back into text
            boolean latin1 = raw.chars().allMatch(c -> c < 0x100);
            if (latin1) {
                raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        for (String pair : raw.split("&")) {
            int p = pair.indexOf('=');
            String k = p < 0 ? pair : pair.substring(0, p);
            String v = p < 0 ? "" : pair.substring(p + 1);
            try {
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                map.put(k, v);
            }
        }
        return map;
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String h : headers) {
                for (String part : h.split(";")) {
                    int p = part.indexOf('=');
                    if (p > 0 && part.substring(0, p).trim().equals(name)) {
                        return part.substring(p + 1).trim();
                    }
                }
            }
        }
        return "";
    }

    private static int intParam(String s, int def) {
        try {
            int v = Integer.parseInt(s.trim());
            return v > 0 ? v : def;
        } catch (Exception e) {
            return def;
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String error(int code, String message) {
        return new JSONObject().set("code", code).set("message", message).toString();
    }

    private static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Usage: PortalServer [port [keystore [data.json [logFolder]]]], defaults 443 target/portal/portal.p12 ... */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        Path keystore = Path.of(args.length > 1 ? args[1] : "target/portal/portal.p12");
        Path data = Path.of(args.length > 2 ? args[2] : "stubs/portal/data.json");
        Path logFolder = Path.of(args.length > 3 ? args[3] : "target/portal");
        if (!Files.exists(keystore)) {
            // Certs.ensure makes a self-signed certificate, whereas the public sites present
            // certificates from a public authority, so a client accepts this server only when it
            // trusts that certificate, for example through the truststore.p12 written beside the
            // key store.
            Certs.ensure(keystore.toAbsolutePath().getParent());
        }
        PortalServer s = start(port, keystore, Certs.PASSWORD, data, logFolder);
        System.out.println("portal https://" + PORTAL_HOST + ":" + s.port() + "/ and https://" + COMMUNITY_HOST + ":" + s.port()
                + "/ on 127.0.0.1:" + s.port());
    }
}
