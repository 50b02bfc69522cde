/*
 * Writes one 200 response: it asks the RequestHandler for the body, encodes it as UTF-8 and sends
 * a header whose content type comes from the path extension and whose cache headers come from the
 * server's start times. Every body, including not-found messages, goes out with status 200.
 */
package kd.cosmic.coding.assistant.documentation.sdkdoc.localhost.miniserver;

import cn.hutool.core.date.DateUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * response
 * 
 */
public final class Response {
    
    private final Request request;
    private final OutputStream output;
    private final RequestHandler handler;
    
    public Response(OutputStream output, Request request, RequestHandler handler) {
        this.output = output;
        this.request = request;
        this.handler = handler;
    }

    private String getContentType(String name) {
        int p = name.lastIndexOf('.');
        // The extension is the text after the last dot, or empty when there is no dot or only a
        // trailing one, and is matched case-insensitively: /sdk/v1/index.html gives text/html with
        // the server charset, /sdk gives text/plain, and x.pdf gives application/pdf.
        String ext = (p == -1 || p == name.length() - 1) ? "" : name.substring(p + 1);
        ext = ext.toLowerCase();
        String type;
        switch (ext) {
        case "txt":
        case "":
        case "md":
            type = "text/plain";
            break;
        case "css":
            type = "text/css";
            break;
        case "js":
            type = "text/javascript";
            break;
        case "png":
        case "jpg":
        case "gif":
            type = "image/" + ext;
            break;
        case "html":
        case "htm":
            type = "text/html; charset=" + WebServer.CHARSET;
            break;
        case "woff":
            type = "application/font-woff";
            break;
        case "ico":
            type = "image/x-icon";
            break;
        default:
            type = "application/" + ext;
            break;
        }
        return "Content-Type: " + type;
    }
    
    public void response() throws IOException {
        try {
            // An exception from the handler or from writing, including a null body, is logged and
            // nothing more is sent; flush still runs.
            response200(handler.request(request), request.getUri());
        } catch (Exception e) {
            ServerLogger.error(e);
        } finally {
            output.flush();
        }
    }

    private void response200(String content, String uri) throws IOException {
        // Content-Length counts encoded bytes, not characters.
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        write200Header(uri, data.length);
        output.write(data);
        output.flush();
    }
    
    private void write200Header(String uri, int contentLength) throws IOException {
        // Expires is one day after the server was constructed and Last-Modified is the
        // construction time, so every response shares these values until a new server is built.
        String header = "HTTP/1.1 200 OK\r\n" + getContentType(uri) + "\r\n" +
                "Cache-Control: max-age=1200\r\n" +
                "Expires: " + DateUtil.formatHttpDate(WebServer.startTimeNextDay) + "\r\n" +
                "Last-Modified: " + DateUtil.formatHttpDate(WebServer.startTime) + "\r\n" +
                "Content-Length: " + contentLength + "\r\n" +
                "\r\n";
        output.write(header.getBytes());
    }
}
