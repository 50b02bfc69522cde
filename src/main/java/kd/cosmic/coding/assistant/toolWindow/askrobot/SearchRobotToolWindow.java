/*
 * Tool-window panel with a search field above a SearchRobotComponent. Pressing Enter with at least
 * two non-blank characters queries SearchManager.searchRobot. The answer is then appended to the
 * component through SwingThread.invokeLater. It implements DefaultFocusable, so selecting its tab
 * focuses the field.
 */
package kd.cosmic.coding.assistant.toolWindow.askrobot;

import com.intellij.ui.SearchTextField;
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
import kd.cosmic.coding.assistant.toolWindow.DefaultFocusable;
import kd.cosmic.coding.assistant.util.thread.SwingThread;
import kd.cosmic.coding.assistant.util.thread.ThreadUtil;

/**
 * 与问答机器人交互的工具窗口
 */
public class SearchRobotToolWindow extends JBPanel implements DefaultFocusable {

    private SearchTextField txtSearch = new SearchTextField();
    private SearchRobotComponent searchRobotComponent = new SearchRobotComponent();

    public SearchRobotToolWindow() {
        initGUI();
    }

    /**
     * Returns the inner text editor rather than the SearchTextField wrapper, so focus requests
     * land on the editable control.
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
        // Row 0 stretches only horizontally. The answer row added next gets all the vertical
        // weight and fills the remaining height. The constraints are cloned because the same
        // object is mutated for each row.
        add(createSearchBar(), c.clone());

        c.gridy++;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = JBInsets.create(5, 5);
        add(searchRobotComponent, c.clone());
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
        // The listener sits on the inner editor, and every Enter release starts a search for the
        // trimmed text.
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
     * Set while a query runs so a second request during it is ignored. It is cleared in finally
     * even when searchRobot throws.
     */
    private AtomicBoolean searching = new AtomicBoolean();

    private void search(String key, int pageNo) {
        // Keys of zero or one character after trimming are ignored.
        if (key.length() > 1) {
            if (searching.compareAndSet(false, true)) {
                // The query runs on a daemon thread so the Swing thread stays responsive.
                // Displaying the answer is queued through invokeLater.
                ThreadUtil.runDaemon(() -> {
                    try {
                        var ret = SearchManager.searchRobot(key);
                        SwingThread.invokeLater(() -> searchRobotComponent.setResult(key, ret));
                    } finally {
                        searching.set(false);
                    }
                });
            }
        }
    }

    @Override
    public void defaultFocus() {
        txtSearch.requestFocus();
    }
}
