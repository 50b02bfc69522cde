/*
 * Creates a project from a zip template bundled as a classpath resource, then fills in
 * placeholders. init unzips first; replaceFileVar then builds a variable map (server IP, a
 * generated app name and the values from getParams4Server), rewrites the application and launcher
 * files, and opens the readme and application files in the editor. getParams4Server downloads
 * update.md5 from the server into a temp file and reads it through UpdateMD5, keeping defaults if
 * any step fails.
 */
package kd.cosmic.coding.assistant.project.init.template;

import cn.hutool.log.StaticLog;

import com.google.common.io.Files;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.project.init.ProjectInitializer;
import kd.cosmic.coding.assistant.project.init.mc.MCClient;
import kd.cosmic.coding.assistant.project.init.mc.UpdateMD5;
import kd.cosmic.coding.assistant.util.http.HttpUtil;
import kd.cosmic.coding.assistant.util.id.ShortUUID;
import kd.cosmic.coding.assistant.util.string.ReplaceUtil;

import org.apache.commons.io.FileUtils;

public class ProjectTemplate {
    /**
     * The order matters: replaceFileVar does nothing unless the unzipped application file already
     * exists.
     */
    public static void init(Module module, String mcServerURL) throws IOException {
        unzipTemplate(module);
        replaceFileVar(module.getProject(),mcServerURL);
    }

