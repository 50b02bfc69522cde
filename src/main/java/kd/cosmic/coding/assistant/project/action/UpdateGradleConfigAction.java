/*
 * Placeholder action for a one-click tool that optimises Cosmic Gradle project templates and
 * configuration. Invoking it only shows a notice that the feature is not yet available.
 */
package kd.cosmic.coding.assistant.project.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.ui.Messages;
import com.kingdee.kddt.common.Icons;

import org.jetbrains.annotations.NotNull;

public class UpdateGradleConfigAction extends AnAction {
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Messages.showMessageDialog("一键优化苍穹Gradle工程模板与配置功能暂未上线，" +
                        "欢迎给我们反馈对该功能的期望。",
                "一键优化苍穹",
                Icons.KINGDEE);

    }


    @Override
    public void update(@NotNull AnActionEvent e) {
        Presentation presentation = e.getPresentation();

        // The action is disabled in every context, so actionPerformed can only run if it is
        // invoked directly.
        presentation.setEnabled(false);
    }

}
