/*
 * Parses the request line of an HTTP request into the raw URI, the decoded path, the query string
 * and a parameter map. parse must run before any getter. It reads once from the stream, keeps
 * bytes up to the first newline and takes the text between the first two spaces. It then splits
 * off the query and fragment and URL-decodes what remains, leaving parameters undecoded.
 */
package kd.cosmic.coding.assistant.documentation.sdkdoc.localhost.miniserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * request
 * 
 */
public final class Request {
    
    /**
     * Size of the single read; only the first line of those bytes is used.
     */
    private final int parseMaxLength = 2048; // 如果有 cookie, 2048长度未必够用...
    
    private InputStream input;
    private String uri;
    private String originalUri;
    private String queryString;
    private Map<String, String> paramsMap = new HashMap<>();
    
    public Request(InputStream input) {
        this.input = input;
    }
    
    public void parse() throws IOException {
        StringBuilder header = new StringBuilder(parseMaxLength);
        byte[] buffer = new byte[parseMaxLength];
        // Only one read call is made; if the stream is already at its end, len is -1, the header
        // stays empty and uri ends up null.
        int len = input.read(buffer);
        for (int i = 0; i < len; i++) {
            // Each byte becomes one char, which is enough for an ASCII request line.
            char ch = (char) buffer[i];
            if (ch == '\n') {
                break;
            } else {
                header.append(ch);
            }
        }
        
        // For GET /sdk/v1/index.html?nav=class HTTP/1.1 both fields start as
        // /sdk/v1/index.html?nav=class, and originalUri keeps that form.
        originalUri = uri = parseUri(header.toString());
        if (uri == null) {
            return;
        }
        
        // The query string starts at the last question mark and keeps it, as in ?nav=class&name=X.
        int p = uri.lastIndexOf('?');
        if (p != -1) {
            queryString = uri.substring(p);
            if (p < uri.length() - 1) {
                String params = uri.substring(p + 1);
                // Pairs are split on & and on the first =; a bare name or name= maps to an empty
                // string, a repeated name keeps its last value, and values are not decoded.
                for (String parameterString : params.split("&")) {
                    int q = parameterString.indexOf('=');
                    if (q == -1) {
                        paramsMap.put(parameterString, "");
                    } else {
                        if (q < parameterString.length() - 1) {
                            paramsMap.put(parameterString.substring(0, q), parameterString.substring(q + 1));
                        } else {
                            paramsMap.put(parameterString.substring(0, q), "");
                        }
                    }
                }
            }
            uri = uri.substring(0, p);
        }

        // 去除在URL中附带的锚点信息
        p = uri.lastIndexOf('#');
        if (p != -1) {
            uri = uri.substring(0, p);
        }
        
        // An empty path, as from the request line GET ?x HTTP/1.1, becomes /.
        if (uri.length() == 0) {
            uri = "/";
        }
        try {
            // Decoding happens after the query has been split off, so an encoded ? or & in the
            // path is not taken as a separator.
            uri = URLDecoder.decode(uri, WebServer.CHARSET);
        } catch (UnsupportedEncodingException e) {
            ServerLogger.error(e);
        }
        ServerLogger.info("request " + uri);
    }
    
    /**
     * Returns the text between the first and second spaces, or null if the line lacks them; the
     * server then closes the connection without a reply.
     */
    private String parseUri(String firstLine) {
        int p1 = firstLine.indexOf(' ');
        if (p1 != -1) {
            int p2 = firstLine.indexOf(' ', p1 + 1);
            if (p2 > p1) {
                return firstLine.substring(p1 + 1, p2);
            }
        }
        return null;
    }
    
    /**
     * 获取已经进行URLDecode的URI
     * @return path part of URI （eg. /search/xx）
     */
    public String getUri() {
        return uri;
    }
    
    /**
     * 获取未进行URLDecode的URI, 包括querystring:  /search/xx?q=a%26b
     */
    public String getOriginalUri() {
        return originalUri;
    }
    
    /**
     * 将URI中的querystring部分截取
     * @return (eg. ?xxx=xx&oo=ooo
     */
    public String getQueryString() {
        return queryString;
    }
    
    public Map<String, String> getParameterMap() {
        return paramsMap;
    }
    
}
