/*
 * Base action for creating a file in the directory selected in a project view. update enables the
 * action only when both a project and an IDE view are present. actionPerformed resolves the target
 * directory and hands it to the subclass's doCreate.
 */
package kd.cosmic.coding.assistant.template;

import com.intellij.ide.IdeView;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;

import org.jetbrains.annotations.NotNull;

/**
 * 在项目视图中选中的目录下新建文件
 */
public abstract class AbstractCreateFileAction extends AnAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        IdeView view = e.getData(LangDataKeys.IDE_VIEW);
        if (project == null || view == null) {
            return;
        }
        // If no directory is obtained, doCreate is not called.
        PsiDirectory directory = view.getOrChooseDirectory();
        if (directory != null) {
            doCreate(project, directory);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setEnabled(e.getProject() != null && e.getData(LangDataKeys.IDE_VIEW) != null);
    }

    protected abstract void doCreate(Project project, PsiDirectory directory);
}
