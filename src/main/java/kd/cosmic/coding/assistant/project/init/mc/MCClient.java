/*
 * Brings a project's local server environment up to date from a remote server, either from an
 * update.json descriptor that lists individual zip items or from an update.md5 descriptor covering
 * two whole archives. The public entry runs the work in a cancellable modal task, picks the JSON
 * route when update.json can be opened and otherwise uses the MD5 route, then reports the result
 * through the callback. Both routes first rename the current descriptor to a .last backup,
 * download the new one, and compare the two to decide what to fetch. Downloaded archives are
 * unzipped, non-jar files are pruned, and jars are gathered into the bos, biz, trd and cus library
 * directories. hasUpdate runs the same comparison against a temporary directory without touching
 * local files.
 */
package kd.cosmic.coding.assistant.project.init.mc;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ArrayUtil;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.impl.NonBlockingReadActionImpl;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.intellij.util.io.HttpRequests;
import com.intellij.util.io.RequestBuilder;
import com.kingdee.kddt.project.CosmicHomeUtil;
import com.kingdee.kddt.util.CosmicResUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.util.ExceptionUtil;
import kd.cosmic.coding.assistant.util.FileUtils;
import kd.cosmic.coding.assistant.util.callback.Callback;
import kd.cosmic.coding.assistant.util.callback.CallbackWithMessage;
import kd.cosmic.coding.assistant.util.notification.NotificationUtil;
import kd.cosmic.coding.assistant.util.thread.SwingThread;
import kd.cosmic.coding.assistant.util.zip.Unzipper;

import org.jetbrains.annotations.NotNull;

public class MCClient {

    /**
     * Directory names, compared in lower case, that moveJarFileToRootDir treats as library roots
     * and flattens jars into.
     */
    private static Set<String> cosmicLibDirSet = new LinkedHashSet<>();

    static {
        cosmicLibDirSet.add("bos");
        cosmicLibDirSet.add("biz");
        cosmicLibDirSet.add("trd");
        cosmicLibDirSet.add("cus");
    }

    /**
     * Captures the text between a zip start tag and end tag in a descriptor, lazily so each tag
     * pair is one match; for example a body of " Foo " later becomes "foo.zip".
     */
    private static final Pattern zipPattern = Pattern.compile("\\<zip\\>(.+?)\\<\\/zip\\>");

    public static void downloadAndUnzipBackground(String mcServerURL,
                                                  Project project, Callback<Boolean> cb, boolean silenceError) {

        // When the check returns false, nothing is scheduled and the callback is never invoked.
        if (!CosmicResUtils.downloadCheck(project.getBasePath(), mcServerURL)) return;

        String title = "正在更新" + project.getName() + "环境";

        // Task.Modal with the cancellable flag set to true, so the user can cancel and the
        // progress indicator then throws ProcessCanceledException from checkCanceled.
        ProgressManager.getInstance().run(new Task.Modal(project, title, true) {
            public void run(@NotNull ProgressIndicator pi) {
                try {
                    pi.setIndeterminate(false);
                    // On failure the callback has already been told false by the inner method
                    // before the exception reaches this catch.
                    downloadAndUnzip(mcServerURL, project, pi, cb);
                } catch (Exception e) {
                    String msg;
                    if (e instanceof ProcessCanceledException) {
                        msg = "更新操作已取消";
                    } else {
                        // Only for real failures are the descriptors restored, so the next check
                        // compares the new server descriptor against the last good one instead of
                        // a half-applied one.
                        msg = ExceptionUtil.getException(e, project);

                        String localPath = CosmicUtil.getLocalServerPath(project.getBasePath());

                        String currentMd5Path = localPath + File.separator + "update.md5";
                        String backupMd5Path = localPath + File.separator + "update.md5.last";

                        String currentJsonPath = localPath + File.separator + "update.json";
                        String backupJsonPath = localPath + File.separator + "update.json.last";

                        // The current MD5 file is deleted even without a backup; the JSON file is
                        // only replaced, since rename with override true overwrites it.
                        FileUtil.del(currentMd5Path);
                        if (FileUtil.exist(backupMd5Path)) {
                            FileUtil.rename(new File(backupMd5Path), currentMd5Path, true);
                        }

                        if (FileUtil.exist(backupJsonPath)) {
                            FileUtil.rename(new File(backupJsonPath), currentJsonPath, true);
                        }
                    }

                    // Shown for both cancellation and failure, with the message chosen above.
                    NotificationUtil.showNotification(project, "更新" + project.getName() + "环境失败", msg, NotificationType.ERROR);
                }
            }
        });
    }

