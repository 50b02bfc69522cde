/*
 * Static helpers around a project's cosmic.properties file and the URLs the plugin derives from a
 * server host. A project counts as one of these projects when that file exists under its base
 * path. loadConfigFile reads the file afresh on every call, and the typed getters fall back to a
 * fixed default when it cannot be read or the key is absent. storeConfigFile rewrites the file
 * whole, so updates follow a load, modify, store sequence as setMCServerURL does. The remaining
 * methods build address strings from a host and open files in the editor.
 */
package kd.cosmic.coding.assistant.global;

import cn.hutool.core.util.StrUtil;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.kingdee.kddt.project.CosmicHomeUtil;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kd.cosmic.coding.assistant.util.thread.SwingThread;

/**
 * 苍穹工具类
 */
public class CosmicUtil {

    /**
     * 获取插件版本号
     */
    public static String getPluginVersion() {
        // Looks up this plugin's descriptor by PLUGIN_ID in the IDE plugin registry and returns
        // its declared version.
        return PluginManagerCore.getPlugin(PluginId.getId(Const.PLUGIN_ID)).getVersion();
    }

    /**
     * 判断是否为苍穹工程
     */
    public static boolean isCosmicProject(Project project) {
        if (project == null) {
            return false;
        }
        File configFile = new File(project.getBasePath() + "/" + Const.PROJECT_CONFIG_FILE);
        return configFile.exists() && configFile.isFile();
    }

    /**
     * 判断是否为Gradle苍穹工程
     */
    public static boolean isGradleCosmicProject(Project project) {
        return CosmicHomeUtil.isGradleCosmicProject(project.getBasePath());
    }

    /**
     * 读取苍穹工程配置文件
     *
     * @param project 项目
     */
    public static Properties loadConfigFile(Project project) throws IOException {
        return loadConfigFile(project.getBasePath());
    }

    /**
     * 读取苍穹工程配置文件
     *
     * @param projectPath 项目路径
     */
    public static Properties loadConfigFile(String projectPath) throws IOException {
        String path = projectPath + "/" + Const.PROJECT_CONFIG_FILE;
        Properties ps = new Properties();
        // A missing file reaches the caller as FileNotFoundException, which is an IOException;
        // try-with-resources closes the stream even when load fails.
        try (InputStream is = new FileInputStream(path)) {
            ps.load(is);
        }
        return ps;
    }

    /**
     * 获取上下文地址
     *
     * @param project 项目
     */
    public static String getLocalContextURL(Project project) {
        String s = "http://localhost:8080/ierp";
        try {
            Properties properties = CosmicUtil.loadConfigFile(project);
            // The default is used both when the key is absent and, in the catch below, when the
            // file cannot be read.
            return properties.getProperty("domain.contextUrl", s);
        } catch (IOException e) {
            return s;
        }
    }

    /**
     * 设置MC资源服务地址
     *
     * @param project     项目
     * @param MCServerURL 资源服务地址
     */
    @Deprecated
    public static void setMCServerURL(Project project, String MCServerURL) throws IOException {
        Properties properties = CosmicUtil.loadConfigFile(project);
        properties.setProperty("MCServerURL", MCServerURL);
        CosmicUtil.storeConfigFile(project, properties);
    }

    /**
     * 获取MC资源服务地址
     *
     * @param project 项目
     */
    @Deprecated
    public static String getMCServerURL(Project project) throws IOException {
        return CosmicUtil.loadConfigFile(project).getProperty("MCServerURL");
    }

