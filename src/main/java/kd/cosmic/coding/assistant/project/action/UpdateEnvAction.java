/*
 * Lets the user edit the MC server URL of a Gradle Cosmic project and then downloads the matching
 * environment. The dialog saves the URL to the project's config file when OK is pressed. The
 * action then reads it back through CosmicUtil, updates the resource URL and starts a background
 * download and unzip. IOExceptions are shown in an error dialog.
 */
package kd.cosmic.coding.assistant.project.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.kingdee.kddt.project.CosmicHomeUtil;

import java.io.IOException;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.project.init.mc.MCClient;
import kd.cosmic.coding.assistant.util.ExceptionUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Update Server Env
 *
 */
public class UpdateEnvAction extends AnAction {

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();


        UpdateEnvDialog dlg = new UpdateEnvDialog(project);

        dlg.show();
        // Cancelling the dialog leaves the config untouched and starts no download.
        if (!dlg.isOK()) {
            return;
        }

        try {
            // The URL is read after the dialog's doOKAction has written it, so it reflects what
            // the user just entered. A blank value stops the action with a message.
            String mcServerURL = CosmicUtil.getMCServerURL(project);
            if (mcServerURL == null || mcServerURL.trim().length() == 0) {
                Messages.showInfoMessage("项目配置文件cosmic.properties中没有设置MCServerURL。", "更新环境失败");
                return;
            }
            CosmicHomeUtil.updateCosmicResUrl(project.getBasePath(), mcServerURL);
            // The download runs in the background, so actionPerformed returns before the
            // environment is ready.
            MCClient.downloadAndUnzipBackground(mcServerURL, project, null, false);
        } catch (IOException ex) {
            Messages.showErrorDialog(ExceptionUtil.getException(ex, project), "更新环境失败");
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Presentation presentation = e.getPresentation();

        Project project = e.getProject();
        // No open project means there is nothing to update, so the action is disabled.
        if (project == null) {
            presentation.setEnabled(false);
            return;
        }

        //只支持GradleCosmic项目生成升级环境命令，还不支持MavenCosmic项目
        presentation.setEnabled(CosmicUtil.isGradleCosmicProject(project));
    }


}