    private static boolean equalsJsonFile(File f1, File f2) throws IOException {

        // A missing file on either side counts as different, so a project with no local
        // update.json reports an update.
        if (!(f1.exists() && f2.exists())) return false;

        String s1 = FileUtils.readString(f1);
        String s2 = FileUtils.readString(f2);

        return s1.equals(s2);
    }

    /**
     * 检测是否存在更新
     */
    public static boolean hasUpdate(Project project) throws IOException {

        // A null or blank server URL means nothing to compare, so no update is reported.
        String mcServerURL = CosmicUtil.getMCServerURL(project);

        if (mcServerURL == null || mcServerURL.trim().length() == 0) {
            return false;
        }

        mcServerURL = normalizeURL(mcServerURL);

        String localPath = CosmicUtil.getLocalServerPath(project.getBasePath());
        // 新的描述文件下载到临时目录, 不覆盖本地的
        File output = Files.createTempDirectory("cosmic-update").toFile();

        // 使用 json 方式更新
        final Url jsonUrl = Urls.newFromEncoded(mcServerURL + "/update.json");

        // The JSON check is tried first; any IOException, such as a failed download, switches to
        // the MD5 check.
        try {
            // 下载新的json文件
            downloadAndUnzip(jsonUrl.toString(), output, null, false, true, project);

            // 比较新旧两个文件
            return !equalsJsonFile(new File(localPath + "/update.json"),
                    new File(output, "update.json"));

        } catch (IOException e) {
            // 使用 MD5的方式
            final Url md5Url = Urls.newFromEncoded(mcServerURL + "/update.md5");
            // If this download also fails, the IOException propagates to the caller after the
            // temporary directory is deleted.
            downloadAndUnzip(md5Url.toString(), output, null, false, true, project);

            final UpdateMD5 newEnv = new UpdateMD5(output + "/update.md5");
            final UpdateMD5 lastEnv = new UpdateMD5(localPath + "/update.md5");

            // Exact string comparison here, unlike the case-insensitive comparison used in
            // downloadAndUnzipByMD5.
            boolean updateLib = !newEnv.getCosmicMD5().equals(lastEnv.getCosmicMD5());

            boolean updateWebapp = !newEnv.getWebappMD5().equals(lastEnv.getWebappMD5());

            return updateLib || updateWebapp;
        } finally {
            FileUtil.del(output);
        }
    }