    /**
     * 是否清理下载的ZIP文件
     *
     * @param project 项目
     */
    public static boolean isClearDownloadZipFiles(Project project) {
        try {
            // Boolean.valueOf treats only a case-insensitive "true" as true, so a value such as
            // "yes" reads as false; an unreadable file gives the same default as a missing key.
            return Boolean.valueOf(CosmicUtil.loadConfigFile(project).getProperty("clearDownloadZipFiles", "true"));
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * 是否优先使用本地ZIP文件
     *
     * @param project 项目
     */
    public static boolean isUseLocalZipFiles(Project project) {
        try {
            return Boolean.valueOf(CosmicUtil.loadConfigFile(project).getProperty("useLocalZipFiles", "false"));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 是否覆盖下载的ZIP文件
     *
     * @param project 项目
     */
    public static boolean isOverrideDownloadZipFiles(Project project) {
        try {
            return Boolean.valueOf(CosmicUtil.loadConfigFile(project).getProperty("overrideDownloadZipFiles", "true"));
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * 是否显示详细错误
     *
     * @param project 项目
     */
    public static boolean isShowDetailError(Project project) {
        try {
            return Boolean.valueOf(CosmicUtil.loadConfigFile(project).getProperty("showDetailError", "false"));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 存储项目的配置文件
     *
     * @param project 项目
     * @param ps      配置属性
     */
    public static void storeConfigFile(Project project, Properties ps) throws IOException {
        String path = project.getBasePath() + "/" + Const.PROJECT_CONFIG_FILE;
        try (FileOutputStream fos = new FileOutputStream(path)) {
            // Properties.store rebuilds the whole file from the in-memory map, so comments in the
            // existing file are lost; the help text becomes the header comment, with non-Latin-1
            // characters written as backslash-u escapes.
            ps.store(fos, Const.DEFAULT_MC_SERVER_TIP);
        }
    }

    /**
     * 打开文件
     *
     * @param project 项目
     * @param path    文件路径
     */
    public static void openFileInEditor(Project project, String path) {
        File file = new File(path);
        // Nonexistent paths and directories are ignored without any feedback.
        if (!file.exists() || !file.isFile()) {
            return;
        }
        // The open is deferred through SwingThread rather than run on the calling thread, and any
        // failure inside it, including an unresolved file, is swallowed.
        SwingThread.invokeLaterOnWriteThread(() -> {
            try {
                VirtualFile vf = LocalFileSystem.getInstance().findFileByIoFile(file);
                // false tells the editor manager not to move focus to the opened editor.
                FileEditorManager.getInstance(project).openFile(vf, false);
            } catch (Exception e) {
                //ignore
            }
        });
    }

    /**
     * 从服务URL中获取服务器IP
     *
     * @param mcServerURL 服务URL
     */
    public static String getIP(String mcServerURL) {
        // Placeholder text returned when the input is null or has no scheme separator; it prompts
        // the user to enter the server IP.
        String ip = "请改为服务器IP地址";
        if (mcServerURL != null) {
            String address = mcServerURL.toLowerCase().replace('\\', '/');
            int p1 = address.indexOf("://");
            if (p1 != -1 && p1 < address.length() - 1) {
                // 去掉协议头
                address = address.substring(p1 + "://".length());
                int p2 = address.indexOf('/');
                ip = p2 != -1 ? address.substring(0, p2) : address;
                // 去掉端口
                int p3 = ip.indexOf(':');
                if (p3 != -1) {
                    ip = address.substring(0, p3);
                }
            }
        }
        return ip;
    }

    /**
     * 将颜色转为CSS色码
     *
     * @param color 颜色
     */
    public static String colorToCSS(Color color) {
        // Masking with 0x00ffffff drops the alpha byte and %06x zero-pads, so opaque blue (getRGB
        // 0xFF0000FF) becomes "#0000ff".
        return String.format("#%06x", color.getRGB() & 0x00ffffff);
    }

    /**
     * 生成租户的URL地址
     */
    public static String getTenantURLPattern(String ip) {
        return "http://" + ip + "/{tenantCode}";
    }

    /**
     * 生成租户的URL地址
     */
    public static String getTenantURL(String ip, String tenantNumber) {
        // A null, empty or whitespace-only tenant falls back to "ierp" as the path segment.
        if (tenantNumber == null || tenantNumber.trim().length() == 0) {
            tenantNumber = "ierp";
        }
        return "http://" + ip + "/" + tenantNumber;
    }

    /**
     * 获取本地服务地址
     *
     * @param projectPath 项目路径
     */
    public static String getLocalServerPath(String projectPath) {
        String cosmicHome = CosmicHomeUtil.getCosmicHome(projectPath);
        if (StrUtil.isBlank(cosmicHome)) {
            // Fallback when CosmicHomeUtil reports no home: a sibling directory named after the
            // project, so /work/demo becomes /work/demo-server.
            cosmicHome = projectPath + "-server";
        }
        return cosmicHome;
    }

    /**
     * 生成MC的URL地址
     */
    public static String getMCURL(String ip) {
        return "http://" + ip + ":8090/mc";
    }

    /**
     * 生成AppStore的URL地址
     */
    public static String getAppStore(String ip) {
        return "http://" + ip + ":8090/appstore";
    }

}
