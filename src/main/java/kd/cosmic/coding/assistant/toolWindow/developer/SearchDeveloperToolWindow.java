/*
 * Community-article search tab: a row of two external links, a search field and a
 * SearchDeveloperComponent that shows the results. Enter starts a search at page 1, and the
 * component's paging controls call back into search for other pages. Each search disables the
 * field and paging controls and runs SearchManager.searchAll on a daemon thread. It then queues,
 * on the Swing thread, showing the result and re-enabling the controls.
 */
package kd.cosmic.coding.assistant.toolWindow.developer;

import com.intellij.ui.SearchTextField;
import com.intellij.ui.components.BrowserLink;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBInsets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JPanel;

import kd.cosmic.coding.assistant.search.SearchManager;
import kd.cosmic.coding.assistant.search.SearchRequest;
import kd.cosmic.coding.assistant.toolWindow.DefaultFocusable;
import kd.cosmic.coding.assistant.util.api.ApiUtil;
import kd.cosmic.coding.assistant.util.component.ComponentUtil;
import kd.cosmic.coding.assistant.util.thread.SwingThread;
import kd.cosmic.coding.assistant.util.thread.ThreadUtil;

/**
 * 社区文章搜索，通过搜索接口查询并分页展示结果
 */
public class SearchDeveloperToolWindow extends JBPanel implements DefaultFocusable {

    private static final String link_developer = "https://developer.vendor.example/developer?productLineId=29";
    private static final String link_open = "https://dev.vendor.example/index/open";

    private SearchTextField txtSearch = new SearchTextField();
    /**
     * The lambda routes page navigation through the same search method that Enter uses.
     */
    private SearchDeveloperComponent searchDeveloperComponent = new SearchDeveloperComponent((key, pageNo) -> search(key, pageNo));

    public SearchDeveloperToolWindow() {
        initGUI();
    }

    /**
     * CosmicToolWindowFactory uses this as the tab's preferred focus target.
     */
    public JComponent getPreferredFocusableComponent() {
        return txtSearch.getTextEditor();
    }

    private void initGUI() {
        setLayout(new GridBagLayout());
        var c = new GridBagConstraints();

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridx = 0;
        c.gridy = 0;
        add(createLinkBar(), c.clone());

        c.gridy++;
        add(createSearchBar(), c.clone());

        c.gridy++;
        // Only the result row gets vertical weight, so the link and search bars keep their
        // preferred height.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = JBInsets.create(5, 5);
        add(searchDeveloperComponent, c.clone());
    }

    private JPanel createLinkBar() {
        var bar = new JBPanel(new GridBagLayout());
        var c = new GridBagConstraints();
        c.insets = JBInsets.create(5, 5);
        c.fill = GridBagConstraints.HORIZONTAL;

        c.gridx = 0;
        c.weightx = 1;
        // An empty filler with weightx 1 in column 0 absorbs the spare width and pushes the two
        // links to the right edge.
        bar.add(new JBPanel(), c.clone());

        c.weightx = 0;
        c.gridx++;
        bar.add(new BrowserLink("开发者社区", link_developer), c.clone());

        c.gridx++;
        var portalLink = new BrowserLink("开发者门户", link_open);
        bar.add(portalLink, c.clone());

        // Only the portal link gets its URL replaced by ApiUtil.getAuthedURL. The community link
        // keeps its fixed address.
        ComponentUtil.replaceURL(portalLink, () -> ApiUtil.getAuthedURL(link_open));
        return bar;
    }

    private JPanel createSearchBar() {
        var bar = new JBPanel(new GridBagLayout());
        var c = new GridBagConstraints();
        c.insets = JBInsets.create(5, 5);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 1;
        bar.add(txtSearch, c.clone());
        txtSearch.getTextEditor().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    search(txtSearch.getTextEditor().getText().trim(), 1);
                }
            }
        });
        return bar;
    }

    /**
     * Set while a search is being dispatched, so an overlapping call during that window is
     * dropped.
     */
    private AtomicBoolean searching = new AtomicBoolean();

    private void search(String key, int pageNo) {
        // Keys shorter than two characters are ignored, and this applies to page requests as well
        // as Enter.
        if (key.length() > 1) {
            if (searching.compareAndSet(false, true)) {
                try {
                    var req = new SearchRequest();
                    req.pageNo = pageNo;
                    req.key = key;
                    // Controls are disabled on the calling thread before the worker starts, so new
                    // input is blocked from the moment the request is made.
                    setEnableOnSearch(false);
                    // searchAll runs on a daemon thread so the Swing thread stays responsive while
                    // results are fetched.
                    ThreadUtil.runDaemon(() -> {
                        try {
                            var ret = SearchManager.searchAll(req);
                            SwingThread.invokeLater(() -> searchDeveloperComponent.setResult(key, ret));
                        } finally {
                            // Re-enabling is queued in finally, so the controls come back even if
                            // searchAll throws, in which case no result is shown.
                            SwingThread.invokeLater(() -> setEnableOnSearch(true));
                        }
                    });
                } finally {
                    searching.set(false);
                }
            }
        }
    }

    /**
     * Toggles the search field and, through the component's overridden setEnabled, the current
     * page's paging controls.
     */
    private void setEnableOnSearch(boolean b) {
        txtSearch.setEnabled(b);
        searchDeveloperComponent.setEnabled(b);
    }

    @Override
    public void defaultFocus() {
        txtSearch.requestFocus();
    }
}
