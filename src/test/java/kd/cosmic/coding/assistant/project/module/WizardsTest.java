/*
 * Runs the plugin's module wizards end to end through PluginHost.runWizard, answering each dialog
 * field from a label-to-value map in HostUi.inputs. After each run it checks the files written,
 * the HostLog entries and the system properties left behind. Each test starts from
 * HostFixture.reset, settings whose MC URL points at a port where nothing listens, and a loopback
 * ServerSocket published as gradle.distribution.host; tearDown closes every opened project and
 * removes the properties the wizards set. Helpers build the inputs, make bare git repositories
 * with the git command line, and can serve them over HTTP behind Basic authentication.
 */
package kd.cosmic.coding.assistant.project.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.FileUtil;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.application.Experiments;
import com.intellij.openapi.project.Project;
import com.sun.net.httpserver.HttpServer;

import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.cosmic.coding.assistant.HostFixture;
import kd.cosmic.coding.assistant.setting.AppSettingsState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.HostLog;
import standin.host.HostUi;
import standin.host.PluginHost;
import standin.mc.McServer;
import standin.mc.SampleEnv;

class WizardsTest {
    /**
     * Module type ids handed to PluginHost.runWizard: OLD is the template wizard, GRADLE the
     * Gradle project wizard and KINGCODE the repository-based wizard.
     */
    private static final String OLD = "newWizard_KINGDEE_COSMIC_MODULE_TYPE";
    private static final String GRADLE = "KINGDEE_COSMIC_GRADLE_MODULE";
    private static final String KINGCODE = "KINGDEE_COSMIC_KINGCODE_MODULE";
    /** Nothing listens there: an environment download from it fails at once. */
    private static final String NO_MC = "http://127.0.0.1:1/appstore/dev_env";

