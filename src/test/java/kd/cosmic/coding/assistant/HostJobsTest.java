/*
 * Tests for menu actions and notifications, each starting with a cleared host log and cleared
 * queued UI inputs. They cover opening the local context URL, the disabled Gradle optimisation
 * action, the current-user dialog with logout, and the notification group.
 */
package kd.cosmic.coding.assistant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.project.Project;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import kd.cosmic.coding.assistant.login.LoginUserStore;
import kd.cosmic.coding.assistant.store.StoreUtil;
import kd.cosmic.coding.assistant.util.notification.NotificationUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostLog;
import standin.host.HostUi;
import standin.host.PluginHost;

import com.intellij.notification.NotificationType;

/**
 * The simple menu jobs: 访问本地苍穹, 一键优化, 当前用户, and notifications.
 */
class HostJobsTest {
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() {
        HostFixture.reset();
    }

    @Test
    void browseLocalhostOpensTheContextUrlOfPlatformProjectsOnly() throws Exception {
        Project plain = HostFixture.open(dir);
        // Without a cosmic.properties file the project does not qualify, so the action is
        // disabled.
        assertFalse(PluginHost.runAction("kd.cosmic.BrowseLocalhostAction", plain, null, false).isEnabled());
        HostFixture.close(plain);

        // With domain.contextUrl set in the config file, the action is expected to open exactly
        // that address.
        Files.writeString(dir.resolve("cosmic.properties"), "domain.contextUrl=http://127.0.0.1:8081/ierp\n");
        Project project = HostFixture.open(dir);
        List<URI> opened = HostFixture.desktopBrowsed(() -> PluginHost.runAction("kd.cosmic.BrowseLocalhostAction", project, null, false));
        // The file is rewritten while the project stays open, so the second run must read it
        // again. With no context URL set, the expected page is the default on localhost port 8080.
        Files.writeString(dir.resolve("cosmic.properties"), "MCServerURL=\n");
        opened.addAll(HostFixture.desktopBrowsed(() -> PluginHost.runAction("kd.cosmic.BrowseLocalhostAction", project, null, false)));
        HostFixture.close(project);
        // The order matters: first the configured URL from the first run, then the default.
        assertEquals(List.of(URI.create("http://127.0.0.1:8081/ierp"), URI.create("http://localhost:8080/ierp")), opened);
    }

    @Test
    void optimizeGradleStaysDisabledAndTellsWhenForced() {
        Project project = HostFixture.open(dir);
        assertFalse(PluginHost.runAction("kd.cosmic.UpdateGradleConfigAction", project, null, true).isEnabled());
        HostFixture.close(project);
        // The action stays disabled, yet the run with the final flag set to true still logs a
        // message saying the feature is not yet available.
        assertTrue(HostLog.of("Message").get(0).startsWith("一键优化苍穹: 一键优化苍穹Gradle工程模板与配置功能暂未上线"));
    }

    @Test
    void currentUserShowsTheStoredLoginAndLogsOut() {
        Project project = HostFixture.open(dir);
        PluginHost.runAction("kd.cosmic.UserInfoAction", project, null, false);
        assertTrue(HostLog.of("Dialog").get(0).contains("未登录"));

        long now = System.currentTimeMillis();
        // Stores a login that stays valid for one hour from now, so it has not expired when the
        // dialog reads it.
        StoreUtil.setConfig("login.user.info", "{\"uid\":\"7\",\"nickname\":\"dev01\",\"login_time\":\"" + now
                + "\",\"expire_time\":" + (now + 3600_000) + ",\"access_token\":\"t\",\"admin_token\":\"a\"}");
        // Clears the log from the first run so that index 0 is the logged-in dialog, then queues a
        // click on the 注销 button before running the action again.
        HostFixture.reset();
        HostUi.inputs.put("注销", "click");
        PluginHost.runAction("kd.cosmic.UserInfoAction", project, null, false);
        HostFixture.close(project);
        String shown = HostLog.of("Dialog").get(0);
        assertTrue(shown.contains("帐号: dev01") && shown.contains("登录时间: ") && shown.contains("过期时间: "), shown);
        // Logging out must remove the stored entry itself, so both the raw key and the parsed
        // login are null.
        assertEquals(null, StoreUtil.getConfig("login.user.info"));
        assertEquals(null, LoginUserStore.loadLoginUserInfo());
    }

    @Test
    void notificationsGoToTheRegisteredGroup() {
        NotificationUtil.showNotification(null, "标题", "内容", NotificationType.WARNING);
        // The expected entry is the type, then title: content, then the group id in parentheses.
        assertEquals(List.of("WARNING 标题: 内容 (kingdee.cosmic.notification.group.name)"), HostLog.of("Notification"));
    }
}
