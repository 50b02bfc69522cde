// Stand-in for the platform's application server started from the IDE: it keeps the system
// properties JETTY_WEB_PORT and domain.contextUrl (read by the IDE watcher through the Attach API)
// and answers <context path>/login.html on 127.0.0.1:<JETTY_WEB_PORT>.
// System properties: JETTY_WEB_PORT (required), domain.contextUrl (required),
// standin.loginMode = page (default) | zk, standin.startDelayMs (default 0),
// standin.contextPath (the context path it really serves; default: that of domain.contextUrl).
package standin.cosmic;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class CosmicServerMain {

    static final String ZK_ERROR = "{\"errorcode\":\"login.loginMCServerFailed\","
            + "\"description\":\"租户中心数据未发布到ZK，请在配置管理中心发布相关配置项\"}";

    static final String LOGIN_PAGE = "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>登录</title></head>\n"
            + "<body>\n<form method=\"post\" action=\"login.do\">\n"
            + "<label>用户名 <input name=\"user\"></label>\n"
            + "<label>密码 <input name=\"password\" type=\"password\"></label>\n"
            + "<button type=\"submit\">登录</button>\n</form>\n</body>\n</html>\n";

    public static void main(String[] args) throws Exception {
        String portText = System.getProperty("JETTY_WEB_PORT");
        String contextUrl = System.getProperty("domain.contextUrl");
        if (portText == null || contextUrl == null) {
            System.err.println("system properties JETTY_WEB_PORT and domain.contextUrl are required");
            System.exit(2);
        }
        int port = Integer.parseInt(portText.trim());
        boolean zk = "zk".equalsIgnoreCase(System.getProperty("standin.loginMode", "page").trim());
        long delay = Long.parseLong(System.getProperty("standin.startDelayMs", "0").trim());

        String context = System.getProperty("standin.contextPath", URI.create(contextUrl.trim()).getPath());
        context = context == null ? "" : context.replaceAll("/+$", "");
        String loginPath = context + "/login.html";

        if (delay > 0) {
            System.out.println("starting in " + delay + " ms");
            Thread.sleep(delay);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> handle(ex, loginPath, zk));
        server.start();
        System.out.println("server started on 127.0.0.1:" + port + ", login page " + loginPath
                + " (" + (zk ? "zk" : "page") + " mode)");
    }

    private static void handle(HttpExchange ex, String loginPath, boolean zk) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (ex.getRequestMethod().equals("GET") && path.equals(loginPath)) {
                if (zk) {
                    send(ex, 200, "application/json; charset=utf-8", ZK_ERROR);
                } else {
                    send(ex, 200, "text/html; charset=utf-8", LOGIN_PAGE);
                }
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "404 not found: " + path);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
