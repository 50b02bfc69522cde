// Replacement for the vendor library's Git helper: runs the real `git clone` command.
package com.kingdee.kddt.util;

import cn.hutool.core.util.StrUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GitUtils {

    private static final String SUCCESS = "SUCCESS";
    private static final String[] KNOWN_REASONS = {"Unencrypted HTTP", "could not read Username for"};

    public static String cloneGitUrlToLocalDir(String url, String dir) {
        return cloneGitUrlToLocalDir(url, dir, null, null);
    }

    public static String cloneGitUrlToLocalDir(String url, String dir, String user, String password) {
        ProcessBuilder pb = new ProcessBuilder("git", "clone", withUserInfo(url, user, password), dir);
        pb.environment().put("GIT_TERMINAL_PROMPT", "0");
        pb.redirectErrorStream(true);
        List<String> lines = new ArrayList<>();
        int exitCode;
        try {
            Process process = pb.start();
            process.getOutputStream().close();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (StrUtil.isNotBlank(line)) {
                        lines.add(line.trim());
                    }
                }
            }
            exitCode = process.waitFor();
        } catch (IOException e) {
            return "执行git命令失败: " + e.getMessage();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "git clone 被中断";
        }
        if (exitCode == 0) {
            return SUCCESS;
        }
        String output = String.join("\n", lines);
        for (String reason : KNOWN_REASONS) {
            if (output.toLowerCase().contains(reason.toLowerCase())) {
                return reason;
            }
        }
        List<String> errors = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("fatal:") || line.startsWith("error:")) {
                errors.add(line);
            }
        }
        if (errors.isEmpty() && !lines.isEmpty()) {
            errors.add(lines.get(lines.size() - 1));
        }
        return errors.isEmpty() ? "git clone 失败，退出码: " + exitCode : String.join("\n", errors).trim();
    }

    private static String withUserInfo(String url, String user, String password) {
        if (StrUtil.isBlank(user) || url == null) {
            return url;
        }
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return url;
        }
        int start = url.indexOf("://") + 3;
        int slash = url.indexOf('/', start);
        String authority = slash < 0 ? url.substring(start) : url.substring(start, slash);
        String rest = slash < 0 ? "" : url.substring(slash);
        int at = authority.lastIndexOf('@');
        if (at >= 0) {
            authority = authority.substring(at + 1);
        }
        String userInfo = encode(user) + (password == null ? "" : ":" + encode(password));
        return url.substring(0, start) + userInfo + "@" + authority + rest;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
