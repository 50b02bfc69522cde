/*
 * Menu action for creating a plugin that inherits a chosen base class; it only opens the selection
 * dialog, which creates the file.
 */
package kd.cosmic.coding.assistant.template.plugin;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;

import kd.cosmic.coding.assistant.template.AbstractCreateFileAction;

public class CreateInheritPluginAction extends AbstractCreateFileAction {

    @Override
    protected void doCreate(Project project, PsiDirectory directory) {
        new SelectParentPluginDialog(project, directory).showAndGet();
    }
}
