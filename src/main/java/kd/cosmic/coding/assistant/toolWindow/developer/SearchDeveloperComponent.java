/*
 * Renders one page of community search results as a numbered list of links, each with an optional
 * snippet line, followed by a paging footer. setResult rebuilds the panel from scratch on every
 * call. The footer's previous and next buttons and its page field call back through GoPage, which
 * the owning tool window implements by running a new search. The footer controls are tracked so
 * setEnabled can lock them while a search is in flight.
 */
package kd.cosmic.coding.assistant.toolWindow.developer;

import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.components.BrowserLink;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextField;

import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import kd.cosmic.coding.assistant.search.SearchResult;
import kd.cosmic.coding.assistant.search.SearchSourceType;
import kd.cosmic.coding.assistant.util.api.ApiUtil;
import kd.cosmic.coding.assistant.util.component.ComponentUtil;

/**
 * 社区文章列表
 */
public class SearchDeveloperComponent extends JBScrollPane {
    private JPanel root = new JBPanel(new VerticalFlowLayout(10, 10));
    private final GoPage gp;
    /**
     * Holds only the current page's footer controls. It is cleared on every setResult, so enabling
     * and disabling never touch components that were removed.
     */
    private List<JComponent> enableComponentList = new ArrayList<>();

    public SearchDeveloperComponent(GoPage gp) {
        setViewportView(root);
        this.gp = gp;
    }

    /**
     * Swing does not cascade setEnabled to children, so the tracked paging controls are toggled
     * explicitly.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (var c : enableComponentList) {
            c.setEnabled(enabled);
        }
    }

    public void setResult(String key, SearchResult ret) {
        // Root is detached and emptied before rebuilding. The finally block reattaches it on every
        // path, including the early returns for an error or an empty result.
        setViewportView(null);
        enableComponentList.clear();
        root.removeAll();
        try {
            // An error message replaces the whole list, and no paging footer is shown.
            if (ret.errorMessage != null) {
                root.add(new JBLabel(ret.errorMessage));
                return;
            }
            int n = ret.items.size();
            if (n == 0) {
                root.add(new JLabel("未找到相关资料"));
                return;
            }
            // Numbering continues across pages. E.g. page 3 with pageSize 10 starts at 20, and
            // since the counter is incremented before use the items are numbered 21 to 30.
            int itemNo = (ret.pageNo - 1) * ret.pageSize;
            for (var i = 0; i < n; i++) {
                itemNo++;
                var item = ret.items.get(i);
                var jp = new JBPanel(new VerticalFlowLayout());

                // remarkHTML with a null tag strips the em highlight markers from the title before
                // it is placed in the HTML label.
                var link = new BrowserLink(
                        "<html>" + itemNo + ". " + remarkHTML(item.title, null) + "</html>",
                        item.url);
                if (item.sourceType == SearchSourceType.portal) {
                    // For portal items the link's URL is replaced through ComponentUtil.replaceURL
                    // with one supplied by ApiUtil.getAuthedURL instead of the raw item URL.
                    ComponentUtil.replaceURL(link, () -> ApiUtil.getAuthedURL(item.url));
                }
                jp.add(link);

                // The tooltip always starts with the bold source label, and the item's tip text is
                // appended only when it is non-empty.
                String tip = "<b>[" + item.sourceType.getLabel() + "]</b>";
                if (!(item.tip == null || item.tip.isEmpty())) {
                    tip += " " + item.tip;
                }

                // The snippet line and the panel tooltip appear only when there is content, while
                // the link gets the tooltip in every case.
                if (!(item.content == null || item.content.isEmpty())) {
                    jp.add(new JBLabel("<html>&nbsp;&nbsp;&nbsp;&nbsp;" + remarkHTML(item.content, null) + "</html>"));
                    jp.setToolTipText("<html>" + tip + "</html>");
                }
                link.setToolTipText("<html>" + tip + "</html>");

                root.add(jp);
            }
            var footer = new JBPanel(new FlowLayout(FlowLayout.LEADING));

            var btnPre = new JButton("上一页");
            btnPre.addActionListener((e) -> gp.go(key, ret.pageNo - 1));
            // Previous is disabled on page 1, and next is disabled on the last page, e.g. page 4
            // when totalPage is 4.
            btnPre.setEnabled(ret.pageNo > 1);
            footer.add(btnPre);

            var btnNext = new JButton("下一页");
            btnNext.addActionListener((e) -> gp.go(key, ret.pageNo + 1));
            btnNext.setEnabled(ret.pageNo < ret.totalPage);
            footer.add(btnNext);

            var txtPage = new JBTextField(3);
            txtPage.setHorizontalAlignment(JBTextField.CENTER);
            txtPage.setText(String.valueOf(ret.pageNo));
            txtPage.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        var no = txtPage.getText().trim();
                        var accept = false;
                        // Only digit strings in the range 1 to totalPage trigger navigation. Input
                        // such as "0", "abc" or a page past the last one resets the field to the
                        // current page.
                        if (no.matches("\\d+")) {
                            var pageNo = Integer.parseInt(no);
                            if (pageNo > 0 && pageNo <= ret.totalPage) {
                                gp.go(key, pageNo);
                                accept = true;
                            }
                        }
                        if (!accept) {
                            txtPage.setText(String.valueOf(ret.pageNo));
                        }
                    }
                }
            });
            // Only the paging controls are tracked, so the result links stay clickable while a
            // search runs; a page button that can't be used stays disabled.
            if (btnPre.isEnabled()) enableComponentList.add(btnPre);
            if (btnNext.isEnabled()) enableComponentList.add(btnNext);
            enableComponentList.add(txtPage);

            var jpPage = new JBPanel(new FlowLayout(FlowLayout.LEADING, 0, 5));
            jpPage.add(new JLabel("第"));
            jpPage.add(txtPage);
            jpPage.add(new JLabel("/" + ret.totalPage + "页"));
            footer.add(jpPage);

            root.add(footer);
        } finally {
            setViewportView(root);
        }
    }

    /**
     * With a null tag the em markers are removed. With a tag name such as "b", em-wrapped text
     * becomes b-wrapped instead. A null input returns null in both cases.
     */
    private String remarkHTML(String s, String tagName) {
        if (tagName == null) {
            return s == null ? null : s.replace("<em>", "")
                    .replace("</em>", "");
        }
        return s == null ? null : s.replace("<em>", "<" + tagName + ">")
                .replace("</em>", "</" + tagName + ">");
    }

    /**
     * Navigation callback that the owner implements to search the same key at the requested page.
     */
    interface GoPage {
        void go(String key, int pageNo);
    }
}
