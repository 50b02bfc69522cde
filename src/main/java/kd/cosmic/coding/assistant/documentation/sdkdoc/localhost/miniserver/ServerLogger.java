/*
 * Static wrappers that send server log messages and exceptions to Hutool's StaticLog.
 */
package kd.cosmic.coding.assistant.documentation.sdkdoc.localhost.miniserver;

import cn.hutool.log.StaticLog;

/**
 * 文档服务器日志
 */
public class ServerLogger {

    public static void info(String message) {
        StaticLog.info(message);
    }

    public static void error(Throwable e) {
        StaticLog.error(e);
    }
}
