// Replacement for the vendor library's Gradle project initializer: writes the plain files of a new
// Gradle project (or a new module of an existing one) from the wizard's settings.
package com.kingdee.kddt.project;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.kingdee.kddt.common.TemplateType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class CosmicGradleProjectInitializer {

    public static void initEnvOnCreate(CosmicProjectConfig config) {
        String projectPath = normalize(config.getProjectPath());
        String modulePath = getModuleRelativePath(config);
        String include = "include '" + quote(modulePath.replace('/', ':')) + "'";

        File moduleDir = new File(projectPath, modulePath);
        if (moduleDir.exists() && FileUtil.isNotEmpty(moduleDir)) {
            throw new IllegalStateException("[" + moduleDir.getAbsolutePath() + "]路径下, 已存在苍穹子应用模块工程!");
        }
        FileUtil.mkdir(new File(moduleDir, "src/main/java"));
        FileUtil.writeString("apply plugin: 'java'\n\ndependencies {\n}\n", new File(moduleDir, "build.gradle"), StandardCharsets.UTF_8);

        File settings = new File(projectPath, "settings.gradle");
        if (config.isNewSubProject()) {
            String old = settings.isFile() ? FileUtil.readString(settings, StandardCharsets.UTF_8) : "";
            if (!old.contains(include)) {
                String prefix = old.isEmpty() || old.endsWith("\n") ? "" : "\n";
                FileUtil.appendString(prefix + include + "\n", settings, StandardCharsets.UTF_8);
            }
            return;
        }

        String name = StrUtil.isBlank(config.getProjectName()) ? new File(projectPath).getName() : config.getProjectName();
        FileUtil.writeString("rootProject.name = '" + quote(name) + "'\n\n" + include + "\n", settings, StandardCharsets.UTF_8);

        String libDir = normalize(getCosmicHomeOrDefault(config)) + "/mservice-cosmic/lib";
        String build = "allprojects {\n"
                + "    apply plugin: 'java'\n\n"
                + "    repositories {\n"
                + "    }\n\n"
                + "    dependencies {\n"
                + "        implementation fileTree(dir: '" + quote(libDir) + "', include: ['**/*.jar'])\n"
                + "    }\n"
                + "}\n";
        FileUtil.writeString(build, new File(projectPath, "build.gradle"), StandardCharsets.UTF_8);

        createGradleProperties(config);
        createCosmicConfigFile(config);
    }

    public static void createGradleProperties(CosmicProjectConfig config) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("cosmicHome", config.getCosmicHome());
        values.put("cosmicResUrl", config.getCosmicResUrl());
        values.put("mcUrl", config.getCosmicMcUrl());
        values.put("zkUrl", config.getZkUrl());
        values.put("devFlag", config.getDevFlag());
        values.put("projectFlag", config.getProjectFlag());
        values.put("cloudFlag", config.getCloudFlag());
        values.put("appFlag", config.getAppFlag());
        values.put("templateType", config.getTemplateType() == null ? null : config.getTemplateType().name());
        CosmicHomeUtil.updateProperties(new File(config.getProjectPath(), CosmicHomeUtil.GRADLE_PROPERTIES), values);
    }

    public static void createCosmicConfigFile(CosmicProjectConfig config) {
        File file = new File(config.getProjectPath(), CosmicHomeUtil.COSMIC_PROPERTIES);
        Map<String, String> values = new LinkedHashMap<>();
        values.put("MCServerURL", config.getCosmicResUrl());
        values.put("cosmicHome", config.getCosmicHome());
        if (CosmicHomeUtil.loadProperties(file).getProperty("domain.contextUrl") == null) {
            values.put("domain.contextUrl", "http://127.0.0.1:8080/ierp");
        }
        CosmicHomeUtil.updateProperties(file, values);
    }

    /**
     * 模块目录（相对工程根目录），与向导中的校验规则一致
     */
    private static String getModuleRelativePath(CosmicProjectConfig config) {
        TemplateType type = config.getTemplateType() == null ? TemplateType.app : config.getTemplateType();
        String dev = config.getDevFlag();
        String cloud = config.getCloudFlag();
        String app = StrUtil.isBlank(config.getAppFlag()) ? "app" : config.getAppFlag();
        if (StrUtil.isBlank(dev) || StrUtil.isBlank(cloud)) {
            throw new IllegalArgumentException("开发商标识与云标识不能为空!");
        }
        String project = config.getProjectFlag();
        if (config.isNewCosmicProject() && StrUtil.isNotBlank(project)) {
            switch (type) {
                case cloud:
                    return "code/" + cloud + "/" + dev + "-" + project + "-" + cloud;
                case multi:
                    return "code/" + cloud + "/" + app;
                default:
                    return "code/" + cloud + "/" + dev + "-" + project + "-" + cloud + "-" + app;
            }
        }
        switch (type) {
            case cloud:
                return dev + "-" + cloud;
            case multi:
                return cloud + "/" + app;
            default:
                return cloud + "/" + dev + "-" + cloud + "-" + app;
        }
    }

    private static String getCosmicHomeOrDefault(CosmicProjectConfig config) {
        return StrUtil.isBlank(config.getCosmicHome()) ? config.getProjectPath() + "-server" : config.getCosmicHome();
    }

    private static String quote(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    private static String normalize(String path) {
        return path.replace('\\', '/');
    }
}
