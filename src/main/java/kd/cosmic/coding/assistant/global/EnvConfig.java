/*
 * Environment flags: whether this machine's local address falls in a fixed internal range,
 * computed once when the class loads, and whether the configured SDK document URL points away from
 * the fixed remote site.
 */
package kd.cosmic.coding.assistant.global;

import cn.hutool.core.net.NetUtil;

import kd.cosmic.coding.assistant.setting.AppSettingsState;

/**
 * 环境变量
 */
public class EnvConfig {

    /**
     * 是否金蝶内网开发机
     */
    public static boolean kingdeeDevDesktop = isKingdeeDevDesktop();

    /**
     * 内网开发机地址前缀
     */
    public static final String IP_PREFIX = "172.16.";

    /**
     * 是否使用本地网络
     */
    public static boolean useLocalNetwork() {
        return !AppSettingsState.getInstance().sdkDocApiUrlPrefix.contains("dev.kingdee.com");
    }

    /**
     * 判断是否金蝶内网开发机
     */
    public static boolean isKingdeeDevDesktop() {
        String ip = NetUtil.getLocalhostStr();
        return ip != null && ip.startsWith(IP_PREFIX);
    }

}
