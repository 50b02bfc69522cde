/*
 * Fetches the latest plugin version from the portal, compares it with the running version and,
 * when the remote one is newer, shows an information notification.
 */
package kd.cosmic.coding.assistant.update;

import cn.hutool.json.JSONUtil;

import com.intellij.notification.NotificationType;

import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.util.http.HttpUtil;
import kd.cosmic.coding.assistant.util.notification.NotificationUtil;

/**
 * 检查插件新版本并提示
 */
public class UpdatePluginTip {
    private static final String version_url = "https://dev.kingdee.com/kd/ecos/plugin/version?id=" + Const.PLUGIN_ID;

    public static void checkAndTip() {
        try {
            // Any failure on this path is swallowed by the catch below: a network error, a reply
            // that is not JSON, or a missing data object. The last case makes getJSONObject return
            // null, and the next call on it throws.
            String latest = JSONUtil.parseObj(HttpUtil.get(version_url)).getJSONObject("data").getStr("version");
            String current = CosmicUtil.getPluginVersion();
            if (latest != null && compare(latest, current) > 0) {
                NotificationUtil.showNotification(null, Const.APPLICATION_NAME + "有新版本",
                        "最新版本: " + latest + ", 当前版本: " + current + ", 请在插件市场中更新。",
                        NotificationType.INFORMATION);
            }
        } catch (Exception e) {
            // 无法访问时不提示
        }
    }

    /**
     * Compares dot-separated versions part by part as integers, treating missing parts as zero.
     * For example, 1.10 against 1.9 is positive because 10 > 9, and 1.2 against 1.2.0 is 0.
     */
    static int compare(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        // Keeps only the leading digits of a part, so "3-beta" parses as 3 and "rc1" as 0.
        String digits = s.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
