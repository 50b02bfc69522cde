// Stand-in for the platform's MC (management center) resource server: a plain HTTP file server
// over one folder, answering the update.json / update.md5 / zip / xml downloads the IDE plug-in makes.
package standin.mc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class McServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path root;

    private McServer(Path folder, int port) throws IOException {
        root = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static McServer start(Path folder, int port) throws IOException {
        McServer s = new McServer(folder, port);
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

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                send(ex, 405, "method not allowed");
                return;
            }
            Path file = resolve(ex.getRequestURI());
            if (file == null) {
                send(ex, 403, "forbidden");
                return;
            }
            if (!Files.isRegularFile(file)) {
                send(ex, 404, "not found: " + ex.getRequestURI().getPath());
                return;
            }
            long size = Files.size(file);
            ex.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
            if (method.equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(size));
                ex.sendResponseHeaders(200, -1);
                return;
            }
            ex.sendResponseHeaders(200, size == 0 ? -1 : size);
            try (InputStream in = Files.newInputStream(file); OutputStream out = ex.getResponseBody()) {
                in.transferTo(out);
            }
        } finally {
            ex.close();
        }
    }

    /** The file for a request path, or null when the path leaves the folder. */
    private Path resolve(URI uri) {
        String path = uri.getPath();   // already URL-decoded
        if (path == null || path.indexOf('\0') >= 0) {
            return null;
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        Path file = root.resolve(path).normalize();
        return file.startsWith(root) ? file : null;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".xml")) return "application/xml; charset=utf-8";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (n.endsWith(".md5") || n.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (n.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Usage: McServer folder [port] */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: McServer <folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        McServer s = start(Path.of(args[0]), port);
        System.out.println("http://127.0.0.1:" + s.port() + "/");
    }
}
