/*
 * Tests usage reporting end to end: each test opens the platform project in a temporary folder,
 * optionally uses the plug-in, then closes it and reads back the JSON records the portal received.
 * Records carry the app, version, machine id and user identity, and a data object whose type is
 * user or behavior. Counts that are not sent stay in the stored statData config and go out with
 * the next report. The last test checks the update notice against the portal's latest version.
 */
package kd.cosmic.coding.assistant.stat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.intellij.openapi.project.Project;
import com.intellij.ui.SearchTextField;
import com.intellij.ui.content.Content;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.cosmic.coding.assistant.HostFixture;
import kd.cosmic.coding.assistant.login.LoginUserStore;
import kd.cosmic.coding.assistant.setting.AppSettingsState;
import kd.cosmic.coding.assistant.store.StoreUtil;
import kd.cosmic.coding.assistant.update.UpdatePluginTip;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostLog;
import standin.host.HostUi;
import standin.host.PluginHost;
import standin.portal.PortalServer;

class ReportingTest {
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        HostFixture.reset();
        HostFixture.portal();
        LoginUserStore.clearLoginUserInfo();
        // The remote prefix with a {version} placeholder; ToolWindowTest shows a local prefix
        // changes which tabs are built.
        AppSettingsState.getInstance().sdkDocApiUrlPrefix = "https://dev.kingdee.com/sdk/{version}/";
        // Clears stored counts so each test starts from zero.
        StoreUtil.setConfig("statData", null);
        // Project files: an empty MCServerURL and a build file naming one jar, out/a.jar, built
        // from src.
        Files.writeString(dir.resolve("cosmic.properties"), "MCServerURL=\n");
        Files.writeString(dir.resolve("cosmic.build.xml"), "<build><jar file='out/a.jar'><source path='src'/></jar></build>");
        Files.createDirectories(dir.resolve("src"));
    }

    /** Opens the platform project, uses the plug-in when asked, closes it; returns what the portal got meanwhile. */
    private List<JSONObject> session(boolean use) throws Exception {
        // Notes how many entries the portal already logged, so only records sent during this
        // session are returned.
        int before = HostFixture.portal().logs().size();
        Project project = HostFixture.open(dir);
        if (use) {
            // One build action with no file path; the first test expects buildJarTimes 1 from it.
            PluginHost.runAction("kd.cosmic.BuildAction", project, null, false);
            Content[] tabs = PluginHost.createToolWindow(project).getContentManager().getContents();
            // Searching the first tab for 插件 is expected to count as searchDocumentKey {插件: 1}.
            PluginHost.search(tabs[0], "插件");
            // The trailing newline submits the third tab's search, which counts as searchSdkApiKey
            // {loadSingle: 1}.
            HostUi.type(((SearchTextField) tabs[2].getComponent().getComponent(0)).getTextEditor(), "loadSingle\n");
        }
        // Closing the project is what makes the report go out in these tests.
        HostFixture.close(project);
        List<JSONObject> got = new ArrayList<>();
        for (String s : HostFixture.portal().logs().subList(before, HostFixture.portal().logs().size())) {
            got.add(JSONUtil.parseObj(s));
        }
        return got;
    }

    @Test
    void closingTheLastProjectSendsTheUserRecordAndTheCountedUsage() throws Exception {
        // userReported is static in ReportManager, so it survives between tests; setting it to
        // false lets the user record be sent again.
        Field reported = ReportManager.class.getDeclaredField("userReported");
        reported.setAccessible(true);
        reported.set(null, false); // as in a new IDE session: other test classes may have reported already
        List<JSONObject> sent = session(true);

        // Exactly two records: the user record first, then the behaviour counts.
        assertEquals(2, sent.size());
        for (JSONObject json : sent) {
            assertEquals("cosmic-coding-assistant", json.getStr("app"));
            assertEquals("1.0.0", json.getStr("version"));
            assertEquals(MachineId.getId(), json.getStr("machineId"));
            // setUp cleared the login, so uid is -1 and nickname is the OS user name.
            assertEquals("-1", json.getStr("uid"));
            assertEquals(System.getProperty("user.name"), json.getStr("nickname"));
        }
        assertEquals("user", sent.get(0).getJSONObject("data").getStr("type"));
        JSONObject data = sent.get(1).getJSONObject("data");
        assertEquals("behavior", data.getStr("type"));
        assertEquals(1, data.getInt("buildJarTimes"));
        assertEquals(Map.of("插件", 1), data.getJSONObject("searchDocumentKey"));
        assertEquals(Map.of("loadSingle", 1), data.getJSONObject("searchSdkApiKey"));
        // After a successful send the stored buildJarTimes goes from 1 back to 0.
        assertEquals(0, StatData.fromJsonString(StoreUtil.getConfig("statData")).buildJarTimes, "sent counts start again");
    }

    @Test
    void countsThatCannotBeSentAreKeptForTheNextReport() throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.1"); // the portal cannot be reached
        System.setProperty("https.proxyPort", "1");
        // The finally block clears the proxy even if the assertion fails, so later tests can reach
        // the portal.
        try {
            assertEquals(List.of(), session(true));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // Nothing was sent, so statData still holds one build and one SDK API search.
        StatData kept = StatData.fromJsonString(StoreUtil.getConfig("statData"));
        assertEquals(1, kept.buildJarTimes);
        assertEquals(1, kept.searchSdkApiTimes);

        // Stores a login expiring in an hour (3,600,000 ms); its uid and nickname must appear on
        // the next report.
        StoreUtil.setConfig("login.user.info", new JSONObject().set("uid", "u7").set("nickname", "dev7")
                .set("expire_time", System.currentTimeMillis() + 3_600_000).toString());
        try {
            // session(false) only opens and closes, so the behaviour record can hold only the
            // counts kept from the failed send.
            JSONObject last = session(false).stream().filter(j -> "behavior".equals(j.getJSONObject("data").getStr("type"))).findFirst().orElseThrow();
            assertEquals("u7", last.getStr("uid"));
            assertEquals("dev7", last.getStr("nickname"));
            assertEquals(1, last.getJSONObject("data").getInt("buildJarTimes"));
            assertEquals(Map.of("loadSingle", 1), last.getJSONObject("data").getJSONObject("searchSdkApiKey"));
        } finally {
            LoginUserStore.clearLoginUserInfo();
        }
    }

    @Test
    void aNewerPluginVersionOnThePortalGivesANotification() throws Exception {
        PortalServer portal = HostFixture.portal();
        try {
            // The same version as the installed 1.0.0 gives no notification.
            portal.setLatestVersion("1.0.0");
            UpdatePluginTip.checkAndTip();
            assertEquals(List.of(), HostLog.of("Notification"));
            // A newer latest version, 1.0.10, gives one INFORMATION notification naming both
            // versions.
            portal.setLatestVersion("1.0.10");
            UpdatePluginTip.checkAndTip();
            assertEquals(List.of("INFORMATION 苍穹开发助手有新版本: 最新版本: 1.0.10, 当前版本: 1.0.0, 请在插件市场中更新。 (kingdee.cosmic.notification.group.name)"),
                    HostLog.of("Notification"));
        } finally {
            // Put back in finally so later tests see 99.0.0 however this test ends.
            portal.setLatestVersion("99.0.0");
        }
    }
}
