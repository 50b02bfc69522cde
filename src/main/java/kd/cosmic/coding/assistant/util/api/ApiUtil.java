/*
 * Posts JSON to developer-portal endpoints for the Q&A robot and for usage logs, and adds the
 * stored login token to URLs.
 */
package kd.cosmic.coding.assistant.util.api;

import cn.hutool.core.util.URLUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.io.IOException;

import kd.cosmic.coding.assistant.login.LoginUserStore;
import kd.cosmic.coding.assistant.util.devportal.LoginUserInfo;

/**
 * 开发者门户接口
 */
public class ApiUtil {
    private static final String portal_url = "https://dev.kingdee.com";
    private static final int timeout = 60 * 1000;

    /**
     * 问答机器人, 回答在 data.content 中
     */
    public static JSONObject searchAskRobot(String key) throws IOException {
        JSONObject question = new JSONObject();
        question.set("question", key);
        return JSONUtil.parseObj(post(portal_url + "/kd/ecos/robot/ask", question));
    }

    /**
     * 上报使用数据
     */
    public static void sendLog(JSONObject json) throws IOException {
        post(portal_url + "/kd/ecos/plugin/log", json);
    }

    /**
     * 带上已登录用户令牌的地址, 未登录或登录已过期时原样返回
     */
    public static String getAuthedURL(String url) {
        LoginUserInfo user = LoginUserStore.loadLoginUserInfo();
        // No token is added when there is no stored login, when the login has expired, or when it
        // lacks an access token.
        if (user == null || user.isExpired() || user.access_token == null) {
            return url;
        }
        // Uses & when the URL already has a query: a?x=1 becomes a?x=1&access_token=..., and a
        // plain a becomes a?access_token=.... The token is fully URL-encoded.
        return url + (url.contains("?") ? "&" : "?") + "access_token=" + URLUtil.encodeAll(user.access_token);
    }

    private static String post(String url, JSONObject body) throws IOException {
        // The body is the JSON text, the response is closed by try-with-resources, and a
        // non-success status becomes an IOException naming the status and the URL.
        try (HttpResponse resp = HttpRequest.post(url).body(body.toString()).timeout(timeout).execute()) {
            if (!resp.isOk()) {
                throw new IOException("HTTP " + resp.getStatus() + ": " + url);
            }
            return resp.body();
        }
    }
}
