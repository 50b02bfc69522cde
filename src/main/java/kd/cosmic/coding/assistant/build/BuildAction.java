/*
 * Packages the open project into jars described by a cosmic.build.xml file in the project's base
 * directory. The action is enabled only while that file exists. When run, it loads the file
 * through the PSI layer and passes the XML document to JarConfig.build. The returned summary, or
 * any exception message, is shown in a dialog titled with the project name.
 */
package kd.cosmic.coding.assistant.build;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class BuildAction extends AnAction {
    /**
     * If the file exists but PSI does not resolve it as an XmlFile, no dialog appears at all.
     * Validation and jar-writing IOExceptions end in the error dialog with their message.
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        String title = "工程打包-" + project.getName();
        try {
            String path = project.getBasePath() + "/cosmic.build.xml";
            File file = new File(path);
            if (file.exists()) {
                VirtualFile vf = LocalFileSystem.getInstance().findFileByIoFile(file);
                PsiFile xmlFile = PsiManager.getInstance(project).findFile(vf);
                if (xmlFile instanceof XmlFile) {
                    XmlDocument doc = ((XmlFile) xmlFile).getDocument();
                    String ret = JarConfig.build(doc, project.getBasePath(), project);
                    Messages.showInfoMessage(project, ret, title);
                }
            }
            else {
                Messages.showErrorDialog("缺少打包配置文件: cosmic.build.xml", title);
            }
        }
        catch (Exception ex) {
            Messages.showErrorDialog("打包错误: " + ex.getMessage(), title);
        }
    }

    /**
     * The file check runs again on every update, so the action follows the config file as it is
     * created or deleted. Any exception while building the path disables the action.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
        Presentation presentation = e.getPresentation();
        try {
            presentation.setEnabled(new File(e.getProject().getBasePath() + "/cosmic.build.xml").exists());
        }
        catch (Exception ee) {
            presentation.setEnabled(false);
        }
    }
}
