/*
 * Fills the plugin tool window with tabs. A community-article search tab and the robot tab are added
 * first unless EnvConfig.useLocalNetwork() is true, and an API documentation tab is always added. A selection
 * listener then moves focus into any selected tab whose component implements DefaultFocusable, so
 * switching tabs puts the cursor in that tab's main field.
 */
package kd.cosmic.coding.assistant.toolWindow;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;

import kd.cosmic.coding.assistant.global.EnvConfig;
import kd.cosmic.coding.assistant.toolWindow.askrobot.SearchRobotToolWindow;
import kd.cosmic.coding.assistant.toolWindow.developer.SearchDeveloperToolWindow;
import kd.cosmic.coding.assistant.toolWindow.sdkapi.SdkApiToolWindow;

import org.jetbrains.annotations.NotNull;

public class CosmicToolWindowFactory implements ToolWindowFactory {

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        // ContentFactory is obtained as an application service and is used to wrap each panel as a
        // tab content.
        var contentFactory = ApplicationManager.getApplication().getService(ContentFactory.class);
        // In local-network mode the article and robot tabs are skipped, which leaves the API tab as
        // the only content.
        if (!EnvConfig.useLocalNetwork()) {
            var win = new SearchDeveloperToolWindow();
            var content = contentFactory.createContent(win, "社区文章", false);
            // Marks the search text editor as the preferred focus target, so the tab hands
            // keyboard focus to it.
            content.setPreferredFocusableComponent(win.getPreferredFocusableComponent());
            toolWindow.getContentManager().addContent(content);

            var robot = new SearchRobotToolWindow();
            var robotContent = contentFactory.createContent(robot, "问答机器人", false);
            robotContent.setPreferredFocusableComponent(robot.getPreferredFocusableComponent());
            toolWindow.getContentManager().addContent(robotContent);
        }
        var w = new SdkApiToolWindow();
        var content = contentFactory.createContent(w, "API文档", false);
        toolWindow.getContentManager().addContent(content);

        toolWindow.getContentManager().addContentManagerListener(new ContentManagerListener() {
            @Override
            public void selectionChanged(@NotNull ContentManagerEvent event) {
                var content = event.getContent();
                // The event's content can be null, and a null component fails the instanceof check
                // below and is ignored.
                var component = content != null ? content.getComponent() : null;
                if (component instanceof DefaultFocusable) {
                    ((DefaultFocusable) component).defaultFocus();
                }
            }
        });
    }
}
