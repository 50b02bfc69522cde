// Replacement for the outside Gradle helper: checks the network and the locally installed Gradle
// (GRADLE_HOME / GRADLE_USER_HOME) and copies it into a project's wrapper folder.
package org.gradle.zlb;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GradleUtils {

    private static final String MIN_VERSION = "7.6.3";
    private static final int CONNECT_TIMEOUT = 2000;
    private static final Pattern JAR_VERSION = Pattern.compile("^gradle-.+?-(\\d+(?:\\.\\d+)+(?:-[A-Za-z0-9.-]+)?)\\.jar$");

    public static boolean isNetworkReachable() {
        String hostPort = System.getProperty("gradle.distribution.host", "services.gradle.org:443").trim();
        String host = hostPort;
        int port = 443;
        int p = hostPort.lastIndexOf(':');
        if (p > 0) {
            host = hostPort.substring(0, p);
            try {
                port = Integer.parseInt(hostPort.substring(p + 1).trim());
            } catch (NumberFormatException e) {
                return false;
            }
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    public static String getGradleVersion() {
        String home = getSetting("GRADLE_HOME");
        if (home == null) {
            return null;
        }
        File[] jars = new File(home, "lib").listFiles((dir, name) -> name.startsWith("gradle-") && name.endsWith(".jar"));
        if (jars == null) {
            return null;
        }
        String version = null;
        for (File jar : jars) {
            Matcher matcher = JAR_VERSION.matcher(jar.getName());
            if (matcher.matches()) {
                version = matcher.group(1);
                if (jar.getName().startsWith("gradle-launcher-")) {
                    break;
                }
            }
        }
        return version;
    }

    public static boolean isValidVersion(String version) {
        if (StrUtil.isBlank(version)) {
            return false;
        }
        String[] cur = version.trim().split("-")[0].split("\\.");
        String[] min = MIN_VERSION.split("\\.");
        for (int i = 0; i < Math.max(cur.length, min.length); i++) {
            int a;
            try {
                a = i < cur.length ? Integer.parseInt(cur[i]) : 0;
            } catch (NumberFormatException e) {
                return false;
            }
            int b = i < min.length ? Integer.parseInt(min[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return true;
    }

    public static boolean isGradleUserHomeSameWithGradleHome() {
        String userHome = getSetting("GRADLE_USER_HOME");
        if (userHome == null) {
            return true;
        }
        String home = getSetting("GRADLE_HOME");
        if (home == null) {
            return false;
        }
        return canonical(userHome).equals(canonical(home));
    }

    public static void copyLocalGradleToWrapperDir(String projectPath) {
        String home = getSetting("GRADLE_HOME");
        String version = getGradleVersion();
        if (home == null || version == null) {
            return;
        }
        File target = new File(projectPath, "gradle/wrapper/gradle-" + version);
        FileUtil.mkdir(target);
        FileUtil.copyContent(new File(home), target, true);
    }

    private static String getSetting(String name) {
        String value = System.getProperty(name);
        if (StrUtil.isBlank(value)) {
            value = System.getenv(name);
        }
        return StrUtil.isBlank(value) ? null : value.trim();
    }

    private static File canonical(String path) {
        File file = new File(path);
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file.getAbsoluteFile().toPath().normalize().toFile();
        }
    }
}
