/* Stand-in for the IntelliJ platform's BrowserUtil: the page the IDE would open is printed and kept. */
package com.intellij.ide;

import standin.host.HostLog;

public class BrowserUtil {
    public static void browse(String url) {
        HostLog.record("Browse", url);
    }
}
