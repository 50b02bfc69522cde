/*
 * HttpURLConnection helpers with 5-second connect and read timeouts. One returns a URL's status
 * code; the other performs a GET and returns the body as UTF-8 text.
 */
package kd.cosmic.coding.assistant.util.devportal;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 检查与读取资源服务地址
 */
public class HttpUtils {
    private static final int timeout = 5000;

    /**
     * 返回地址的HTTP状态码
     */
    public static int checkUrl(String url) throws IOException {
        HttpURLConnection con = open(url);
        try {
            // Connection failures throw an IOException, while HTTP error statuses come back as
            // plain codes.
            return con.getResponseCode();
        } finally {
            con.disconnect();
        }
    }

    /**
     * GET请求, 返回响应内容, 失败时返回空字符串
     */
    public static String sendGet(String url, String param) {
        // A null or empty param leaves the URL unchanged. Otherwise the param is appended after ?
        // exactly as given, without encoding.
        String fullUrl = param == null || param.isEmpty() ? url : url + "?" + param;
        try {
            HttpURLConnection con = open(fullUrl);
            try (InputStream is = con.getInputStream()) {
                return new String(is.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                con.disconnect();
            }
        } catch (IOException e) {
            // Any I/O failure gives an empty string, including an error status, which makes
            // getInputStream throw. Callers therefore cannot tell a failure from a truly empty
            // body.
            return "";
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);
        return con;
    }
}
