/*
 * Static helpers that queue a Runnable on the Swing event thread or on the IntelliJ application's
 * write thread, run write actions, and open URIs.
 */
package kd.cosmic.coding.assistant.util.thread;

import com.intellij.openapi.application.ApplicationManager;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.SwingUtilities;

public class SwingThread {
    public static void invokeLater(final Runnable doRun) {
        SwingUtilities.invokeLater(doRun);
    }

    public static void invokeLaterOnWriteThread(final Runnable doRun) {
        ApplicationManager.getApplication().invokeLaterOnWriteThread(doRun);
    }

    public static void runWriteAction(final Runnable doRun) {
        ApplicationManager.getApplication().runWriteAction(doRun);
    }

    public static void browse(final URI uri) {
        // Browsing is queued on the Swing event thread, and any failure is swallowed, so callers
        // never see an error.
        invokeLater(() -> {
            try {
                Desktop.getDesktop().browse(uri);
            } catch (Exception e) {
                //ignore
            }
        });
    }
}
