/*
 * Dialog that asks for a Git user name and password and, on OK, publishes both as JVM system
 * properties for other code to read.
 */
package kd.cosmic.coding.assistant.project.dialog;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

/**
 * Git仓库认证: 输入用户名与密码
 */
public class GitUserPasswordDialog extends DialogWrapper {
    private final JBTextField txtUser = new JBTextField();
    private final JPasswordField txtPassword = new JPasswordField();

    public GitUserPasswordDialog() {
        super(true);
        setTitle("Git认证");
        init();
    }

    @Override
    protected JComponent createCenterPanel() {
        return FormBuilder.createFormBuilder()
                .addLabeledComponent(new JBLabel("用户名: "), txtUser, 1, false)
                .addLabeledComponent(new JBLabel("密码: "), txtPassword, 1, false)
                .getPanel();
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
        return txtUser;
    }

    @Override
    protected void doOKAction() {
        // Only the user name is trimmed. The password goes in exactly as typed, and both go into
        // the JVM-wide properties gitUserName and gitPassword.
        System.setProperty("gitUserName", txtUser.getText().trim());
        System.setProperty("gitPassword", new String(txtPassword.getPassword()));
        // The dialog closes only after the properties are set, so code that runs once the dialog
        // returns OK can already read them.
        super.doOKAction();
    }
}
