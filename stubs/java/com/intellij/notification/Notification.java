/* Stand-in for the IntelliJ platform's Notification: shown as a printed line the run can read back. */
package com.intellij.notification;

import com.intellij.openapi.project.Project;

import standin.host.HostLog;

public class Notification {
    private final String groupId;
    private final String title;
    private final String content;
    private final NotificationType type;

    Notification(String groupId, String title, String content, NotificationType type) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public void notify(Project project) {
        HostLog.record("Notification", type + " " + title + ": " + content + " (" + groupId + ")");
    }
}
