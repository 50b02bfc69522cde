/*
 * Keeps plugin settings as key/value pairs in a store.properties file under the user's home
 * directory, in one subdirectory per plugin version. Every read loads the file afresh, and every
 * write loads it, changes it and rewrites the whole file, so nothing is cached in memory.
 * getConfig and setConfig are synchronized on the class, so these steps cannot interleave within
 * one JVM. A new plugin version points to a new, empty directory.
 */
package kd.cosmic.coding.assistant.store;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.global.CosmicUtil;

/**
 * 插件的本地存储: 用户目录下按插件版本分目录的属性文件
 */
public class StoreUtil {

    static File getRootDir() {
        return new File(System.getProperty("user.home"), ".kingdee/" + Const.PLUGIN_ID);
    }

    static File getVersionDir() {
        return new File(getRootDir(), CosmicUtil.getPluginVersion());
    }

    private static File getStoreFile() {
        return new File(getVersionDir(), "store.properties");
    }

    public static synchronized String getConfig(String key) {
        // A missing file yields an empty Properties, so an unknown key and a first run both give
        // null.
        return load().getProperty(key);
    }

    /**
     * 保存配置, 值为 null 时删除
     */
    public static synchronized void setConfig(String key, String value) {
        Properties ps = load();
        // Removing a key that is absent still rewrites the file, with the same content.
        if (value == null) {
            ps.remove(key);
        } else {
            ps.setProperty(key, value);
        }
        File file = getStoreFile();
        // The version directory may not exist yet on the first write.
        file.getParentFile().mkdirs();
        try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            ps.store(w, null);
        } catch (IOException e) {
            // I/O failures here and in load surface as an unchecked IllegalStateException, so
            // callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 记录项目的开发环境已初始化
     */
    public static void setProjectEnvInited(String projectPath) {
        // The key embeds the full project path, so each project gets its own entry. The value is
        // the current time in milliseconds.
        setConfig("project.envInited." + projectPath, String.valueOf(System.currentTimeMillis()));
    }

    private static Properties load() {
        Properties ps = new Properties();
        File file = getStoreFile();
        if (file.isFile()) {
            try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                ps.load(r);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return ps;
    }
}