    protected static void replaceFileVar(Project project, String mcServerURL) throws IOException {

        String projectBasePath = project.getBasePath();
        String applicationPath = projectBasePath  + Const.PROJECT_TEMPLATE_APPLICATION_FILE_PATH;
        File file = new File(applicationPath);
        // When the application file is absent, no placeholders are replaced and no files are
        // opened.
        if (file.exists() && file.isFile()) {

            List<String> lines = Files.readLines(file, StandardCharsets.UTF_8);
            Map<String, String> varMap = new HashMap<>();
            String ip = CosmicUtil.getIP(mcServerURL);
            varMap.put(Const.PROJECT_TEMPLATE_VAR_SERVER_IP, ip);
            // The name combines the OS user name with a generated short id, for example
            // "cosmic-dev-" followed by the id.
            varMap.put(Const.PROJECT_TEMPLATE_VAR_APP_NAME, "cosmic-" + System.getProperty("user.name") + "-" + ShortUUID.gen());
            Map<String, String> initParams = getParams4Server(project, mcServerURL);
            // Added after the fixed entries, so server-derived values win on any shared key.
            varMap.putAll(initParams);
            String content = ReplaceUtil.replaceVar(lines, varMap);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(content.getBytes(StandardCharsets.UTF_8));
            }

            // The launcher is read without an existence check; if it is missing, the read throws
            // and the editor files are not opened.
            File launcher = new File(projectBasePath + Const.PROJECT_TEMPLATE_LAUNCHER_FILE_PATH);
            List<String> launcherLines = Files.readLines(launcher, StandardCharsets.UTF_8);
            String launcherStr = ReplaceUtil.replaceVar(launcherLines, varMap);
            try (FileOutputStream fos = new FileOutputStream(launcher)) {
                fos.write(launcherStr.getBytes(StandardCharsets.UTF_8));
            }

            String readme = projectBasePath + Const.PROJECT_TEMPLATE_README_FILE_PATH;
            CosmicUtil.openFileInEditor(project, readme);
            CosmicUtil.openFileInEditor(project, applicationPath);
        }
    }

    /**
     * Returns placeholder values for the web path, cluster, tenant, MC URL and two deploy flags,
     * using the server's update.md5 when it can be read.
     */
    protected static Map<String,String> getParams4Server(Project project, String mcServerURL) {
        Map<String, String> params = new HashMap<>();
        String projectBasePath = project.getBasePath();
        String serverRoot = CosmicUtil.getLocalServerPath(projectBasePath).replace('\\','/');
        boolean cosmicMicro = false;
        Integer mcPort = 8090;
        UpdateMD5 md5 = null;
        // A fixed file name in the system temp directory, so every call reuses the same path.
        File md5File = new File(System.getProperty("java.io.tmpdir") + File.separator + "update.md5");
        try
        {
            String md5Url = MCClient.normalizeURL(mcServerURL) + "/update.md5";
            String md5Info = HttpUtil.get(md5Url,60000);
            FileUtils.writeStringToFile(md5File,md5Info, StandardCharsets.UTF_8);
            md5 = new UpdateMD5(md5File.getPath());
            // Only a value of "true" (case-insensitive) enables micro mode; a missing key parses
            // as false.
            cosmicMicro = Boolean.parseBoolean(md5.getValue("cosmicMicro"));
            if(cosmicMicro){
                // A non-numeric mcPort throws into the catch below, leaving cosmicMicro true but
                // the port at 8090.
                mcPort = Integer.valueOf(md5.getValue("mcPort","8090"));
            }
        }
        catch (Exception ex){
            // defaults below are used when update.md5 can't be fetched or read
        }
        finally {
            // The temp file is removed whether the fetch succeeded or failed.
            md5File.delete();
        }
        // In micro mode the URL has no "/mc" suffix; otherwise, with the default port, it ends in
        // ":8090/mc".
        String mcUrl = String.format("http://\" + ip + \":%s%s",mcPort,cosmicMicro?"":"/mc");
        params.put(Const.PROJECT_TEMPLATE_VAR_WEB_PATH, serverRoot + "/static-file-service");
        // md5 is null only when the download, write or parse failed before construction; the
        // defaults are then used.
        params.put(Const.PROJECT_TEMPLATE_VAR_CLUSTER_NUMBER, md5 != null? md5.getValue("clusterNumber",Const.DEFAULT_CLUSTER_NUMBER):Const.DEFAULT_CLUSTER_NUMBER);
        params.put(Const.PROJECT_TEMPLATE_VAR_TENANT_NUMBER, md5 != null? md5.getValue("tenantNumber","sample"):"sample");
        params.put(Const.PROJECT_TEMPLATE_VAR_MC_URL,mcUrl);
        // The two flags are always set as opposites.
        if(cosmicMicro){
            params.put("${lightweightdeploy}", "true");
            params.put("${redismodelcache.enablelua}","false");
        }
        else{
            params.put("${lightweightdeploy}", "false");
            params.put("${redismodelcache.enablelua}","true");
        }
        return params;
    }

    protected static void unzipTemplate(Module module) throws IOException {
        unzipTemplate(module.getProject().getBasePath(), Const.PROJECT_TEMPLATE_FILE);
    }

    /**
     * Drops the first path segment of each entry, so "tpl/src/a.txt" lands at base + "/src/a.txt";
     * entries with no slash are skipped. Backslashes are normalised first, so archives made on
     * Windows map the same way.
     */
    public static void unzipTemplate(String projectBasePath, String projectTemplateFilePath) throws IOException {
        StaticLog.debug("开始解压模板，项目目录为：" + projectBasePath);
        // One buffer is reused for every entry.
        byte[] buffer = new byte[1024];
        try (InputStream is = ProjectInitializer.class.getResourceAsStream(projectTemplateFilePath)) {
            try (ZipInputStream zis = new ZipInputStream(is)) {
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    String name = entry.getName().replace('\\', '/');
                    int p = name.indexOf('/');
                    if (p == -1)
                        continue;
                    name = name.substring(p + 1);
                    String entryPath = projectBasePath + "/" + name;
                    File file = new File(entryPath);
                    // The top folder entry "tpl/" reduces to "", which maps to the base directory
                    // itself.
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }

                    // Parents are created here because a zip need not contain directory entries
                    // before the files inside them.
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    try (FileOutputStream fos = new FileOutputStream(entryPath)) {
                        try (BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                            int len = -1;
                            // read returns -1 at the end of the current entry, not at the end of
                            // the archive, so the outer loop moves on to the next entry.
                            while ((len = zis.read(buffer)) != -1) {
                                bos.write(buffer, 0, len);
                            }
                        }
                    }
                }
            }
        }
    }
}
