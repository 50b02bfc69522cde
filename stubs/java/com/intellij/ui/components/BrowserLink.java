/* Stand-in for the IntelliJ platform's BrowserLink: a link that opens its URL in the browser. */
package com.intellij.ui.components;

import com.intellij.ide.BrowserUtil;

public class BrowserLink extends ActionLink {
    public BrowserLink(String text, String url) {
        super(text);
        addActionListener(e -> BrowserUtil.browse(url));
    }
}
