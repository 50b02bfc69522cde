/* Stand-in for the IntelliJ platform's NotificationGroupManager: the groups plugin.xml registers. */
package com.intellij.notification;

import org.w3c.dom.Element;

import standin.host.PluginXml;

public class NotificationGroupManager {
    private static final NotificationGroupManager instance = new NotificationGroupManager();

    public static NotificationGroupManager getInstance() {
        return instance;
    }

    public NotificationGroup getNotificationGroup(String groupId) {
        for (Element e : PluginXml.extensions("notificationGroup")) {
            if (groupId.equals(e.getAttribute("id"))) {
                // Builds a new group object on each call, where the platform returns the one group
                // it registered.
                return new NotificationGroup(groupId);
            }
        }
        return null;
    }
}
