/*
 * Edits the MC server URL of a project. The text field is filled from the current project config
 * when the panel is built. Clicking the field offers URLs derived from locally found VM IPs in a
 * popup, and choosing one fills the field. OK writes the trimmed text to the project's config file
 * before the dialog closes. The overridden init lets super.init build the panel first and then
 * adds the tooltip and mouse listener to the same field.
 */
package kd.cosmic.coding.assistant.project.action;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.FormBuilder;
import com.kingdee.kddt.project.CosmicHomeUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.servermanager.action.VM;

import org.jetbrains.annotations.Nullable;

public class UpdateEnvDialog extends DialogWrapper {
    private final Project project;

    private JTextField urlComponent = new JTextField();

    public UpdateEnvDialog(Project project) {
        super(true); // may act as parent of other dialogs
        this.project = project;
        setTitle("更新环境-" + project.getName());
        init();
    }

    @Override
    protected void init() {
        // super.init calls createCenterPanel, which sets the field's text; the extra setup below
        // runs on the already-built field.
        super.init();
        urlComponent.setToolTipText(Const.DEFAULT_MC_SERVER_TIP);
        urlComponent.setColumns(40);
        urlComponent.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // If no VM IP is found, the click does nothing and no popup appears.
                List<String> ips = VM.findLocalVMIP();
                if (!ips.isEmpty()) {
                    for (int i = 0, n = ips.size(); i < n; i++) {
                        ips.set(i, "http://" + ips.get(i) + ":8090/appstore/dev_env");
                    }
                    ListPopup popup = JBPopupFactory.getInstance().createListPopup(new BaseListPopupStep("", ips) {
                        @Nullable
                        @Override
                        public PopupStep<?> onChosen(Object selectedValue, boolean finalChoice) {
                            // Returning FINAL_CHOICE closes the popup after the chosen URL is
                            // copied into the field.
                            urlComponent.setText((String) selectedValue);
                            return FINAL_CHOICE;
                        }
                    });
                    popup.showUnderneathOf(urlComponent);
                }
            }
        });
    }

    @Override
    protected JComponent createCenterPanel() {
        String url;
        try {
            // createCenterPanel cannot throw checked exceptions, so a failure reading the config
            // is rethrown unchecked.
            url = CosmicUtil.getMCServerURL(project);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        urlComponent.setText(url);

        return FormBuilder.createFormBuilder()
                .addLabeledComponent(new JBLabel("服务地址: "), urlComponent, 1, false)
                .addComponentFillVertically(new JBPanel(), 0)
                .getPanel();
    }

    @Override
    protected void doOKAction() {
        // The config file is written before super.doOKAction closes the dialog, so isOK callers
        // can read the new URL right away.
        CosmicHomeUtil.createCosmicConfigFile(project.getBasePath(), urlComponent.getText().trim());
        super.doOKAction();
    }
}
