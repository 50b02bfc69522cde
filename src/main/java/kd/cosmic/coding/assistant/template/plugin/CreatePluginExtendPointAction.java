/*
 * Creates an extension-point plugin class from a fixed template through a lightweight popup that
 * asks for a name. doCreate builds the popup and centres it in the current window. The popup's
 * apply action reads the typed name and passes it to the template helper. The helper's callbacks
 * either show the error inside the popup or record the creation statistic and close the popup.
 */
package kd.cosmic.coding.assistant.template.plugin;

import com.intellij.ide.ui.newItemPopup.NewItemPopupUtil;
import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.psi.PsiDirectory;

import java.awt.event.InputEvent;

import javax.swing.JTextField;

import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.template.AbstractCreateFileAction;
import kd.cosmic.coding.assistant.template.CreateJavaFileFromTemplate;

import org.jetbrains.annotations.NotNull;

public class CreatePluginExtendPointAction extends AbstractCreateFileAction {

    @Override
    protected void doCreate(Project project, PsiDirectory directory) {
        JBPopup popup = createLightWeightPopup(project, directory);
        popup.showCenteredInCurrentWindow(project);
    }

    @NotNull
    private JBPopup createLightWeightPopup(Project project, PsiDirectory directory) {
        NewItemSimplePopupPanel contentPanel = new NewItemSimplePopupPanel();
        JTextField nameField = contentPanel.getTextField();
        JBPopup popup = NewItemPopupUtil.createNewItemPopup("新建 扩展点插件", contentPanel, nameField);
        contentPanel.setApplyAction((InputEvent event) -> {
            String name = nameField.getText();
            // An empty name does nothing and leaves the popup open, so only a non-empty name
            // reaches the template.
            if (!name.isEmpty()) {
                CreateJavaFileFromTemplate tpl = new CreateJavaFileFromTemplate(project, directory);
                // The placeholder map is null here, unlike in the inherit dialog, which passes the
                // chosen base class as variables.
                tpl.create(name,
                        "/template/plugin/CreateExtendPointPlugin.java.template",
                        error -> contentPanel.setError(error),
                        b -> { RuntimeStat.onCreatePlugin();popup.closeOk(event); },
                        null);
            }
        });
        return popup;
    }
}
