/*
 * Opens the project's local context URL from CosmicUtil in the browser through SwingThread. update
 * enables the action only while the current project is recognised as a Cosmic project.
 */
package kd.cosmic.coding.assistant.project.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;

import java.net.URI;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.util.thread.SwingThread;

import org.jetbrains.annotations.NotNull;

public class BrowseLocalhostAction extends AnAction {

    @Override
    public void actionPerformed(AnActionEvent e) {
        SwingThread.browse(URI.create(CosmicUtil.getLocalContextURL(e.getProject())));
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Presentation presentation = e.getPresentation();
        presentation.setEnabled(CosmicUtil.isCosmicProject(e.getProject()));
    }

}