    /**
     * JUnit's per-test folder; every project, repository, MC tree and resource home lives under
     * it, so expected paths in assertions are built from it.
     */
    @TempDir
    Path dir;
    /**
     * Kept open for the whole test so the wizard finds the distribution host reachable; closing it
     * early makes connections to that host fail.
     */
    private ServerSocket gradleHost;
    /**
     * Each project a wizard returned, so tearDown can close them all.
     */
    private final List<Project> projects = new ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        // Runs before any setting is touched, so the values set below apply to the freshly reset
        // state.
        HostFixture.reset();
        clearProperties();
        AppSettingsState settings = AppSettingsState.getInstance();
        // Any wizard that downloads from the default URL fails at once unless a test types or
        // serves another URL.
        settings.defaultMCServerUrl = NO_MC;
        settings.httpCharset = "UTF-8";
        settings.unzipperCharset = "UTF-8";
        Experiments.getInstance().setFeatureEnabled("new.project.wizard", true);
        // The Gradle distribution host the wizard checks is a socket on this machine.
        gradleHost = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Port 0 lets the system pick a free port; the wizard reads it back from this property in
        // host:port form.
        System.setProperty("gradle.distribution.host", "127.0.0.1:" + gradleHost.getLocalPort());
    }

    @AfterEach
    void tearDown() throws Exception {
        // Projects are closed before the properties are cleared.
        projects.forEach(HostFixture::close);
        gradleHost.close();
        clearProperties();
    }

    private static void clearProperties() {
        // String.matches needs the whole key to match, so a key such as PROJECT_PATH is not
        // removed here and the test that reads it clears it itself.
        System.getProperties().keySet().removeIf(k -> k.toString().matches(
                "COSMIC_.*|IS_IMPORT_EXISTED_PROJECT|gradle\\.distribution\\.host|GRADLE_.*|gitUserName|gitPassword"));
    }

    @Test
    void oldWizardCreatesTheModuleFromTheTemplateAndDownloadsTheEnvironment() throws Exception {
        Path mc = dir.resolve("mc");
        SampleEnv.makeMd5(mc);
        Path md5 = mc.resolve("appstore/dev_env/update.md5");
        // Changes the tenant in the served descriptor so setTenantNumber("t01") in
        // Application.java proves the value came from the server, not the sample default.
        Files.writeString(md5, Files.readString(md5).replace("tenantNumber=sample", "tenantNumber=t01"));
        // Port 0 picks a free port, read back through server.port() to build the URL typed into
        // the wizard.
        McServer server = McServer.start(mc, 0);
        String url = "http://127.0.0.1:" + server.port() + SampleEnv.ENV_PATH;
        Path app = dir.resolve("app");
        try {
            // The download has to finish inside this call, because the server is stopped in
            // finally right after it.
            wizard(OLD, in("服务地址", url, "工程目录", app.toString(), "创建Git库", "true"));
        } finally {
            server.stop();
        }
        String step = HostLog.of("Wizard").get(0);
        // The first Wizard entry is the step as first shown, so it still carries NO_MC as the
        // default before the typed URL is applied.
        assertTrue(step.startsWith("金蝶云·苍穹(旧) [服务地址:, " + NO_MC + ", 工程名称:"), step);
        assertTrue(step.contains("[ ] 创建Git库, JDK:, zk地址:"), step);
        // Finishing the wizard stores the typed URL as the new default in the settings.
        assertEquals(url, AppSettingsState.getInstance().defaultMCServerUrl);

        String main = Files.readString(app.resolve("src/main/java/kd/cosmic/Application.java"));
        for (String line : new String[]{"String ip = \"127.0.0.1\";", "setClusterNumber(\"cosmic\");",
                "setTenantNumber(\"t01\");", "setMcUrl(\"http://\" + ip + \":8090/mc\");"}) {
            assertTrue(main.contains(line), main);
        }
        String launcher = Files.readString(app.resolve("src/main/java/kd/cosmic/server/Launcher.java"));
        // The static file path points at app-server beside the project folder, and no ${...}
        // placeholder is left in the template.
        assertTrue(launcher.contains("\"" + dir + "/app-server/static-file-service\""), launcher);
        assertFalse(launcher.contains("${"), launcher);
        // Editor records the files opened after creation, in this order.
        assertEquals(List.of(app + "/README.MD", app + "/src/main/java/kd/cosmic/Application.java"), HostLog.of("Editor"));
        assertEquals(url, props(app.resolve("cosmic.properties")).getProperty("MCServerURL"));
        assertTrue(HostLog.of("Git").get(0).startsWith("git init -> exit 0"));
        assertTrue(Files.isDirectory(app.resolve(".git")));
        // The environment is unpacked into dir/app-server, a sibling of the project folder.
        assertTrue(Files.isRegularFile(dir.resolve("app-server/mservice-cosmic/lib/bos/kd-bos-mvc-1.0.0.jar")));
        assertTrue(Files.isRegularFile(dir.resolve("app-server/static-file-service/index.html")));
    }

    @Test
    void oldWizardNeedsAUrlAndMakesAGitRepositoryOnlyWhenAsked() throws Exception {
        // A blank URL makes the wizard cancel and return null before anything is written.
        assertNull(wizard(OLD, in("服务地址", " ", "工程目录", dir.resolve("a").toString())));
        assertEquals("金蝶云·苍穹(旧): not valid, cancelled", last("Wizard"));
        assertFalse(Files.exists(dir.resolve("a")));

        Path b = dir.resolve("b");
        // No URL is typed, so the default NO_MC is used, and no Git repository is made because
        // 创建Git库 is not set.
        wizard(OLD, in("工程目录", b.toString()));
        assertTrue(Files.isRegularFile(b.resolve("src/main/java/kd/cosmic/Application.java")));
        assertEquals(NO_MC, props(b.resolve("cosmic.properties")).getProperty("MCServerURL"));
        assertFalse(Files.exists(b.resolve(".git")));
        assertEquals(List.of(), HostLog.of("Git"));
        // The download from NO_MC fails and is reported as an error notification, yet the project
        // files above were still written.
        assertTrue(HostLog.of("Notification").get(0).startsWith("ERROR 更新b环境失败"), HostLog.entries().toString());
    }

    @Test
    void gradleWizardWritesTheProjectOfTheChosenTemplateAndOpensIt() throws Exception {
        Path p = dir.resolve("gp");
        // Switches the template to 一个云一个工程 and clears 应用标识; the module then becomes
        // devFlag-projectFlag-cloudFlag, here kdt-proj1-fi.
        Project project = wizard(GRADLE, gradle(p, "苍穹模板", "一个云一个工程", "应用标识", ""));
        assertEquals(p.toString(), project.getBasePath());
        assertEquals(List.of("open " + p), HostLog.of("Project"));
        String step = HostLog.of("Wizard").get(0);
        // The step as first shown offers a folder under user.home and the project name cosmic.
        assertTrue(step.contains("项目目录:, " + System.getProperty("user.home") + "/kingdee/cosmic, ..., 项目名称:, cosmic"), step);
        assertEquals("rootProject.name = 'gp'\n\ninclude 'code:fi:kdt-proj1-fi'\n", read(p.resolve("settings.gradle")));
        assertTrue(Files.isDirectory(p.resolve("code/fi/kdt-proj1-fi/src/main/java")));
        // The build file takes its jars from cosmicHome/mservice-cosmic/lib.
        assertTrue(read(p.resolve("build.gradle")).contains("fileTree(dir: '" + dir + "/home/mservice-cosmic/lib'"));
        Properties gp = props(p.resolve("gradle.properties"));
        // Nine properties joined by spaces; with 应用标识 left empty, appFlag is still stored as app,
        // and cosmicHome is the typed 苍穹资源目录.
        assertEquals("cloud kdt proj1 fi app http://127.0.0.1:8090/ 127.0.0.1:2181 " + NO_MC + " " + dir.resolve("home"),
                String.join(" ", gp.getProperty("templateType"), gp.getProperty("devFlag"), gp.getProperty("projectFlag"),
                        gp.getProperty("cloudFlag"), gp.getProperty("appFlag"), gp.getProperty("mcUrl"),
                        gp.getProperty("zkUrl"), gp.getProperty("cosmicResUrl"), gp.getProperty("cosmicHome")));
        assertEquals(NO_MC, props(p.resolve("cosmic.properties")).getProperty("MCServerURL"));
    }

    @Test
    void gradleWizardShowsEachRulesMessageAndRefusesANonEmptyFolder() throws Exception {
        Path p = dir.resolve("gp");
        // Each row is a field label, an invalid value and the start of the message shown for it.
        String[][] cases = {
                {"开发商标识", "1ab", "格式错误! 开发商标识，"},
                {"项目标识", "proj", "格式错误! 项目标识有误，"},
                {"云标识", "Fi", "格式错误! 云标识，只能包含小写字母和数字，且以字母开头，长度为2~17个字符。"},
                {"应用标识", "a", "格式错误! 应用标识，只能包含小写字母和数字，且以字母开头，长度为2~22个字符。"},
                {"zookeeper地址", " ", "ZK服务地址格式错误!"},
                {"MC地址", "127.0.0.1:8090", "MC服务地址格式错误!"},
                {"苍穹资源地址", "dev_env", "苍穹资源URL地址格式错误!"},
                {"苍穹资源目录", " ", "苍穹资源目录格式错误!"}};
        for (String[] c : cases) {
            // The log is cleared for each case, so message 0 belongs to that case.
            HostLog.clear();
            assertNull(wizard(GRADLE, gradle(p, c[0], c[1])), c[0]);
            assertTrue(HostLog.of("Message").get(0).startsWith("输入错误: " + c[2]), HostLog.of("Message").toString());
        }
        // All inputs are valid now, but the target folder holds a subfolder, so the wizard refuses
        // it.
        Files.createDirectories(p.resolve("src"));
        HostLog.clear();
        assertNull(wizard(GRADLE, gradle(p)));
        assertEquals(List.of("输入错误: [" + p + "]路径下, 已存在苍穹主工程项目且该目录不为空，请检查工程路径!"), HostLog.of("Message"));
        // The refused folder is left as it was, holding only src.
        assertEquals(List.of("src"), List.of(p.toFile().list()));
    }

    @Test
    void offlineGradleWizardNeedsALocalGradleWithItsOwnUserHome() throws Exception {
        gradleHost.close(); // now the distribution host refuses connections
        Path gradleHome = dir.resolve("gradle-7.6.3");
        Files.createDirectories(gradleHome.resolve("lib"));
        Files.writeString(gradleHome.resolve("lib/gradle-launcher-7.6.3.jar"), "jar");
        Path p = dir.resolve("gp");
        // GRADLE_HOME names a missing folder, so with the host unreachable the wizard gives the
        // first message and stops.
        System.setProperty("GRADLE_HOME", dir.resolve("none").toString());
        assertNull(wizard(GRADLE, gradle(p)));
        System.setProperty("GRADLE_HOME", gradleHome.toString());
        // A Gradle home that is also the Gradle user home is refused with the second message.
        System.setProperty("GRADLE_USER_HOME", gradleHome.toString());
        assertNull(wizard(GRADLE, gradle(p)));
        List<String> messages = HostLog.of("Message");
        assertTrue(messages.get(0).startsWith("Gradle错误提示: 当前网络无法下载Gradle工具，请手工下载Gradle工具(版本要求7.6.3+)"), messages.toString());
        assertTrue(messages.get(1).startsWith("Gradle错误提示: 请正确配置系统环境变量【GRADLE_USER_HOME】"), messages.toString());

        // With a separate user home the wizard succeeds and copies the local Gradle into the
        // project's wrapper folder, as the launcher jar's content shows.
        System.setProperty("GRADLE_USER_HOME", dir.resolve("gradle-cache").toString());
        assertEquals(p.toString(), wizard(GRADLE, gradle(p)).getBasePath());
        assertEquals("jar", read(p.resolve("gradle/wrapper/gradle-7.6.3/lib/gradle-launcher-7.6.3.jar")));
        assertTrue(Files.isRegularFile(p.resolve("settings.gradle")));
    }

    @Test
    void kingcodeWizardClonesTheRepositoryThenInitialisesTheProject() throws Exception {
        // Files as path, content pairs; code and docs each hold only an empty .keep file.
        Path repo = repo("team", "README.md", "# team\n", "code/.keep", "", "docs/.keep", "");
        Path p = dir.resolve("kc");
        // Clicking 创建指引 opens the guide in the browser, recorded under Browse.
        Map<String, String> inputs = in("创建指引", "click", "代码仓地址", repo.toUri().toString());
        // Adds the project step's inputs, with the template switched to 一个应用多个工程.
        inputs.putAll(gradle(p, "苍穹模板", "一个应用多个工程"));
        Project project = wizard(KINGCODE, inputs);

        // Four entries: the guide step, the repository step, the project step, then the finish
        // line.
        List<String> steps = HostLog.of("Wizard");
        assertTrue(steps.get(0).startsWith("协同开发项目工程 [创建指引, 此向导主要提供两个功能：, 1）协同开发项目工程初始化"), steps.get(0));
        assertEquals("https://docs.example/article/guide", HostLog.of("Browse").get(0));
        assertTrue(steps.get(1).startsWith("协同开发项目工程 [请填写代码仓地址, 创建指引, 代码仓地址:, 项目目录:"), steps.get(1));
        assertTrue(steps.get(2).contains("项目目录:, " + p + ", ..., 项目名称:, kc, JDK版本:"), steps.get(2));
        assertEquals("协同开发项目工程: finished " + p, steps.get(3));
        assertEquals(p.toString(), project.getBasePath());
        // The repository held no project, so it was initialised rather than imported.
        assertEquals("false", System.getProperty("IS_IMPORT_EXISTED_PROJECT"));
        assertEquals("# team\n", read(p.resolve("README.md")));
        assertTrue(Files.isDirectory(p.resolve(".git")));
        // docs is removed from the clone, while code is filled with the new module.
        assertFalse(Files.exists(p.resolve("docs")));
        // With the multi template, the module path is just cloud and app, code:fi:ap.
        assertEquals("rootProject.name = 'kc'\n\ninclude 'code:fi:ap'\n", read(p.resolve("settings.gradle")));
        assertTrue(Files.isDirectory(p.resolve("code/fi/ap/src/main/java")));
        assertEquals("multi", props(p.resolve("gradle.properties")).getProperty("templateType"));
    }

    @Test
    void kingcodeWizardImportsARepositoryThatHoldsAProjectEvenBehindALogin() throws Exception {
        // A repository that already has settings.gradle and gradle.properties is imported as it
        // is.
        Path repo = repo("done", "settings.gradle", "rootProject.name = 'done'\n",
                "gradle.properties", "devFlag=kdt\nprojectFlag=proj1\ncosmicResUrl=http://127.0.0.1:2/dev_env\n");
        HttpServer http = serve(repo);
        Path p = dir.resolve("imp");
        Project project;
        try {
            // The server answers 401 without credentials, so the wizard opens the Git认证 dialog,
            // which 用户名 and 密码 fill with dev and pw.
            project = wizard(KINGCODE, in("代码仓地址", "http://127.0.0.1:" + http.getAddress().getPort() + "/done.git",
                    "项目目录", p.toString(), "用户名", "dev", "密码", "pw", "苍穹资源目录", dir.resolve("home").toString()));
        } finally {
            http.stop(0);
        }
        assertTrue(last("Dialog").startsWith("Git认证 [用户名:, 密码:, OK, Cancel]"), HostLog.entries().toString());
        assertEquals("true", System.getProperty("IS_IMPORT_EXISTED_PROJECT"));
        // The third step takes 苍穹资源地址 from the repository's cosmicResUrl.
        assertEquals("协同开发项目工程 [填写工程信息, JDK版本:, 苍穹资源目录, ..., 苍穹资源地址:, http://127.0.0.1:2/dev_env]",
                HostLog.of("Wizard").get(2));
        assertEquals(p.toString(), project.getBasePath());
        assertEquals("rootProject.name = 'done'\n", read(p.resolve("settings.gradle")));
        Properties gp = props(p.resolve("gradle.properties"));
        // The flags come from the repository; only cosmicHome comes from the typed 苍穹资源目录.
        assertEquals("kdt proj1 " + dir.resolve("home"), gp.getProperty("devFlag") + " " + gp.getProperty("projectFlag") + " " + gp.getProperty("cosmicHome"));
        assertEquals("http://127.0.0.1:2/dev_env", props(p.resolve("cosmic.properties")).getProperty("MCServerURL"));
        // An import generates no code folder.
        assertFalse(Files.exists(p.resolve("code")));
    }

    @Test
    void kingcodeSecondStepRefusesFoldersAndRepositoriesItCannotUse() throws Exception {
        Path plain = repo("plain", "settings.gradle", "rootProject.name = 'plain'\n");
        String url = plain.toUri().toString();
        Files.createDirectories(dir.resolve("full/src"));
        // Expected messages, in order: a non-empty target folder, a malformed repository address,
        // a repository with settings.gradle but no project flags, a code folder with contents, and
        // a cancelled login.
        assertNull(wizard(KINGCODE, in("代码仓地址", url, "项目目录", dir.resolve("full").toString())));
        assertNull(wizard(KINGCODE, in("代码仓地址", "team.git", "项目目录", dir.resolve("x").toString())));
        assertNull(wizard(KINGCODE, in("代码仓地址", url, "项目目录", dir.resolve("plain-copy").toString())));
        Path team = repo("busy", "code/a/build.gradle", "", "code/b/build.gradle", "");
        assertNull(wizard(KINGCODE, in("代码仓地址", team.toUri().toString(), "项目目录", dir.resolve("busy-copy").toString())));
        HttpServer http = serve(plain);
        try {
            // Cancel answers the credential dialog, which counts as a failed login.
            assertNull(wizard(KINGCODE, in("代码仓地址", "http://127.0.0.1:" + http.getAddress().getPort() + "/plain.git",
                    "项目目录", dir.resolve("y").toString(), "Cancel", "click")));
        } finally {
            http.stop(0);
        }
        assertEquals(List.of("输入错误: 目录[" + dir.resolve("full") + "]已经存在且不为空。",
                "输入错误: 代码仓地址格式错误!",
                "输入错误: 此项目不是协同开发项目工程，无法继续后续操作!",
                "输入错误: Git仓库目录[" + dir.resolve("busy-copy") + "]下, 已存在非空目录(code或docs)，不符合协同开发项目工程初始化使用场景，请检查仓库根目录!",
                "输入错误: Git认证失败，请正确填写用户名或密码。"), HostLog.of("Message"));
        // The clones of the refused repositories are deleted again.
        assertFalse(Files.exists(dir.resolve("plain-copy")));
        assertFalse(Files.exists(dir.resolve("busy-copy")));
    }

    @Test
    void oldWizardStepFillsTheZkFieldFromTheServersDescriptor() throws Exception {
        Path mc = dir.resolve("mc");
        SampleEnv.makeMd5(mc);
        McServer server = McServer.start(mc, 0);
        try {
            AppSettingsState.getInstance().defaultMCServerUrl = "http://127.0.0.1:" + server.port() + SampleEnv.ENV_PATH;
            // A step with no project; updateStep loads it and changeValue(null) fetches the
            // descriptor from the MC URL set above.
            CosmicModuleWizardStep step = new CosmicModuleWizardStep(new WizardContext(null));
            step.updateStep();
            step.changeValue(null);
            // The zk field shows the address read from the served descriptor.
            assertTrue(HostUi.texts(step.getComponent()).toString().contains("zk地址:, 127.0.0.1:2181"));
        } finally {
            server.stop();
        }
    }

    @Test
    void gradleSubProjectIsAddedWhenTheIdeKnowsAJdk8() throws Exception {
        // The first run creates the project that the second run adds a sub-module to.
        Project project = wizard(GRADLE, gradle(dir.resolve("gp")));
        Path jvm = Files.createDirectories(dir.resolve("jvm/jdk8"));
        // A JDK folder that only declares version 1.8 in its release file.
        Files.writeString(jvm.resolve("release"), "JAVA_VERSION=\"1.8.0_402\"\n");
        String javaHome = System.getProperty("java.home");
        System.setProperty("java.home", dir.resolve("jvm/current").toString()); // the IDE's JDKs: those beside it
        HostLog.clear();
        // Only the cloud and app ids are typed; the developer and project flags are taken from the
        // existing project.
        HostUi.inputs.putAll(in("云标识", "hr", "应用标识", "hrap"));
        try {
            // Passing an existing project opens the step 创建苍穹子应用模块 instead of a new-project
            // wizard.
            PluginHost.runWizard(GRADLE, project);
        } finally {
            // Restored in finally so later tests see the real java.home.
            System.setProperty("java.home", javaHome);
        }
        String step = HostLog.of("Wizard").get(0);
        assertTrue(step.startsWith("金蝶云·苍穹Gradle工程 [创建苍穹子应用模块, 项目根目录:, " + dir.resolve("gp") + ", ..., 开发商标识:, kdt"), step);
        // With the default 一个应用一个工程 template, the module is devFlag-projectFlag-cloud-app, here
        // kdt-proj1-hr-hrap.
        assertTrue(Files.readString(dir.resolve("gp/settings.gradle")).contains("include 'code:hr:kdt-proj1-hr-hrap'"));
        assertTrue(Files.isDirectory(dir.resolve("gp/code/hr/kdt-proj1-hr-hrap/src")));
    }

    @Test
    void kingcodeSecondStepKeepsACodeFolderWithOneSubfolderAndStoresTheExpandedPath() throws Exception {
        Path one = repo("one", "code/app/build.gradle", "", "code/app/src/A.java", "");
        // A code folder with a single subfolder that has files still counts as non-empty and is
        // refused.
        assertNull(wizard(KINGCODE, in("代码仓地址", one.toUri().toString(), "项目目录", dir.resolve("one-copy").toString())));
        assertEquals(List.of("输入错误: Git仓库目录[" + dir.resolve("one-copy") + "]下, 已存在非空目录(code或docs)，"
                + "不符合协同开发项目工程初始化使用场景，请检查仓库根目录!"), HostLog.of("Message"));

        // nanoTime makes the folder name unlikely to exist already in the real home folder.
        String name = "tilde-" + System.nanoTime();
        Path home = Path.of(System.getProperty("user.home"), name);
        try {
            // The wizard expands ~/ to user.home and stores the result in PROJECT_PATH.
            wizard(KINGCODE, in("代码仓地址", repo("ok", "README.md", "ok\n").toUri().toString(), "项目目录", "~/" + name));
            assertEquals(home.toString(), System.getProperty("PROJECT_PATH"));
        } finally {
            // The folder is in the real home folder, not under dir, so it is deleted here.
            FileUtil.del(home.toFile());
            System.clearProperty("PROJECT_PATH");
        }
    }

    private Project wizard(String type, Map<String, String> inputs) throws Exception {
        // Inputs from a previous call are dropped so no field keeps an old answer.
        HostUi.inputs.clear();
        HostUi.inputs.putAll(inputs);
        // Returns null when the wizard refused the input or was cancelled; otherwise the project
        // is kept for tearDown.
        Project project = PluginHost.runWizard(type, null);
        if (project != null) {
            projects.add(project);
        }
        return project;
    }

    private static Map<String, String> in(String... kv) {
        // LinkedHashMap keeps the pairs in the order given; an odd count of arguments fails on the
        // last key.
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /** Valid inputs of the Gradle step, with some replaced. */
    private Map<String, String> gradle(Path project, String... replaced) {
        Map<String, String> map = in("项目目录", project.toString(), "苍穹模板", "一个应用一个工程", "开发商标识", "kdt",
                "项目标识", "proj1", "云标识", "fi", "应用标识", "ap", "苍穹资源目录", dir.resolve("home").toString(),
                "苍穹资源地址", NO_MC, "MC地址", "http://127.0.0.1:8090/", "zookeeper地址", "127.0.0.1:2181");
        // Later pairs override the defaults, so gradle(p, "应用标识", "") swaps out just that one
        // value.
        map.putAll(in(replaced));
        return map;
    }

    /** A bare repository (name.git) with one commit of the files (path, content pairs), served as is over dumb HTTP too. */
    private Path repo(String name, String... files) throws Exception {
        Path work = dir.resolve("work-" + name);
        for (int i = 0; i < files.length; i += 2) {
            // Nested paths such as code/app/src/A.java get their parent folders first.
            Files.createDirectories(work.resolve(files[i]).getParent());
            Files.writeString(work.resolve(files[i]), files[i + 1]);
        }
        git(work, "init", "-q");
        git(work, "add", "-A");
        git(work, "commit", "-qm", "init");
        // The bare clone lands in dir/name.git, which is returned for file URLs and for serve.
        git(dir, "clone", "-q", "--bare", work.toString(), name + ".git");
        // Writes info/refs so a plain file server can answer git's HTTP clone.
        git(dir.resolve(name + ".git"), "update-server-info");
        return dir.resolve(name + ".git");
    }

    private static void git(Path in, String... args) throws Exception {
        // The identity is passed per command so commits work without any global git configuration.
        List<String> cmd = new ArrayList<>(List.of("git", "-c", "user.name=dev", "-c", "user.email=dev@example.com"));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).directory(in.toFile()).redirectErrorStream(true).start();
        // Output is read before waitFor so a full pipe cannot block the process; it becomes the
        // failure message.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
    }

    /** Serves the bare repository's files at /name.git/ to user dev with password pw; others get 401. */
    private static HttpServer serve(Path bare) throws Exception {
        String auth = "Basic " + Base64.getEncoder().encodeToString("dev:pw".getBytes(StandardCharsets.UTF_8));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/" + bare.getFileName() + "/", ex -> {
            // Strips the leading slash, the name and its trailing slash, hence + 2;
            // /plain.git/info/refs becomes info/refs.
            Path file = bare.resolve(ex.getRequestURI().getPath().substring(bare.getFileName().toString().length() + 2));
            // Credentials are checked before the file lookup, so any request without them gets
            // 401.
            if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"git\"");
                ex.sendResponseHeaders(401, -1);
            } else if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                // A length of -1 tells the server there is no body, which covers empty files.
                ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                ex.getResponseBody().write(body);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
            ex.close();
        });
        http.start();
        return http;
    }

    private static String last(String kind) {
        List<String> list = HostLog.of(kind);
        // Fails when nothing of that kind was logged.
        return list.get(list.size() - 1);
    }

    private static String read(Path file) throws Exception {
        return Files.readString(file);
    }

    private static Properties props(Path file) throws Exception {
        Properties ps = new Properties();
        // Reading through a Reader decodes the file as UTF-8 before Properties parses it.
        try (Reader r = Files.newBufferedReader(file)) {
            ps.load(r);
        }
        return ps;
    }
}
