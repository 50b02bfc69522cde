/*
 * Tool-window panel holding one search field. Pressing Enter passes the trimmed text to search,
 * which records a statistic and opens the SDK documentation search URL for that text in the
 * browser.
 */
package kd.cosmic.coding.assistant.toolWindow.sdkapi;

import com.intellij.ide.BrowserUtil;
import com.intellij.ui.SearchTextField;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBInsets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import kd.cosmic.coding.assistant.documentation.sdkdoc.SdkDocApi;
import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.toolWindow.DefaultFocusable;

/**
 * SDK API文档搜索, 在浏览器中打开搜索结果
 */
public class SdkApiToolWindow extends JBPanel implements DefaultFocusable {

    private SearchTextField txtSearch = new SearchTextField();

    public SdkApiToolWindow() {
        setLayout(new GridBagLayout());
        var c = new GridBagConstraints();
        c.insets = JBInsets.create(5, 5);
        c.fill = GridBagConstraints.HORIZONTAL;
        // With both weights set to 1, the field stretches across the width. Because it is anchored
        // north, it stays at the top while the empty space below takes up the rest.
        c.anchor = GridBagConstraints.NORTH;
        c.weightx = 1;
        c.weighty = 1;
        add(txtSearch, c);
        txtSearch.getTextEditor().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Only the release of Enter triggers a search; other keys just edit the text.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    search(txtSearch.getTextEditor().getText().trim());
                }
            }
        });
    }

    private void search(String key) {
        // Queries of zero or one character after trimming are ignored.
        if (key.length() > 1) {
            RuntimeStat.onSearchSdkApi(key);
            BrowserUtil.browse(SdkDocApi.getSearchURL(key));
        }
    }

    @Override
    public void defaultFocus() {
        txtSearch.requestFocus();
    }
}
