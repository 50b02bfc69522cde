/*
 * Tests the tool window's tabs: community articles, the Q&A robot and the API docs.
 * PluginHost.createToolWindow builds a fresh window for the project, and PluginHost.search types a
 * key into a tab and returns every text then shown, in order. HostUi finds components by text and
 * clicks them, while HostLog's Browse channel records URLs opened through the host. Storing login
 * info through StoreUtil switches article search to include portal results and authorised links.
 */
package kd.cosmic.coding.assistant.toolWindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.json.JSONObject;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.SearchTextField;
import com.intellij.ui.components.BrowserLink;
import com.intellij.ui.content.Content;

import java.awt.Component;
import java.awt.Container;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import kd.cosmic.coding.assistant.HostFixture;
import kd.cosmic.coding.assistant.documentation.sdkdoc.SdkDocApi;
import kd.cosmic.coding.assistant.login.LoginUserStore;
import kd.cosmic.coding.assistant.setting.AppSettingsState;
import kd.cosmic.coding.assistant.store.StoreUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostLog;
import standin.host.HostUi;
import standin.host.PluginHost;

class ToolWindowTest {
    @TempDir
    Path dir;
    Project project;

    @BeforeEach
    void setUp() throws Exception {
        HostFixture.reset();
        HostFixture.portal();
        LoginUserStore.clearLoginUserInfo();
        // The remote prefix gives all three tabs; the first test then tries a local one.
        AppSettingsState.getInstance().sdkDocApiUrlPrefix = "https://dev.kingdee.com/sdk/{version}/";
        project = HostFixture.open(dir);
    }

    @AfterEach
    void tearDown() {
        // Clears the login some tests store so it does not reach later tests.
        LoginUserStore.clearLoginUserInfo();
        HostFixture.close(project);
    }

    @Test
    void tabsFollowTheSdkDocServiceAndSelectingOneFocusesItsSearchField() {
        ToolWindow window = PluginHost.createToolWindow(project);
        List<String> names = new ArrayList<>();
        for (Content c : window.getContentManager().getContents()) {
            names.add(c.getDisplayName());
            window.getContentManager().setSelectedContent(c);
            // Selecting a tab must focus the editor of its first search field; the tab name is the
            // failure message.
            assertSame(all(c.getComponent(), SearchTextField.class).get(0).getTextEditor(), HostUi.focused, c.getDisplayName());
        }
        assertEquals(List.of("社区文章", "问答机器人", "API文档"), names);

        AppSettingsState.getInstance().sdkDocApiUrlPrefix = "http://127.0.0.1:3001/";
        Content[] local = PluginHost.createToolWindow(project).getContentManager().getContents();
        assertEquals(1, local.length);
        assertEquals("API文档", local[0].getDisplayName());
    }

    @Test
    void articleSearchListsNumberedMatchesPagesAndTellsWhenNothingMatches() throws Exception {
        Content tab = tab("社区文章");
        // Texts 0 to 2 are the two source labels and the key; then each result adds a title and a
        // summary, so result k's title is at 3 + 2(k - 1), and for k = 10 that is 21.
        List<String> page1 = PluginHost.search(tab, "单据转换");
        assertEquals(List.of("1. 单据转换规则入门", "单据转换规则定义了源单如何生成目标单，包括适用条件、字段映射和分单策略，是上下游单据衔接的基础。"),
                page1.subList(3, 5));
        assertEquals("10. 单据转换与关联关系查询", page1.get(21));
        // Ten results fill texts 3 to 22, so the pager starts at 23: previous, next, 第, the page
        // number and the page count.
        assertEquals(List.of("上一页", "下一页", "第", "1", "/2页"), page1.subList(23, page1.size()));

        JTextComponent pageNo = (JTextComponent) HostUi.find(tab.getComponent(), "第");
        // Page 3 of 2 is refused and the field goes back to 1.
        HostUi.type(pageNo, "3\n");
        assertEquals("1", pageNo.getText());
        // Next loads page 2, which holds only result 11.
        List<String> page2 = PluginHost.afterChange(tab, () -> HostUi.put(HostUi.find(tab.getComponent(), "下一页"), "click"));
        assertEquals(List.of("开发者社区", "开发者门户", "单据转换", "11. 单据转换失败的常见原因",
                "单据转换失败多由必录字段未映射、数据范围不满足或目标单编码规则冲突引起，提示信息会指出具体原因。",
                "上一页", "下一页", "第", "2", "/2页"), page2);

        JTextField field = all(tab.getComponent(), SearchTextField.class).get(0).getTextEditor();
        // Waits up to 100 × 20 ms for the search field to be enabled again after the page load.
        for (int i = 0; i < 100 && !field.isEnabled(); i++) {
            Thread.sleep(20);
            HostUi.flush();
        }
        // Next is disabled on the last page.
        assertFalse(HostUi.find(tab.getComponent(), "下一页").isEnabled(), "no page after the last");
        HostUi.type(field, "x\n");
        // A one-character key starts no search, so the field never gets disabled.
        assertTrue(field.isEnabled(), "a one-character key starts no search");
        HostUi.flush();
        // Compares from index 3, past the source labels and the key text, so the results and pager
        // must be unchanged.
        assertEquals(page2.subList(3, page2.size()), HostUi.texts(tab.getComponent()).subList(3, page2.size()));

        // No match shows the sources, the key and a not-found line, with no pager.
        assertEquals(List.of("开发者社区", "开发者门户", "没有的词", "未找到相关资料"), PluginHost.search(tab, "没有的词"));
    }

