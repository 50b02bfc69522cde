/*
 * Shows the current user's nickname, login time and expiry time in a modal dialog, with a logout
 * button. showDialog builds the dialog, blocks until it closes and then disposes it. With no
 * stored login, the center panel holds only a not-logged-in label. Logging out clears the store,
 * which notifies the listeners, and then closes the dialog.
 */
package kd.cosmic.coding.assistant.login;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.FormBuilder;

import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import kd.cosmic.coding.assistant.util.devportal.LoginUserInfo;

import org.jetbrains.annotations.Nullable;

public class UserInfoDialog extends DialogWrapper {
    public static void showDialog() {
        UserInfoDialog dlg = new UserInfoDialog();
        dlg.showAndGet();
        dlg.disposeIfNeeded();
    }

    
    /**
     * Field initialisers run after super(false) returns but before init(), so the button already
     * exists when createCenterPanel attaches its listener.
     */
    private JButton btnLogout = new JButton("注销");
    protected UserInfoDialog() {
        super(false);
        setTitle("当前用户");
        init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        LoginUserInfo user = LoginUserStore.loadLoginUserInfo();
        
        if (user == null) {
            return new JBLabel("未登录");
        }
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        JPanel  bar = new JBPanel();
        bar.add(btnLogout);
        // login_time is a string of epoch milliseconds parsed to long, while expire_time is passed
        // to Date directly; both are shown as yyyy-MM-dd HH:mm:ss.
        JPanel content = FormBuilder.createFormBuilder()
                .addComponent(new JBLabel("帐号: " + user.nickname), 10)
                .addComponent(new JBLabel("登录时间: " + sdf.format(new Date(Long.parseLong(user.login_time)))), 10)
                .addComponent(new JBLabel("过期时间: " + sdf.format(new Date(user.expire_time))), 10)
                .addComponent(bar, 10).getPanel();
        
        btnLogout.addActionListener(e-> logout());
        content.setPreferredSize(new Dimension(320, 180));
        return content;
    }

    @Nullable
    @Override
    protected JComponent createSouthPanel() {
        // Returning null removes the default OK/Cancel button row, so the dialog closes only
        // through its window control or the logout button.
        return null;
    }

    private void logout() {
        LoginUserStore.clearLoginUserInfo();
        // Closing with the OK code happens after the store is cleared, so listeners have already
        // received onLogout by the time showAndGet returns.
        close(OK_EXIT_CODE, true);
    }
}