    /**
     * Probes availability by opening a stream to update.json and closing it at once; any
     * exception, including a malformed URL or HTTP error, selects the MD5 route.
     */
    private static boolean isUpdateWithJson(String mcServerURL) {

        // 使用 json 方式更新
        final Url jsonUrl = Urls.newFromEncoded(mcServerURL + "/update.json");

        // 检测数据可用性
        try (InputStream is = new URL(jsonUrl.toExternalForm()).openStream()) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Dispatches to one update route, records success, and reports the outcome to the callback
     * before rethrowing any failure to the modal task.
     */
    private static void downloadAndUnzip(String mcServerURL,
                                         Project project, final ProgressIndicator pi, Callback<Boolean> cb) throws Exception {

        try {
            if (isUpdateWithJson(mcServerURL)) {
                downloadAndUnzipByJson(mcServerURL, project, pi, cb);
            } else {
                downloadAndUnzipByMD5(mcServerURL, project, pi, cb);
            }

            RuntimeStat.onUpdateCosmicEnvSuccess();

            if (cb != null) {
                cb.callback(true);
            }

        } catch (Exception e) {
            if (cb != null) {
                // Callbacks that accept a message get the cancellation text or the formatted
                // exception text; plain callbacks get only false.
                if (cb instanceof CallbackWithMessage) {
                    String msg;
                    if (e instanceof ProcessCanceledException) {
                        msg = "更新操作已取消";
                    } else {
                        msg = ExceptionUtil.getException(e, project);
                    }
                    CallbackWithMessage<Boolean> cbMsg = (CallbackWithMessage<Boolean>) cb;
                    cbMsg.callback(false, msg);
                } else {
                    cb.callback(false);
                }
            }
            // Rethrown so the caller can restore backups and show the error notification.
            throw e;
        }
    }

    private static void downloadAndUnzipByJson(String mcServerURL,
                                               Project project, final ProgressIndicator pi, Callback<Boolean> cb) throws Exception {

        pi.setIndeterminate(false);

        final String localPath = CosmicUtil.getLocalServerPath(project.getBasePath());
        final File outputRootDir = new File(localPath);

        mcServerURL = normalizeURL(mcServerURL);

        final Url jsonUrl = Urls.newFromEncoded(mcServerURL + "/update.json");

        String urlPrefix = mcServerURL.toLowerCase();

        int p = urlPrefix.substring(8).indexOf('/');
        if (p != -1) urlPrefix = urlPrefix.substring(0, p + 8);

        String currentConfigPath = localPath + "/update.json";
        String backupConfigPath = localPath + "/update.json.last";

        pi.setText("检查并备份旧的MD5...");
        // Renaming the current file away is also what forces a fresh download below, because the
        // six-argument downloadAndUnzip skips a file that already exists unless overriding is
        // enabled.
        if (FileUtil.exist(currentConfigPath)) {
            // 保留上一次的配置文件
            FileUtil.del(backupConfigPath);
            FileUtil.rename(new File(currentConfigPath), backupConfigPath, true);
        }

        pi.setText("下载与校验MD5...");
        pi.setFraction(0.1);

        // 下载更新描述文件
        downloadAndUnzip(jsonUrl.toString(), outputRootDir, pi, false, true, project);

        // The freshly downloaded descriptor now sits at the current path and the previous one at
        // the .last path.
        final UpdateJson newEnv = new UpdateJson(currentConfigPath);
        final UpdateJson lastEnv = new UpdateJson(backupConfigPath);

        lastEnv.saveOnUpdated(newEnv);

        pi.setFraction(0.2);

        // 下载webapp
        Map<String, UpdateJson.ZipItem> newWebZipItemMap = newEnv.getWebZipItemMap();
        // total counts every web item while cur advances only for items that need updating, so the
        // text can show fewer steps than the total.
        int total = newWebZipItemMap.size();
        int cur = 0;

        for (Map.Entry<String, UpdateJson.ZipItem> item : newWebZipItemMap.entrySet()) {
            UpdateJson.ZipItem newItem = item.getValue();
            if (lastEnv.shouldUpdateZipItem(newItem)) {

                cur++;

                String url = urlPrefix + newItem.path;

                pi.setText("更新webapp(" + cur + "/" + total + "): " + newItem.name + "...");
                File webOutDir = new File(newItem.getDownloadOutPath(localPath));
                // Each output path built from server data must resolve inside the local server
                // directory before anything is written there.
                ensureInsideDir(outputRootDir, webOutDir);
                downloadAndUnzip(url, webOutDir, pi, true, false, project);
            }
        }

        pi.setFraction(0.3);

        // 读取需要下载的包信息
        final String[][] libs = new String[][]{
                newEnv.getBizLibs(),
                newEnv.getBosLibs(),
                newEnv.getTrdLibs(),
                newEnv.getCusLibs()
        };

        final String[] xmlPaths = new String[]{
                newEnv.getJarPathRoot() + "/biz",
                newEnv.getJarPathRoot() + "/bos",
                newEnv.getJarPathRoot() + "/trd",
                newEnv.getJarPathRoot() + "/cus"
        };

        final Map<String, UpdateJson.ZipItem>[] maps = new Map[]{
                newEnv.getBizZipItemMap(),
                newEnv.getBosZipItemMap(),
                newEnv.getTrdZipItemMap(),
                newEnv.getCusZipItemMap()
        };

        int i = 0;
        List<UpdateJson.ZipItem> includeZips = new ArrayList<>();

        // total is the count of all lib entries across the four groups, used only for the progress
        // text.
        total = 0;
        for (String[] lib : libs) {
            total += lib.length;
        }

        cur = 0;

        for (String[] lib : libs) {
            Map<String, UpdateJson.ZipItem> map = maps[i];
            String jarPathRoot = xmlPaths[i++];

            for (String xml : lib) {
                cur++;
                // A plain entry names one zip directly; its map key is the entry plus ".zip", and
                // a key not in the map adds null, which is dropped later.
                if (!xml.endsWith(".xml")) {
                    includeZips.add(map.get(xml + ".zip"));
                } else {
                    // 读取并解析 xml描述文件，获取引用的jar包名称
                    final Path downloadFilePath = Path.of(outputRootDir + "/" + xml);
                    ensureInsideDir(outputRootDir, downloadFilePath.toFile());

                    String url = urlPrefix + jarPathRoot + "/" + xml;
                    pi.setText("获取app lib配置(" + cur + "/" + total + "): " + xml + "...");
                    // The XML descriptor is fetched into the root directory with the short
                    // timeout, read for its zip names, and deleted in the finally block even if
                    // reading fails.
                    downloadAndUnzip(url, outputRootDir, pi, false, true, project);
                    try {
                        String s = FileUtils.readString(downloadFilePath.toFile());
                        Matcher matcher = zipPattern.matcher(s);
                        // Each find starts where the previous match ended, so every tag pair in
                        // the file is collected in order.
                        for (int start = 0; matcher.find(start); start = matcher.end()) {
                            String zipName = matcher.group(1).trim().toLowerCase() + ".zip";
                            includeZips.add(map.get(zipName));
                        }
                    } finally {
                        downloadFilePath.toFile().delete();
                    }
                }
            }
        }

        // 本地定制配置没有被存放在update.json文件中，那么默认为全部
        if (ArrayUtil.isEmpty(newEnv.getCusLibs())) {
            // With no cus entries in the descriptor, every cus zip item is taken.
            includeZips.addAll(newEnv.getCusZipItemMap().values());
        }

        List<UpdateJson.ZipItem> updateZipItems = new ArrayList<>(includeZips.size());
        for (UpdateJson.ZipItem zipItem : includeZips) {
            // Nulls from unknown zip names are skipped, and an item is kept only when the previous
            // descriptor says it must be updated.
            if (zipItem != null && lastEnv.shouldUpdateZipItem(zipItem)) {
                updateZipItems.add(zipItem);
            }
        }

        total = updateZipItems.size();
        cur = 0;

        pi.setFraction(0.4);

        // Spreads half the bar over the items, dividing by one more than the count so it never
        // reaches zero items; with 4 items dt is 0.1 and the bar moves from 0.4 to 0.8.
        double dt = 0.5 / (updateZipItems.size() + 1);

        boolean clearZipFiles = CosmicUtil.isClearDownloadZipFiles(project);

        String libPath = null;
        if (updateZipItems.size() > 0) {
            // The parent of the first item's output directory is used as the library root that
            // jars are collected under after all downloads.
            libPath = new File(updateZipItems.get(0).getDownloadOutPath(localPath)).getParentFile().getAbsolutePath();

            for (UpdateJson.ZipItem zipItem : updateZipItems) {
                cur++;

                pi.setFraction(pi.getFraction() + dt);

                String url = urlPrefix + zipItem.path;
                pi.setText("更新jar包(" + cur + "/" + total + "): " + zipItem.name + "...");
                File file = new File(zipItem.getDownloadOutPath(localPath));
                ensureInsideDir(outputRootDir, file);
                downloadAndUnzip(url, file, pi, true, false, project);
                // Leaves only jars, and also zips when clearing is turned off in the project
                // settings, in the item's directory tree.
                clearNonJarFile(file.getCanonicalPath(), clearZipFiles);
            }

            // Passing the same path as source and root makes each bos, biz, trd or cus directory
            // receive the jars found anywhere beneath it.
            moveJarFileToRootDir(libPath, libPath);
        }

        pi.setFraction(0.8);

        // Runs even when no jar was updated, after which the backup descriptor is no longer needed
        // and is deleted.
        CosmicHomeUtil.checkAndDeleteOldResDir(localPath);

        pi.setFraction(0.9);

        FileUtil.del(backupConfigPath);

        pi.setText("更新完毕");

        pi.setFraction(1.0);
    }

    private static void downloadAndUnzipByMD5(String mcServerURL,
                                              Project project, final ProgressIndicator pi, Callback<Boolean> cb) throws Exception {

        final String localPath = CosmicUtil.getLocalServerPath(project.getBasePath());
        final File outputRootDir = new File(localPath);

        mcServerURL = normalizeURL(mcServerURL);

        final Url md5Url = Urls.newFromEncoded(mcServerURL + "/update.md5");

        Url cosmicUrl = null;
        Url webappUrl = null;

        // The archive file names depend on whether the server URL contains this path fragment;
        // both names are appended to the normalized URL.
        if (mcServerURL.contains("studio/environment/download")) {
            cosmicUrl = Urls.newFromEncoded(mcServerURL + "/apppackage-cosmic.zip");
            webappUrl = Urls.newFromEncoded(mcServerURL + "/static-file-service.zip");
        } else {
            cosmicUrl = Urls.newFromEncoded(mcServerURL + "/cosmic.zip");
            webappUrl = Urls.newFromEncoded(mcServerURL + "/webapp.zip");
        }

        String currentConfigPath = localPath + "/update.md5";
        String backupConfigPath = localPath + "/update.md5.last";

        pi.setText("检查并备份旧的MD5...");
        if (FileUtil.exist(currentConfigPath)) {
            // 保留上一次的配置文件
            FileUtil.del(backupConfigPath);
            FileUtil.rename(new File(currentConfigPath), backupConfigPath, true);
        }

        pi.setText("下载与校验MD5...");
        pi.setFraction(0.1);

        // 下载MD5描述文件
        downloadAndUnzip(md5Url.toString(), outputRootDir, pi, false, true, project);

        boolean updateLib = true;
        boolean updateWebapp = true;

        final UpdateMD5 newEnv = new UpdateMD5(currentConfigPath);
        final UpdateMD5 lastEnv = new UpdateMD5(backupConfigPath);

        // Case-insensitive comparison, so the same checksum in different letter case does not
        // trigger a download.
        updateLib = !newEnv.getCosmicMD5().equalsIgnoreCase(lastEnv.getCosmicMD5());
        updateWebapp = !newEnv.getWebappMD5().equalsIgnoreCase(lastEnv.getWebappMD5());

        if (updateLib) {

            pi.setText("下载苍穹appstore: " + cosmicUrl + "...");
            pi.setFraction(0.1);

            String tempCosmicLibPath = localPath + "/cosmic";
            // The whole library archive is downloaded and unzipped under the local "cosmic"
            // directory, then its nested zips are expanded.
            downloadAndUnzip(cosmicUrl.toString(), new File(tempCosmicLibPath), pi, true, false, project);

            pi.setText("解压lib包中的zip到临时目录: " + tempCosmicLibPath + "...");
            pi.setFraction(0.4);

            // 自动解压lib库的所有zip文件
            unzipLibsRecursive(tempCosmicLibPath, pi, true, project);

            // 判断是否需要保留原始zip文件（为了加速更新）
            boolean clearZipFiles = CosmicUtil.isClearDownloadZipFiles(project);

            // 清理无用文件
            clearNonJarFile(tempCosmicLibPath, clearZipFiles);

            // 移动所有jar文件到对应的库目录中
            moveJarFileToRootDir(tempCosmicLibPath, tempCosmicLibPath);

            // Gives a cancellation a chance to stop the update between the library and webapp
            // steps.
            pi.checkCanceled();
        }

        if (updateWebapp) {
            pi.setText("下载webapp.zip: " + webappUrl + "...");
            pi.setFraction(0.5);

            String tempCosmicStaticPath = localPath + "/webapp";
            downloadAndUnzip(webappUrl.toString(), new File(tempCosmicStaticPath), pi, true, false, project);
        }

        pi.setText("清理临时资源文件，更新资源目录结构...");

        pi.setFraction(0.9);
        // Runs after either, both or neither download, followed by deleting the backup descriptor.
        CosmicHomeUtil.checkAndUpdateCosmicHome(localPath, true);

        FileUtil.del(backupConfigPath);

        pi.setFraction(1.0);
    }

    /**
     * Downloads a URL into a directory, named after the text after the last slash, and unzips it
     * there when isZip is true; pi may be null only when isZip is false.
     */
    private static void downloadAndUnzip(String url, File path,
                                         ProgressIndicator pi, boolean isZip, boolean fastTimeout, Project project) throws IOException {

        if (isZip) {
            // When the project is set to use local zip files, archives are neither downloaded nor
            // unzipped.
            if (CosmicUtil.isUseLocalZipFiles(project)) {
                return;
            }
        }

        // Creates the target directory and any parents so saveToFile has a place to write.
        path.mkdirs();

        String name = url.substring(url.lastIndexOf('/') + 1);
        File distFile = new File(path, name);
        // Rejects names such as ".." that would resolve outside the target directory.
        ensureInsideDir(path, distFile);

        boolean overrideDownloadZipFiles = CosmicUtil.isOverrideDownloadZipFiles(project);

        // An existing file is reused unless overriding is enabled, in which case it is deleted and
        // downloaded again.
        if (!distFile.exists() || overrideDownloadZipFiles) {

            if (distFile.exists()) {
                distFile.delete();
            }

            RequestBuilder request = HttpRequests.request(url);

            if (fastTimeout) {
                // Sixty seconds for connect and for read, used for small descriptor files;
                // archives use the request's default timeouts.
                request.connectTimeout(60000).readTimeout(60000);
            }

            // Queued on the UI thread before the blocking download starts; nothing waits for it
            // here.
            SwingThread.invokeLater(NonBlockingReadActionImpl::waitForAsyncTaskCompletion);

            request.saveToFile(distFile, pi);

            if (pi != null) {
                // Lets a cancel requested during the download stop the update with
                // ProcessCanceledException.
                pi.checkCanceled();
            }
        }

        if (isZip) {
            pi.setText("解压zip到目录: " + path.getAbsolutePath());
            Unzipper.unzip(distFile.getCanonicalPath(),
                    path.getCanonicalPath(), pi, project);

            // The archive is deleted only after a successful unzip and only when the project
            // setting asks for it.
            if (CosmicUtil.isClearDownloadZipFiles(project)) {
                distFile.delete();
            }
        }
    }

    /**
     * Expands nested library zips: at the root every zip is unzipped, while in subdirectories only
     * zips named by the directory's XML descriptors are, or every zip when the directory has no
     * XML file.
     */
    private static void unzipLibsRecursive(String curLibPath, ProgressIndicator pi, boolean currentIsRoot, Project project) throws IOException {

        File root = new File(curLibPath);

        // The listing is taken once, so files or folders created by unzipping at this level are
        // not visited in this call.
        File[] files = root.listFiles();

        Set<String> unzipFileSet = new HashSet<>();

        // 如果不是根目录（根目录无需解析XML描述文件）
        if (!currentIsRoot) {

            boolean hasXML = false;

            for (File item : files) {
                pi.setText(item.getName());
                if (item.isFile() && item.getName().toLowerCase().endsWith(".xml")) {
                    if (!hasXML) hasXML = true;
                    try {
                        String s = FileUtils.readString(item);
                        Matcher matcher = zipPattern.matcher(s);
                        for (int start = 0; matcher.find(start); start = matcher.end()) {
                            unzipFileSet.add(matcher.group(1).trim().toLowerCase() + ".zip");
                        }
                    } catch (IOException e) {
                        // Wraps the failure with the descriptor's path so the error message shows
                        // which file could not be read.
                        throw new IOException("Read " + item.getCanonicalPath() + " error: " + e.getMessage(), e);
                    }
                }
            }

            if (!hasXML) {
                // 没有XML描述文件时，以目录中的zip文件为准
                for (File item : files) {
                    if (item.getName().toLowerCase().endsWith(".zip")) {
                        unzipFileSet.add(item.getName().toLowerCase());
                    }
                }
            }
        }

        // Subdirectories are processed depth-first as they are met, before the remaining files of
        // this directory.
        for (File item : files) {

            if (item.isDirectory()) {

                unzipLibsRecursive(item.getCanonicalPath(),
                        pi, false, project);

            } else {

                String name = item.getName().toLowerCase();

                if (name.endsWith(".zip")) {

                    // Names are compared in lower case, matching the lower-cased names collected
                    // from descriptors or from file names.
                    if (currentIsRoot || unzipFileSet.contains(name)) {
                        Unzipper.unzip(item.getCanonicalPath(),
                                curLibPath, pi, project);
                    }
                }
            }
        }
    }

    /**
     * Recursively deletes every file that does not end in .jar; zips survive only when
     * clearZipFiles is false. Directories themselves are kept.
     */
    private static void clearNonJarFile(String curLibPath, boolean clearZipFiles) throws IOException {
        File root = new File(curLibPath);
        for (File item : root.listFiles()) {
            if (item.isDirectory()) {
                clearNonJarFile(item.getCanonicalPath(), clearZipFiles);
            } else {
                if (!item.getName().toLowerCase().endsWith(".jar")) {
                    if (clearZipFiles || !item.getName().toLowerCase().endsWith(".zip")) {
                        item.delete();
                    }
                }
            }
        }
    }


    /**
     * Walks the tree until it meets a directory whose lower-cased name is one of the library
     * names, then moves every jar beneath it into rootPath plus that name; other directories are
     * searched with themselves as the new root.
     */
    private static void moveJarFileToRootDir(String curLibPath, String rootPath) throws IOException {

        File srcLibDir = new File(curLibPath);

        if (srcLibDir.isDirectory()) {

            for (File subLib : srcLibDir.listFiles()) {

                if (cosmicLibDirSet.contains(subLib.getName().toLowerCase())) {

                    moveJar(subLib, new File(rootPath + File.separator + subLib.getName()));

                } else {

                    moveJarFileToRootDir(subLib.getAbsolutePath(), subLib.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Moves jars from srcDir and all its subdirectories flat into targetDir, overwriting
     * same-named files, and deletes each subdirectory once its jars are moved, along with anything
     * else left in it.
     */
    private static void moveJar(File srcDir, File targetDir) {

        for (File subFile : srcDir.listFiles()) {

            if (subFile.isDirectory()) {
                moveJar(subFile, targetDir);
                FileUtil.del(subFile);
            } else {
                final String fileName = subFile.getName();
                if (fileName.endsWith(".jar")) {
                    FileUtil.move(subFile, targetDir, true);
                }
            }
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing, and Path.startsWith
     * compares whole path elements, so "/data/libx" is not treated as inside "/data/lib".
     */
    private static void ensureInsideDir(File baseDir, File file) throws IOException {
        Path base = baseDir.getCanonicalFile().toPath();
        Path target = file.getCanonicalFile().toPath();
        if (!target.startsWith(base)) {
            throw new IOException("Invalid file path: " + file.getPath());
        }
    }

    public static String normalizeURL(String url) {
        url = url.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

}
