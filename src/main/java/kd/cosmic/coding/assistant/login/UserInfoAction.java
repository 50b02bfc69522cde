/*
 * IDE action whose whole job, on each invocation, is to open the current-user dialog through
 * UserInfoDialog.showDialog.
 */
package kd.cosmic.coding.assistant.login;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

/**
 * 显示当前登录用户
 */
public class UserInfoAction extends AnAction {
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        UserInfoDialog.showDialog();
    }
}