    @Test
    void articleSearchSendsTheWholeKeyWithAnAmpersand() throws Exception {
        // The key with & is shown whole and finds the one article about conversion with
        // write-back.
        assertEquals(List.of("开发者社区", "开发者门户", "单据转换&反写", "1. 单据转换后的反写设置",
                "目标单保存或审核后可以反写源单的累计数量，反写规则与单据转换规则配套使用，控制超额下推。", "上一页", "下一页", "第", "1", "/1页"),
                PluginHost.search(tab("社区文章"), "单据转换&反写"));
    }

    @Test
    void withAStoredLoginPortalResultsComeFirstFilledUpWithCommunityOnesAndPortalLinksAreAuthed() throws Exception {
        // Login valid for an hour, with both an access token and an admin token.
        StoreUtil.setConfig("login.user.info", new JSONObject().set("uid", "u7").set("nickname", "dev7")
                .set("expire_time", System.currentTimeMillis() + 3_600_000).set("access_token", "tok7").set("admin_token", "adm7").toString());
        Content tab = tab("社区文章");
        List<String> titles = new ArrayList<>();
        for (String s : PluginHost.search(tab, "插件")) {
            // Keeps only numbered title lines such as "1. 表单开发指南".
            if (s.matches("\\d+\\. .*")) {
                titles.add(s);
            }
        }
        assertEquals(List.of("1. 表单开发指南", "2. 工作流设计器使用说明", "3. 报表开发指南", "4. AbstractFormPlugin 表单插件基类",
                "5. BusinessDataServiceHelper 业务数据读取", "6. 表单插件开发入门", "7. 列表插件中如何设置过滤条件", "8. 报表插件取数实践",
                "9. 工作流审批中的自定义插件", "10. 操作插件中添加自定义校验器"), titles);
        // All ten titles fit on a single page.
        assertTrue(HostUi.texts(tab.getComponent()).contains("/1页"));

        HostUi.put(HostUi.find(tab.getComponent(), "6. 表单插件开发入门"), "click");
        // A community article opens through the host browser, logged under Browse.
        assertEquals(List.of("https://developer.kingdee.com/article/1001"), HostLog.of("Browse"));
        // The portal API link opens through the desktop instead, with access_token=tok7 appended.
        assertEquals(List.of(URI.create("https://dev.kingdee.com/index/open/detail/sdk/kd.bos.form.plugin.AbstractFormPlugin?access_token=tok7")),
                HostFixture.desktopBrowsed(() -> HostUi.put(HostUi.find(tab.getComponent(), "4. AbstractFormPlugin 表单插件基类"), "click")));
        // The portal click added nothing to Browse.
        assertEquals(1, HostLog.of("Browse").size());
    }

