/*
 * Reacts to IDE project open and close events. When a project that CosmicUtil accepts opens, it
 * starts the shared report upload and SDK doc server and schedules history cleanup on exit. If
 * that project's runtime environment is not initialized yet, it downloads and unpacks the
 * environment in the background from the MC server URL in the project config. Closing decrements a
 * counter and stops the upload and the server only when the counter reaches zero.
 */
package kd.cosmic.coding.assistant.project.listener;

import cn.hutool.log.StaticLog;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.ui.Messages;
import com.kingdee.kddt.project.CosmicHomeUtil;

import java.io.IOException;

import kd.cosmic.coding.assistant.documentation.sdkdoc.localhost.SdkDocServer;
import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.project.init.mc.MCClient;
import kd.cosmic.coding.assistant.stat.ReportManager;
import kd.cosmic.coding.assistant.store.ClearHistoryStoreVersionFile;

import org.jetbrains.annotations.NotNull;

public class ProjectOpenCloseListener implements ProjectManagerListener {

    /**
     * Counts every open project, not only accepted ones, so the shared services keep running until
     * the last open project of any kind closes; e.g. opening A and B and then closing A leaves 1,
     * and nothing stops.
     */
    private int openedCount = 0;

    @Override
    public void projectOpened(@NotNull Project project) {
        // Incremented before the project check so that it stays balanced with the unconditional
        // decrement in projectClosed.
        openedCount++;
        if (!CosmicUtil.isCosmicProject(project))
            return;
        // 启动数据上传列表
        ReportManager.start();

        // 开启服务
        SdkDocServer.startServer();

        // 清除数据
        ClearHistoryStoreVersionFile.clearOnExit();

        // 每次检查执行环境是否初始化
        String projectPath = project.getBasePath();
        // 执行环境已初始化时无需下载
        if (CosmicHomeUtil.isCosmicHomeInited(projectPath))
            return;

        // 从MC服务器下载并解压执行环境
        try {
            String mcUrl = CosmicUtil.getMCServerURL(project);
            // A null, empty or whitespace-only URL ends the method with an info dialog, and no
            // download is attempted.
            if (mcUrl == null || mcUrl.trim().length() == 0) {
                Messages.showInfoMessage("项目配置文件cosmic.properties中没有设置MCServerURL。", "更新环境失败");
                return;
            }
            MCClient.downloadAndUnzipBackground(mcUrl, project, null, false);
        } catch (IOException e) {
            // A failure to read the URL is logged and shown, and the project still opens without
            // an environment.
            StaticLog.error(e);
            Messages.showInfoMessage(e.getLocalizedMessage(), "更新环境失败");
        }
    }

    @Override
    public void projectClosing(@NotNull Project project) {
    }

    @Override
    public void projectClosed(@NotNull Project project) {
        openedCount--;
        if (openedCount == 0) {
            // 停止数据上传列表
            ReportManager.stop();
            // 暂停服务
            SdkDocServer.stopServer();
        }

    }
}
