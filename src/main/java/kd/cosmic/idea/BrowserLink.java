/*
 * A text link that opens its fixed URL in a browser when clicked.
 */
package kd.cosmic.idea;

import com.intellij.ide.BrowserUtil;
import com.intellij.ui.components.ActionLink;

import java.awt.event.ActionEvent;

public class BrowserLink extends ActionLink {
    private static final long serialVersionUID = -5189708595968206515L;
    private String url;

    public BrowserLink(String text, String url) {
        super(text);
        this.url = url;
    }

    @Override
    protected void fireActionPerformed(ActionEvent event) {
        BrowserUtil.browse(url);
    }
}
