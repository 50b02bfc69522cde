/*
 * Answers local SDK documentation requests with an HTML fragment: a redirect script to the online
 * page followed by the documentation text of the requested class, field or method. request first
 * checks for the clear-cache command. getContent then validates the path and nav parameter,
 * downloads the online class page, extracts its embedded JSON into an SdkClassDoc and picks the
 * text named by the anchor. All worker threads share two caches: urlContentCache holds finished
 * responses and downloaded pages with NOT_FOUND marking failures, and sdkClassDocCache holds
 * parsed classes with ERROR_FORMAT marking pages without JSON.
 */
package kd.cosmic.coding.assistant.documentation.sdkdoc.localhost;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.util.Map;
import java.util.function.Supplier;

import kd.cosmic.coding.assistant.documentation.sdkdoc.SdkDocApi;
import kd.cosmic.coding.assistant.documentation.sdkdoc.localhost.miniserver.Cache;
import kd.cosmic.coding.assistant.documentation.sdkdoc.localhost.miniserver.Request;
import kd.cosmic.coding.assistant.documentation.sdkdoc.localhost.miniserver.RequestHandler;
import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.util.http.HttpUtil;

/**
 * 本地访问 sdk api文档地址时, 直接转向在线地址.
 * 但是cosmic API文档的在线地址只能显示类的文档, 类的成员(字段, 方法)的文档无法直接显示.
 * 因此做了一个本地 http server, 专门用来从在线url下载SDK api的json格式文档并进行重组, 将一个类的全部文档合并成一个字符串返回.
 *
 */
public class SdkDocRequestHandler implements RequestHandler {

    /**
     * A request URI ending with this suffix empties both caches instead of serving a page.
     */
    private static final String CMD_CLEAR_CACHE_SUFFIX = "/@CLEARCACHE";

    @Override
    public void dispose() {
        clearCache();
    }

    private static final String NOT_FOUND = "NOT FOUND";
    /**
     * Sentinel compared by identity in getContent, so a class whose page had no embedded JSON is
     * not downloaded again until the caches are cleared.
     */
    private static final SdkClassDoc ERROR_FORMAT = new SdkClassDoc();

    /**
     * Keyed both by the undecoded request URI, for finished responses, and by the online class
     * URL, for downloaded pages.
     */
    private Cache<String> urlContentCache = new Cache<>(512);
    private Cache<SdkClassDoc> sdkClassDocCache = new Cache<>(256);

    private void clearCache() {
        urlContentCache.clear();
        sdkClassDocCache.clear();
    }

    @Override
    public String request(Request req) {
        if (req.getUri().endsWith(CMD_CLEAR_CACHE_SUFFIX)) {
            clearCache();
            return "Cache cleared!";
        }
        // The finished fragment is cached under the raw URI including its query, so a repeated
        // request, or one that already failed, is answered without new work.
        String content = getCache(req.getOriginalUri(), () -> {
            return getContent(req);
        });
        if (content != null) {
            return content;
        }
        // Any null from getContent, including one caused by a swallowed exception, ends here and
        // is cached as NOT_FOUND.
        return "SdkDoc not found: " + req.getOriginalUri();
    }

