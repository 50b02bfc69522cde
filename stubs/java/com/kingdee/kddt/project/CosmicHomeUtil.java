// Replacement for the vendor library's project/resource-folder helper: reads and writes
// <project>/gradle.properties and <project>/cosmic.properties and lays out the resource folder.
package com.kingdee.kddt.project;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IORuntimeException;
import cn.hutool.core.util.StrUtil;

import com.kingdee.kddt.common.TemplateType;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CosmicHomeUtil {

    static final String GRADLE_PROPERTIES = "gradle.properties";
    static final String COSMIC_PROPERTIES = "cosmic.properties";

    private static final List<String> LIB_DIR_NAMES = Arrays.asList("bos", "biz", "trd", "cus");

    public static boolean isGradleProject(String path) {
        if (StrUtil.isBlank(path)) {
            return false;
        }
        for (String name : new String[]{"settings.gradle", "settings.gradle.kts", "build.gradle", "build.gradle.kts"}) {
            if (new File(path, name).isFile()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGradleCosmicProject(String path) {
        return isGradleProject(path) && new File(path, COSMIC_PROPERTIES).isFile();
    }

    public static boolean isNewCosmicProject(String path) {
        return StrUtil.isNotBlank(getGradleProperty(path, "projectFlag"));
    }

    public static String getCosmicHome(String projectPath) {
        String home = getGradleProperty(projectPath, "cosmicHome");
        if (StrUtil.isBlank(home)) {
            home = loadProperties(new File(projectPath, COSMIC_PROPERTIES)).getProperty("cosmicHome");
        }
        if (StrUtil.isBlank(home)) {
            home = System.getenv("COSMIC_HOME");
        }
        return StrUtil.isBlank(home) ? null : home.trim();
    }

    public static String getCosmicResUrl(String projectPath) {
        return getGradleProperty(projectPath, "cosmicResUrl");
    }

    public static String getDevFlag(String projectPath) {
        return getGradleProperty(projectPath, "devFlag");
    }

    public static String getProjectFlag(String projectPath) {
        return getGradleProperty(projectPath, "projectFlag");
    }

    public static TemplateType getTemplateType(String projectPath) {
        String type = getGradleProperty(projectPath, "templateType");
        if (StrUtil.isNotBlank(type)) {
            try {
                return TemplateType.valueOf(type.trim());
            } catch (IllegalArgumentException e) {
                // 非法值时使用默认模板
            }
        }
        return TemplateType.app;
    }

    public static void createCosmicConfigFile(String projectPath, String mcServerURL) {
        File file = new File(projectPath, COSMIC_PROPERTIES);
        Properties ps = loadProperties(file);
        ps.setProperty("MCServerURL", mcServerURL == null ? "" : mcServerURL);
        storeProperties(file, ps);
    }

    public static void updateCosmicResUrl(String projectPath, String url) {
        File file = new File(projectPath, GRADLE_PROPERTIES);
        if (!file.isFile() || url == null) {
            return;
        }
        Properties ps = loadProperties(file);
        ps.setProperty("cosmicResUrl", url);
        storeProperties(file, ps);
    }

    public static boolean isCosmicHomeInited(String projectPath) {
        String home = getCosmicHome(projectPath);
        if (StrUtil.isBlank(home)) {
            home = projectPath + "-server";
        }
        return new File(home, "mservice-cosmic/lib").isDirectory()
                && new File(home, "static-file-service").isDirectory();
    }

    /**
     * 将 update.md5 方式解压的临时目录 cosmic、webapp 转移到 mservice-cosmic/lib 与 static-file-service
     */
    public static void checkAndUpdateCosmicHome(String localPath, boolean clearTemp) {
        File tempLibDir = new File(localPath, "cosmic");
        File tempWebDir = new File(localPath, "webapp");
        try {
            if (tempLibDir.isDirectory()) {
                moveLibDirs(tempLibDir, new File(localPath, "mservice-cosmic/lib"));
            }
            if (tempWebDir.isDirectory()) {
                File target = new File(localPath, "static-file-service");
                FileUtil.mkdir(target);
                for (File item : listFiles(tempWebDir)) {
                    moveMerge(item, new File(target, item.getName()));
                }
            }
        } catch (IOException e) {
            throw new IORuntimeException(e);
        }
        if (clearTemp) {
            FileUtil.del(tempLibDir);
            FileUtil.del(tempWebDir);
        }
    }

    /**
     * 删除旧版本的临时资源目录 cosmic、webapp
     */
    public static void checkAndDeleteOldResDir(String localPath) {
        for (String name : new String[]{"cosmic", "webapp"}) {
            File dir = new File(localPath, name);
            if (dir.exists()) {
                FileUtil.del(dir);
            }
        }
    }

    static String getGradleProperty(String projectPath, String key) {
        if (StrUtil.isBlank(projectPath)) {
            return null;
        }
        String value = loadProperties(new File(projectPath, GRADLE_PROPERTIES)).getProperty(key);
        return StrUtil.isBlank(value) ? null : value.trim();
    }

    static Properties loadProperties(File file) {
        Properties ps = new Properties();
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                ps.load(reader);
            } catch (IOException e) {
                throw new IORuntimeException(e);
            }
        }
        return ps;
    }

    static void storeProperties(File file, Properties ps) {
        FileUtil.mkParentDirs(file);
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            ps.store(writer, null);
        } catch (IOException e) {
            throw new IORuntimeException(e);
        }
    }

    /**
     * 写入（或更新）属性文件中的多个键，值为 null 的键不写入，其他键保留
     */
    static void updateProperties(File file, Map<String, String> values) {
        Properties ps = loadProperties(file);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getValue() != null) {
                ps.setProperty(entry.getKey(), entry.getValue());
            }
        }
        storeProperties(file, ps);
    }

    private static void moveLibDirs(File dir, File libRoot) throws IOException {
        for (File item : listFiles(dir)) {
            if (!item.isDirectory()) {
                continue;
            }
            String name = item.getName().toLowerCase();
            if (LIB_DIR_NAMES.contains(name)) {
                moveJars(item, new File(libRoot, name));
            } else {
                moveLibDirs(item, libRoot);
            }
        }
    }

    private static void moveJars(File srcDir, File targetDir) throws IOException {
        for (File item : listFiles(srcDir)) {
            if (item.isDirectory()) {
                moveJars(item, targetDir);
            } else if (item.getName().toLowerCase().endsWith(".jar")) {
                FileUtil.mkdir(targetDir);
                Files.move(item.toPath(), new File(targetDir, item.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void moveMerge(File src, File target) throws IOException {
        if (src.isDirectory() && target.isDirectory()) {
            for (File item : listFiles(src)) {
                moveMerge(item, new File(target, item.getName()));
            }
            FileUtil.del(src);
        } else {
            if (target.exists()) {
                FileUtil.del(target);
            }
            Files.move(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static File[] listFiles(File dir) {
        File[] files = dir.listFiles();
        return files == null ? new File[0] : files;
    }
}
