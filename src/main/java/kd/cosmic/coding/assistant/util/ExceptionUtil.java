/*
 * Turns an exception into text for the user: the full stack trace when the project enables
 * detailed errors, otherwise the message.
 */
package kd.cosmic.coding.assistant.util;

import com.intellij.openapi.project.Project;

import java.io.PrintWriter;
import java.io.StringWriter;

import kd.cosmic.coding.assistant.global.CosmicUtil;

/**
 * 异常工具类
 */
public class ExceptionUtil {

    /**
     * 获取用于提示的异常信息, 项目配置了显示详细错误时返回完整的堆栈
     */
    public static String getException(Exception e, Project project) {
        if (CosmicUtil.isShowDetailError(project)) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            return sw.toString();
        }
        String msg = e.getMessage();
        // An exception without a message falls back to its class name, so the returned text is
        // never null.
        return msg == null ? e.getClass().getName() : msg;
    }
}
