/* Stand-in for the IntelliJ platform's ToolWindow: its tabs. */
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;

/**
 * A class in this stub; the platform declares an interface.
 */
public class ToolWindow {
    private final String id;
    private final ContentManager contentManager = new ContentManager();

    public ToolWindow(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public ContentManager getContentManager() {
        return contentManager;
    }
}
