/* Stand-in for the IntelliJ platform's ContentManager: the tabs of a tool window and the selected one. */
package com.intellij.ui.content;

import java.util.ArrayList;
import java.util.List;

public class ContentManager {
    private final List<Content> contents = new ArrayList<>();
    private final List<ContentManagerListener> listeners = new ArrayList<>();
    private Content selected;

    /**
     * Tells no listener of the new tab; IntelliJ fires contentAdded.
     */
    public void addContent(Content content) {
        contents.add(content);
        if (selected == null) {
            selected = content;
        }
    }

    public Content[] getContents() {
        return contents.toArray(new Content[0]);
    }

    public void addContentManagerListener(ContentManagerListener listener) {
        listeners.add(listener);
    }

    public void setSelectedContent(Content content) {
        selected = content;
        for (ContentManagerListener l : listeners) {
            l.selectionChanged(new ContentManagerEvent(this, content));
        }
    }
}