    @Test
    void robotShowsTheQuestionInBoldAndTheAnswerLinesWithLinksNewestOnTop() throws Exception {
        Content tab = tab("问答机器人");
        PluginHost.search(tab, "微服务");
        List<String> shown = PluginHost.search(tab, "没有的词");
        // The newest question is on top: the second question and its not-found reply come before
        // the first question, whose two articles each show a title, a summary and a link.
        assertEquals(List.of("没有的词", "? 没有的词", "没有找到与“没有的词”相关的内容，请换个关键词试试。", "? 微服务", "共找到 2 篇与“微服务”相关的文章：",
                "微服务接口的发布与调用", "二次开发可以把业务逻辑封装成微服务，通过服务工厂在其他应用中远程调用。本文讲解微服务接口的定义、注册、调用超时设置以及调试时的常见问题。",
                "https://developer.kingdee.com/article/1004", "BusinessDataServiceHelper 业务数据读取",
                "...ServiceHelper 用于在插件或微服务中按主键或过滤条件读取业务数据，常用方法有 loadSingle 和 load。",
                "https://dev.kingdee.com/index/docsNew/sdk-3002"), shown);
        // The first label is the newest question in bold HTML.
        assertEquals("<html><b>? 没有的词</b></html>", all(tab.getComponent(), JLabel.class).get(0).getText());
        List<BrowserLink> links = all(tab.getComponent(), BrowserLink.class);
        // Two links, one for each article in the first answer.
        assertEquals(2, links.size());
        links.get(0).doClick();
        assertEquals(List.of("https://developer.kingdee.com/article/1004"), HostLog.of("Browse"));
    }

    @Test
    void portalHitsWithoutHighlightAreStillListed() throws Exception {
        // Login with an admin token but no access token.
        StoreUtil.setConfig("login.user.info", new JSONObject().set("uid", "u7").set("expire_time", System.currentTimeMillis() + 3_600_000)
                .set("admin_token", "adm7").toString());
        // Portal hits without highlight still give numbered results.
        assertEquals(List.of("开发者社区", "开发者门户", "开发指南", "1. 表单开发指南", "2. 报表开发指南", "上一页", "下一页", "第", "1", "/1页"),
                PluginHost.search(tab("社区文章"), "开发指南"));
    }

    @Test
    void robotAsksOffTheSwingThreadSoEnterAgainMeanwhileAsksNothingMore() throws Exception {
        Content tab = tab("问答机器人");
        JTextField field = all(tab.getComponent(), SearchTextField.class).get(0).getTextEditor();
        field.setText("微服务");
        // Both Enters run inside one invokeAndWait; the first returns while its question is still
        // pending, so the second asks nothing.
        List<String> shown = PluginHost.afterChange(tab, () -> {
            try {
                // Enter twice on the Swing thread: the first returns at once, the question still out
                SwingUtilities.invokeAndWait(() -> {
                    HostUi.type(field, "微服务\n");
                    HostUi.type(field, "微服务\n");
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The question appears exactly once.
        assertEquals(1, Collections.frequency(shown, "? 微服务"), shown.toString());
    }

    @Test
    void apiDocSearchOpensTheSdkSearchPage() {
        JTextField field = all(tab("API文档").getComponent(), SearchTextField.class).get(0).getTextEditor();
        // A one-character key opens nothing.
        HostUi.type(field, "x\n");
        HostUi.type(field, "loadSingle\n");
        // The URL is the prefix with {version} replaced by SdkDocApi.getVersion(), then index.html
        // with a search query for the key.
        assertEquals(List.of("https://dev.kingdee.com/sdk/" + SdkDocApi.getVersion() + "/index.html?nav=search&key=loadSingle"),
                HostLog.of("Browse"));
    }

    /**
     * Builds a fresh tool window on each call and returns the tab with that display name, or fails
     * the test.
     */
    private Content tab(String name) {
        for (Content c : PluginHost.createToolWindow(project).getContentManager().getContents()) {
            if (c.getDisplayName().equals(name)) {
                return c;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /**
     * Depth-first collection, root first, children in component order, so index 0 is the topmost
     * match.
     */
    static <T> List<T> all(Component root, Class<T> type) {
        List<T> list = new ArrayList<>();
        if (type.isInstance(root)) {
            list.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                list.addAll(all(c, type));
            }
        }
        return list;
    }
}
