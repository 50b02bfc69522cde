/*
 * Performs blocking HTTP GET requests through one shared OkHttp client. The shorter overloads all
 * funnel into the three-argument get. That method adds charset headers taken from the application
 * settings, applies a per-call timeout and decodes the body with the same charset.
 */
package kd.cosmic.coding.assistant.util.http;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.cosmic.coding.assistant.setting.AppSettingsState;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {

    /**
     * One client is shared by every call so that OkHttp can pool connections. Its 60 s connect
     * limit and 300 s read and write limits still apply alongside each call's own timeout.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
            .readTimeout(300 * 1000, TimeUnit.MILLISECONDS)
            .writeTimeout(300 * 1000, TimeUnit.MILLISECONDS)
            .build();

    /**
     * HTTP get请求
     * @param url url路径
     * @return 响应内容
     */
    public static String get(String url) throws IOException {
        return get(url, 60*1000);
    }

    /**
     * HTTP get请求
     * @param url url路径
     * @param msTimeout 超时时间, 单位: 毫秒
     * @return 响应内容
     */
    public static String get(String url, int msTimeout) throws IOException {
        return get(url, null, msTimeout);
    }

    /**
     * HTTP get请求
     * @param url url路径
     * @param header 请求头
     * @param msTimeout 超时时间, 单位: 毫秒
     * @return 响应内容
     */
    public static String get(String url, Map<String, String> header, int msTimeout) throws IOException {
        Request.Builder builder = new Request.Builder();
        if(header != null){
            // Copies the caller's map so that adding the default headers never modifies it.
            header = new HashMap<>(header);
        }
        else{
            header = new HashMap<>();
        }
        String charset = AppSettingsState.getInstance().httpCharset;
        // putIfAbsent lets an Accept-Charset or Content-Type supplied by the caller take
        // precedence over these defaults.
        header.putIfAbsent("Accept-Charset", charset);
        header.putIfAbsent("Content-Type", "text/html; charset="+charset);
        for (Map.Entry<String,String> entry : header.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        Request request = builder.url(url).get().build();
        Call call = client.newCall(request);
        // Bounds the entire call, from connecting through reading the body.
        call.timeout().timeout(msTimeout, TimeUnit.MILLISECONDS);
        try (Response resp = call.execute()) {
            // The body is decoded with the configured charset, whatever the server declares, and
            // it is returned whatever the status code is.
            return new String(resp.body().bytes(), charset);
        }
    }
}
