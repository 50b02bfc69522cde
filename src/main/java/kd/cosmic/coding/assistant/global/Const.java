/*
 * Central constants for the plugin: its identity and display names, default project, cluster and
 * tenant names and paths, resource paths inside the bundled project template, the placeholder
 * tokens substituted into template files, IntelliJ user-data keys that carry wizard choices, and
 * the name of the per-project properties file. CosmicUtil reads several of these, notably
 * PLUGIN_ID, PROJECT_CONFIG_FILE and DEFAULT_MC_SERVER_TIP.
 */
package kd.cosmic.coding.assistant.global;

import com.intellij.openapi.util.Key;

/**
 * 常量
 */
public class Const {

    /**
     * 插件ID
     */
    public static final String PLUGIN_ID = "kingdee.cosmic.coding.assistant";

    /**
     * 应用名称
     */
    public static final String APPLICATION_NAME = "苍穹开发助手";

    /**
     * 产品名称
     */
    public static final String COSMIC_PRODUCT_NAME = "金蝶云·苍穹";

    /**
     * 默认MC资源下载服务地址
     */
    public static final String DEFAULT_MC_SERVER_URL = "http://127.0.0.1:8090/appstore/dev_env";
    /**
     * Besides serving as help text, this string is written by CosmicUtil.storeConfigFile as the
     * header comment of the project properties file each time it is saved.
     */
    public static final String DEFAULT_MC_SERVER_TIP = "该资源地址提供了苍穹环境所需的开发资源包，" +
            "用于下载或更新苍穹开发资源包到苍穹资源目录中。" +
            "该地址一般由苍穹MC服务或苍穹开发者工具对外开放，" +
            "具体资源包为：cosmic.zip、webapp.zip，共约2G。" +
            "地址格式为：http://苍穹MC服务IP:端口/appstore/dev_env" +
            "或http://苍穹开发者工具服务IP:268/studio/environment/download/{环境序号}。";

    public static final String DEFAULT_PROJECT_NAME = "cosmic";

    /**
     * Unlike the neighbouring constants, this and DEFAULT_TENANT_NUMBER are not final, so code
     * elsewhere may reassign them and later readers see the new value.
     */
    public static String DEFAULT_CLUSTER_NUMBER = "cosmic";

    public static String DEFAULT_TENANT_NUMBER = "cosmic-simple";

    /**
     * Resolved once at class load from the user.home system property; backslashes become forward
     * slashes so a Windows home path joins cleanly with the '/' separators appended here.
     */
    public static final String DEFAULT_PROJECT_PATH = System.getProperty("user.home").replace('\\', '/') + "/kingdee/" + DEFAULT_PROJECT_NAME;

    /**
     * 苍穹依赖lib名称
     */
    public static final String PROJECT_LIB_NAME = "cosmic-lib";

    /**
     * 项目模板文件
     */
    public static final String PROJECT_TEMPLATE_FILE = "/template/project.zip";

    /**
     * 项目模板README.MD文件路径
     */
    public static final String PROJECT_TEMPLATE_README_FILE_PATH = "/README.MD";

    /**
     * 项目模板Application文件路径
     */
    public static final String PROJECT_TEMPLATE_APPLICATION_FILE_PATH = "/src/main/java/kd/cosmic/Application.java";

    /**
     * 项目模板Launcher文件路径
     */
    public static final String PROJECT_TEMPLATE_LAUNCHER_FILE_PATH = "/src/main/java/kd/cosmic/server/Launcher.java";

    /**
     * 变量：服务器IP
     */
    public static final String PROJECT_TEMPLATE_VAR_SERVER_IP = "${serverIP}";

    /**
     * 变量：应用名称
     */
    public static final String PROJECT_TEMPLATE_VAR_APP_NAME = "${appName}";

    /**
     * 变量：Web站点路径
     */
    public static final String PROJECT_TEMPLATE_VAR_WEB_PATH = "${webPath}";

    /**
     * 变量：MC资源服务地址
     */
    public static final String PROJECT_TEMPLATE_VAR_MC_URL = "${mcUrl}";

    /**
     * 变量：集群序号
     */
    public static final String PROJECT_TEMPLATE_VAR_CLUSTER_NUMBER = "${clusterNumber}";

    /**
     * 变量：默认租户序号
     */
    public static final String PROJECT_TEMPLATE_VAR_TENANT_NUMBER = "${tenantNumber}";

    /**
     * MC资源服务地址
     */
    public static final Key<String> WIZARD_MC_SERVER_URL = Key.create(Const.class.getPackage().getName() + ".wizard.mcServerURL");

    /**
     * 创建GIT仓库
     */
    public static final Key<Boolean> WIZARD_CREATE_GIT_REPOSITORY = Key.create(Const.class.getPackage().getName() + ".wizard.createGitRepository");

    /**
     * 项目配置文件
     */
    public static final String PROJECT_CONFIG_FILE = "cosmic.properties";

}
