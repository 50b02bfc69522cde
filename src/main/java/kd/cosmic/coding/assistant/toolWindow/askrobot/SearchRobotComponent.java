/*
 * Scrollable log of robot answers, with the newest at the top. Each setResult call splits the
 * answer into lines and breaks embedded http and https URLs out as clickable links. It then
 * prepends a bold question header and those lines to a vertical panel. The panel is capped at
 * max_line children, and the oldest ones are dropped from the bottom, where an ellipsis then shows.
 */
package kd.cosmic.coding.assistant.toolWindow.askrobot;

import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.components.BrowserLink;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

/**
 * 机器人问答区域
 */
public class SearchRobotComponent extends JBScrollPane {
    /**
     * The cap counts every child of root: headers, text lines, links and spacer labels alike.
     */
    private final int max_line = 100;
    private JPanel root = new JBPanel(new VerticalFlowLayout(10, 10));

    public SearchRobotComponent() {
        setViewportView(root);
    }

    public void setResult(String key, String content) {
        // Root is detached while it is rebuilt. The finally block always reattaches it and scrolls
        // to the top so the newest answer is visible, even if processing throws.
        setViewportView(null);
        try {
            var segs = content.split("\n");
            List<String> list = new ArrayList<>(segs.length);
            for (var seg : segs) {
                seg = seg.trim();
                if (seg.indexOf("https://") > 0 || seg.indexOf("http://") > 0) {
                    seg = seg.replace("https://", "\nhttps://")
                            .replace("http://", "\nhttp://");
                    list.addAll(Arrays.asList(seg.split("\n")));
                } else {
                    list.add(seg);
                }
            }
            var cps = new ArrayList<Component>(list.size() + 2);
            // This is checked before anything is added, so only the second and later answers get a
            // trailing blank spacer that separates them from the older answer below.
            var first = root.getComponentCount() == 0;

            cps.add(new JBLabel("<html><b>? " + key + "</b></html>"));
            for (var seg : list) {
                seg = seg.trim();
                if (!(seg.startsWith("https://") || seg.startsWith("http://"))) {
                    cps.add(new JBLabel(seg));
                } else {
                    cps.add(new BrowserLink(seg, seg));
                }
            }
            if (!first) {
                cps.add(new JBLabel(" "));
            }

            // Inserting in reverse order at index 0 places the whole block at the top while
            // keeping its original order.
            for (var n = cps.size() - 1; n >= 0; n--) {
                root.add(cps.get(n), 0);
            }

            var count = root.getComponentCount();
            if (count > max_line) {
                // Children are removed from the end. E.g. with 103 children, indices 102, 101 and
                // 100 go, which leaves exactly 100.
                while (count-- > max_line) {
                    root.remove(count);
                }
                root.add(new JBLabel("..."));
            }
        } finally {
            setViewportView(root);
            getViewport().setViewPosition(new Point(0, 0));
        }
    }
}
