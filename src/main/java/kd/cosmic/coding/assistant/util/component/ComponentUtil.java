/*
 * Rebinds a BrowserLink so that a click opens whatever URL the supplier returns at click time,
 * after removing every listener already attached.
 */
package kd.cosmic.coding.assistant.util.component;

import com.intellij.ui.components.BrowserLink;

import java.awt.event.ActionListener;
import java.net.URI;
import java.util.function.Supplier;

import kd.cosmic.coding.assistant.util.thread.SwingThread;

public class ComponentUtil {
    public static void replaceURL(BrowserLink link, Supplier<String> url) {
        for (ActionListener l : link.getActionListeners()) {
            link.removeActionListener(l);
        }
        link.addActionListener(e -> SwingThread.browse(URI.create(url.get())));
    }
}
