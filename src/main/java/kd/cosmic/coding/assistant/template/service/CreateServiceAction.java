/*
 * Shows a small centered popup that asks for a name and, on apply, generates a Java file from the
 * service template in the chosen directory. doCreate builds the popup and shows it. The apply
 * action hands the name to CreateJavaFileFromTemplate. A failure shows its message inside the
 * popup, and success records a statistic and then closes the popup.
 */
package kd.cosmic.coding.assistant.template.service;

import com.intellij.ide.ui.newItemPopup.NewItemPopupUtil;
import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.psi.PsiDirectory;

import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.template.AbstractCreateFileAction;
import kd.cosmic.coding.assistant.template.CreateJavaFileFromTemplate;

import org.jetbrains.annotations.NotNull;

public class CreateServiceAction extends AbstractCreateFileAction {
    @Override
    protected void doCreate(Project project, PsiDirectory directory) {
        var popup = createLightWeightPopup(project, directory);
        popup.showCenteredInCurrentWindow(project);
    }

    @NotNull
    private JBPopup createLightWeightPopup(Project project, PsiDirectory directory) {
        var contentPanel = new NewItemSimplePopupPanel();
        var nameField = contentPanel.getTextField();

        var popup = NewItemPopupUtil.createNewItemPopup("新建 微服务", contentPanel, nameField);
        contentPanel.setApplyAction(event -> {
            var name = nameField.getText();
            // An empty name does nothing and leaves the popup open. The text is not trimmed, so a
            // name made only of spaces passes this check.
            if (!name.isEmpty()) {
                var tpl = new CreateJavaFileFromTemplate(project, directory);
                tpl.create(name, "/template/service/CreateService.java.template",
                        error -> {
                            // The popup stays open with the message shown in the panel, so the
                            // user can correct the name and apply again.
                            contentPanel.setError(error);
                        },
                        b -> {
                            // The creation is counted before the popup closes, and closeOk reuses
                            // the triggering apply event.
                            RuntimeStat.onCreateService();
                            popup.closeOk(event);
                        },
                        null);
            }
        });
        return popup;
    }
}