    /**
     * 返回的是html代码片段, 不是完整的html文件语法
     */
    private String getContent(Request req) {
        try {
            String uri = req.getUri();
            // Accepts only paths of the form /sdk/VERSION/index.html: for /sdk/v1/index.html the
            // text before /index.html is /sdk/v1, the version is v1, and rebuilding the path must
            // reproduce the request exactly, so deeper or differently rooted paths yield null.
            int p = uri.indexOf("/index.html");
            if (p == -1) {
                return null;
            }
            String version = uri.substring(0, p);
            version = version.substring(version.lastIndexOf('/') + 1);
            if (!("/sdk/" + version + "/index.html").equals(req.getUri())) {
                return null;
            }

            Map<String, String> parameterMap = req.getParameterMap();
            // Only class pages are handled; package and name come from the undecoded query
            // parameters.
            if (!"class".equals(parameterMap.get("nav"))) {
                return null;
            }
            String pk = parameterMap.get("package");
            String name = parameterMap.get("name");

            // Parsed classes are cached per version and fully qualified name.
            String key = version + "/" + pk + "." + name;
            SdkClassDoc doc = sdkClassDocCache.get(key);
            if (doc == null) {
                JSONObject json = null;
                String content = getClassDocContent(version, pk, name);
                if (content != null) {
                    // The JSON is taken from the text after the const cm= marker up to the next
                    // newline; if no newline follows, substring throws and the catch below turns
                    // the request into null.
                    String beginTag = "const cm=";
                    int begin = content.indexOf(beginTag);
                    if (begin != -1) {
                        content = content.substring(begin);
                        content = content.substring(beginTag.length(), content.indexOf('\n')).trim();
                        json = JSONUtil.parseObj(content);
                        doc = SdkClassDoc.from(json);
                        sdkClassDocCache.set(key, doc);
                    }
                }
                // A failed download and a missing marker both store the sentinel and return null.
                if (json == null) {
                    sdkClassDocCache.set(key, ERROR_FORMAT);
                    return null;
                }
            } else if (doc == ERROR_FORMAT) {
                return null;
            }

            String queryString = req.getQueryString();
            if (queryString == null) {
                queryString = "";
            } else {
                // SdkDocApi.anchor in the query is turned into # so that getDocumentString and the
                // online URL see a normal fragment.
                queryString = queryString.replace(SdkDocApi.anchor, "#");
            }
            String docString = getDocumentString(doc, queryString);
            if (docString == null) {
                return null;
            }
            // The script precedes the documentation text, and both go out in one response body.
            return getRedirectScript(version, queryString) + docString;
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    private String getDocumentString(SdkClassDoc doc, String queryString) {
        // Without a fragment, or with an empty one after the last #, the class comment is
        // returned.
        int p = queryString.lastIndexOf('#');
        if (p == -1 || p == queryString.length() - 1) {
            return doc.comment;
        }
        String anchor = queryString.substring(p + 1);
        // A fragment without a dash names a field; an unknown field yields null.
        if (anchor.indexOf('-') == -1) { // 字段
            return doc.fieldCommentMap.get(anchor);
        }
        // Method fragments separate the name and parameter types with dashes; each segment loses
        // its package part, and the pieces are joined with commas to match keys built in
        // SdkClassDoc.from. setValue-java.lang.String-java.util.List gives setValue,String,List,
        // and foo- gives foo for a method without parameters, because empty segments are skipped.
        String[] segs = anchor.split("-");
        StringBuilder key = new StringBuilder(128);
        for (String seg : segs) {
            if (seg.length() == 0) {
                continue;
            }
            p = seg.lastIndexOf('.');
            if (p != -1) {
                seg = seg.substring(p + 1);
            }
            key.append(seg).append(',');
        }
        // Removes the comma appended after the last segment.
        if (key.length() > 0) {
            key.setLength(key.length() - 1);
        }
        SdkClassDoc.SdkMethodDoc md = doc.methodMap.get(key.toString());
        return md == null ? null : md.toDocString();
    }

    /**
     * 生成js代码, 重定向到在线版使用
     */
    private String getRedirectScript(String version, String queryString) {
        String url = SdkDocApi.getOnlineURL(version, queryString); // 在线版url
        return "<script>" +
                "window.location.replace('" + escapeJsString(url) + "');" +
                "</script>";
    }

    /**
     * 将字符串转义为可放入js单引号字符串(位于html script标签内)的形式
     */
    private static String escapeJsString(String s) {
        // A null URL becomes the text null.
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '/'
                    || c < 0x20 || c == 0x7f || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private String getClassDocContent(String version, String pk, String name) {
        String classURL = SdkDocApi.getOnlineClassURL(version, pk, name);
        // Downloads share the URL cache keyed by the class URL, so the statistics call runs only
        // when neither the page nor a cached failure is present.
        return getCache(classURL, () -> {
            RuntimeStat.onRequestSdkApi(version, pk + "." + name);
            return wget(classURL);
        });
    }

    /**
     * 返回的是 null 或正文, 缓存中的 NOT_FOUND 表示url不存在
     */
    private String getCache(String key, Supplier<String> contentSupplier) {
        // The supplier runs only on a miss, and a null result is cached as NOT_FOUND, so a failed
        // lookup is not retried until the caches are cleared.
        String content = urlContentCache.get(key);
        if (content == null) {
            content = contentSupplier.get();
            if (content == null) {
                urlContentCache.set(key, NOT_FOUND);
                return null;
            } else {
                urlContentCache.set(key, content);
            }
        } else if (NOT_FOUND.equals(content)) {
            return null;
        }
        return content;
    }

    private String wget(String url) {
        try {
            // Passes a timeout of 2000 to HttpUtil.get; any exception, such as an unreachable
            // host, becomes null.
            return HttpUtil.get(url, 2000);
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

}
