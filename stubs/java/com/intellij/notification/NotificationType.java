/* Stand-in for the IntelliJ platform's NotificationType. */
package com.intellij.notification;

public enum NotificationType {
    INFORMATION, WARNING, ERROR
}
