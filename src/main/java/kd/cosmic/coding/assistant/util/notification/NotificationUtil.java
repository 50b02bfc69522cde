package kd.cosmic.coding.assistant.util.notification;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nullable;

public class NotificationUtil {

    private static final String GROUP_ID = "kingdee.cosmic.notification.group.name";

    /**
     * 显示通知消息
     * @param project
     * @param title
     * @param content
     * @param type type of the message: information (blue), warning (yellow) and error (red)
     */
    public static void showNotification(@Nullable Project project, String title, String content, NotificationType type) {
        createNotification(title, content, type).notify(project);
    }


    /**
     *
     * @param content will be displayed next to the icon
     * @param type type of the message: information (blue), warning (yellow) and error (red)
     * @return Notification
     */
    private static Notification createNotification(String title, String content, NotificationType type) {
        return NotificationGroupManager.getInstance()
                .getNotificationGroup(GROUP_ID)
                .createNotification(title, content, type);
    }


}
