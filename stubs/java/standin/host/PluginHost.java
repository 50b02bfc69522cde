/*
 * Stand-in host example: does the IDE's part and no more. It reads META-INF/plugin.xml, creates the
 * classes it registers and calls them as the IDE would. Modes (see the README):
 *   open <project> [--wait s]                     open a project folder, then close it
 *   action <id> <project> [--select dir] [--force] run an action (update, then actionPerformed)
 *   toolwindow <project> [--search tab=key]...    show the tool window, select each tab, search, then
 *                                                 fill the inputs the tab shows (e.g. --input 下一页=click)
 *   settings                                      show the settings page, apply what was typed
 *   wizard <moduleTypeId> [--project dir]         run the new-project wizard of a module type
 *   run <project> <mainClass> [--jvm opt]... [--wait s] [--unsaved]  start a main class as the selected run
 *                                                 configuration (--unsaved: as a profile alone, nothing selected)
 *   psi <project> [--fetch-docs]                  hand a hand-built PSI model to completion, documentation, inspections
 * Every mode takes --input "label=value" (what the user types; see HostUi). With a display, dialogs
 * and wizard steps are real windows; headless they print what they show and answer OK.
 */
package standin.host;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResult;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.JavaMethodCallElement;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.VariableLookupItem;
import com.intellij.codeInspection.AbstractBaseJavaLocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.execution.ExecutionListener;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.application.ApplicationConfiguration;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.lang.java.JavaDocumentationProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.ModuleTypeManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;
import com.intellij.ui.SearchTextField;
import com.intellij.ui.content.Content;
import com.kingdee.kddt.common.Icons;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.w3c.dom.Element;

public class PluginHost {

    public static void main(String[] args) throws Exception {
        List<String> pos = new ArrayList<>();
        List<String> jvm = new ArrayList<>();
        List<String> searches = new ArrayList<>();
        String select = null;
        String projectOption = null;
        int wait = -1;
        boolean force = false;
        boolean fetchDocs = false;
        boolean unsaved = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--input": {
                    String in = args[++i];
                    int p = in.indexOf('=');
                    HostUi.inputs.put(in.substring(0, p), in.substring(p + 1).replace("\\n", "\n"));
                    break;
                }
                case "--select": select = args[++i]; break;
                case "--project": projectOption = args[++i]; break;
                case "--jvm": jvm.add(args[++i]); break;
                case "--search": searches.add(args[++i]); break;
                case "--wait": wait = Integer.parseInt(args[++i]); break;
                case "--force": force = true; break;
                case "--fetch-docs": fetchDocs = true; break;
                case "--unsaved": unsaved = true; break;
                default: pos.add(args[i]);
            }
        }
        String mode = pos.isEmpty() ? "" : pos.get(0);
        if (HostUi.headless()) {
            HostUi.watchDesktopBrowse();
        }
        switch (mode) {
            case "open": {
                Project project = ProjectManager.getInstance().openProject(pos.get(1));
                TimeUnit.SECONDS.sleep(Math.max(wait, 0));
                ProjectManager.getInstance().closeProject(project);
                break;
            }
            case "action": {
                Project project = ProjectManager.getInstance().openProject(pos.get(2));
                runAction(pos.get(1), project, select, force);
                ProjectManager.getInstance().closeProject(project);
                break;
            }
            case "toolwindow":
                toolWindow(pos.get(1), searches);
                break;
            case "settings":
                showSettings();
                break;
            case "wizard": {
                Project current = projectOption == null ? null : ProjectManager.getInstance().openProject(projectOption);
                runWizard(pos.get(1), current);
                break;
            }
            case "run": {
                Project project = ProjectManager.getInstance().openProject(pos.get(1));
                Process p = runConfiguration(project, pos.get(2), jvm, true, !unsaved);
                if (!p.waitFor(wait < 0 ? 60 : wait, TimeUnit.SECONDS)) {
                    p.destroy();
                }
                p.onExit().get();
                TimeUnit.MILLISECONDS.sleep(500);
                ProjectManager.getInstance().closeProject(project);
                break;
            }
            case "psi": {
                Project project = ProjectManager.getInstance().openProject(pos.get(1));
                psi(project, fetchDocs);
                ProjectManager.getInstance().closeProject(project);
                break;
            }
            default:
                System.out.println("usage: open|action|toolwindow|settings|wizard|run|psi ... (see the README)");
                System.exit(2);
        }
        HostUi.flush();
        ApplicationManager.getApplication().saveSettings();
        System.exit(0);
    }

    /** Runs an action registered in plugin.xml: update, then actionPerformed when enabled (or forced). */
    public static Presentation runAction(String id, Project project, String selectedDir, boolean force) {
        Element e = PluginXml.action(id);
        if (e == null) {
            throw new IllegalArgumentException("action not registered in plugin.xml: " + id);
        }
        AnAction action = PluginXml.instance(e.getAttribute("class"));
        Presentation presentation = new Presentation(e.getAttribute("text"));
        AnActionEvent event = new AnActionEvent(project, presentation);
        if (selectedDir != null) {
            VirtualFile dir = new VirtualFile(new File(selectedDir));
            event.putData(LangDataKeys.IDE_VIEW, () -> new PsiDirectory(project, dir));
        }
        action.update(event);
        HostLog.record("Action", presentation.getText() + (presentation.isEnabled() ? "" : " (disabled)"));
        // With force set, actionPerformed runs even when update left the action disabled, whereas
        // the IDE never performs an action whose update disabled it.
        if (presentation.isEnabled() || force) {
            action.actionPerformed(event);
        }
        HostUi.flush();
        return presentation;
    }

    /** Creates the tool window plugin.xml registers, as the IDE does when it is first shown. */
    public static ToolWindow createToolWindow(Project project) {
        List<Element> windows = PluginXml.extensions("toolWindow");
        if (windows.isEmpty()) {
            throw new IllegalStateException("no toolWindow registered in plugin.xml");
        }
        // Only the first registered toolWindow is created, while the IDE registers every
        // toolWindow element; its content is also built at once rather than when the window is
        // first shown.
        Element e = windows.get(0);
        ToolWindowFactory factory = PluginXml.instance(e.getAttribute("factoryClass"));
        ToolWindow window = new ToolWindow(e.getAttribute("id"));
        factory.createToolWindowContent(project, window);
        return window;
    }

    /** Types the key and Enter into the tab's search field, then waits for what it shows to change. */
    public static List<String> search(Content content, String key) throws InterruptedException {
        SearchTextField field = find(content.getComponent(), SearchTextField.class);
        field.getTextEditor().setText(key);
        return afterChange(content, () -> HostUi.type(field.getTextEditor(), key + "\n"));
    }

    /** Does what the user does in the tab, then waits for what it shows to change. */
    public static List<String> afterChange(Content content, Runnable user) throws InterruptedException {
        List<String> before = HostUi.texts(content.getComponent());
        user.run();
        List<String> after = before;
        for (int i = 0; i < 100 && after.equals(before); i++) {
            TimeUnit.MILLISECONDS.sleep(100);
            HostUi.flush();
            after = HostUi.texts(content.getComponent());
        }
        return after;
    }

    private static void toolWindow(String path, List<String> searches) throws InterruptedException {
        Project project = ProjectManager.getInstance().openProject(path);
        ToolWindow window = createToolWindow(project);
        Content[] contents = window.getContentManager().getContents();
        for (Content c : contents) {
            window.getContentManager().setSelectedContent(c);
            boolean focused = HostUi.focused != null && isInside(HostUi.focused, c.getComponent());
            HostLog.record("ToolWindow", window.getId() + " tab " + c.getDisplayName() + (focused ? ": cursor in its search field" : ""));
        }
        for (String s : searches) {
            int p = s.indexOf('=');
            for (Content c : contents) {
                if (c.getDisplayName().equals(s.substring(0, p))) {
                    HostLog.record("ToolWindow", c.getDisplayName() + " " + search(c, s.substring(p + 1)));
                    if (HostUi.inputs.keySet().stream().anyMatch(k -> HostUi.find(c.getComponent(), k) != null)) {
                        HostLog.record("ToolWindow", c.getDisplayName() + " " + afterChange(c, () -> HostUi.fill(c.getComponent())));
                    }
                }
            }
        }
        if (!HostUi.headless()) {
            JTabbedPane tabs = new JTabbedPane();
            for (Content c : contents) {
                tabs.addTab(c.getDisplayName(), c.getComponent());
            }
            tabs.addChangeListener(ev -> window.getContentManager().setSelectedContent(contents[tabs.getSelectedIndex()]));
            JOptionPane.showMessageDialog(null, tabs, window.getId(), JOptionPane.PLAIN_MESSAGE);
        }
        ProjectManager.getInstance().closeProject(project);
    }

    /** Shows the settings page plugin.xml registers; what the user changed is applied and saved. */
    public static Configurable showSettings() throws ConfigurationException {
        List<Element> pages = PluginXml.extensions("applicationConfigurable");
        if (pages.isEmpty()) {
            throw new IllegalStateException("no applicationConfigurable registered in plugin.xml");
        }
        // Only the first applicationConfigurable is shown, while the IDE lists every registered
        // page; it is made with create, so it is a new instance that the instance cache does not
        // hold.
        Configurable c = (Configurable) PluginXml.create(pages.get(0).getAttribute("instance"));
        JComponent component = c.createComponent();
        c.reset();
        HostLog.record("Settings", c.getDisplayName() + " " + HostUi.texts(component));
        boolean ok = true;
        if (HostUi.headless()) {
            HostUi.fill(component);
        } else {
            ok = JOptionPane.showConfirmDialog(null, component, c.getDisplayName(), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
        }
        if (ok && c.isModified()) {
            c.apply();
            c.reset();
            HostLog.record("Settings", "applied " + HostUi.texts(component));
        }
        c.disposeUIResources();
        ApplicationManager.getApplication().saveSettings();
        return c;
    }

    /**
     * Runs the new-project wizard of a module type plugin.xml registers: the builder's custom options
     * step and wizard steps in order (updateStep, the component, validate, updateDataModel, _commit),
     * then the builder creates the project and commits the module. Returns null when cancelled.
     */
    public static Project runWizard(String moduleTypeId, Project current) throws Exception {
        ModuleType<?> type = ModuleTypeManager.getInstance().findByID(moduleTypeId);
        if (type == null) {
            throw new IllegalArgumentException("module type not registered in plugin.xml: " + moduleTypeId);
        }
        ModuleBuilder builder = type.createModuleBuilder();
        WizardContext context = new WizardContext(current);
        if (current != null) { // New > Module on the project's folder: the IDE starts from that path and its name
            context.setProjectFileDirectory(Path.of(current.getBasePath()), true);
        }
        List<ModuleWizardStep> steps = new ArrayList<>();
        ModuleWizardStep custom = builder.getCustomOptionsStep(context, () -> { });
        if (custom != null) {
            steps.add(custom);
        }
        steps.addAll(Arrays.asList(builder.createWizardSteps(context, new com.intellij.openapi.roots.ui.configuration.ModulesProvider() { })));
        steps.addAll(Arrays.asList(builder.createFinishingSteps(context, new com.intellij.openapi.roots.ui.configuration.ModulesProvider() { })));
        steps.removeIf(s -> builder.getIgnoredSteps().stream().anyMatch(c -> c.isInstance(s)));
        for (ModuleWizardStep step : steps) {
            step._init();
            step.updateStep();
            JComponent component = step.getComponent();
            HostLog.record("Wizard", type.getName() + " " + HostUi.texts(component));
            // A step that fails validation ends the wizard with null when headless; in the IDE the
            // dialog stays on that step until it validates or the user cancels.
            while (true) {
                if (HostUi.headless()) {
                    HostUi.fill(component);
                } else if (JOptionPane.showConfirmDialog(null, component, type.getName(), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                    return null;
                }
                boolean valid;
                try {
                    valid = step.validate();
                } catch (ConfigurationException e) {
                    Messages.showErrorDialog(e.getMessage(), "错误");
                    valid = false;
                }
                if (valid) {
                    break;
                }
                if (HostUi.headless()) {
                    HostLog.record("Wizard", type.getName() + ": not valid, cancelled");
                    return null;
                }
            }
            step.updateDataModel();
        }
        for (ModuleWizardStep step : steps) {
            step._commit(true);
        }
        builder.setName(context.getProjectName());
        builder.setContentEntryPath(context.getProjectFileDirectory());
        Project project = builder.createProject(context.getProjectName(), context.getProjectFileDirectory());
        if (project != null) {
            builder.commitModule(project, new ModifiableModuleModel(project));
            if (!Arrays.asList(ProjectManager.getInstance().getOpenProjects()).contains(project)) {
                ProjectManager.getInstance().openProject(project);
            }
        }
        HostLog.record("Wizard", type.getName() + ": finished " + context.getProjectFileDirectory());
        return project;
    }

    /**
     * Starts a main class as a process, as the project's selected run configuration (an application
     * configuration, or another kind when application is false), and tells the execution listeners.
     * When saved is false it runs as a profile alone: no run configuration settings, nothing selected.
     */
    public static Process runConfiguration(Project project, String mainClass, List<String> jvmOptions, boolean application,
                                           boolean saved) throws Exception {
        RunConfiguration conf;
        if (application) {
            ApplicationConfiguration app = new ApplicationConfiguration(mainClass.substring(mainClass.lastIndexOf('.') + 1));
            app.setMainClassName(mainClass);
            conf = app;
        } else {
            conf = () -> "other";
        }
        RunnerAndConfigurationSettings settings = saved ? new RunnerAndConfigurationSettings(conf) : null;
        RunManagerImpl.getInstance(project).setSelectedConfiguration(settings);
        List<String> cmd = new ArrayList<>();
        // The command uses this host's own JVM and class path, not the JDK and module class path
        // that the IDE builds from the run configuration.
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.addAll(jvmOptions);
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(mainClass);
        Process process = new ProcessBuilder(cmd).inheritIO().start();
        ExecutionEnvironment env = new ExecutionEnvironment(project, conf, settings);
        ProcessHandler handler = new ProcessHandler(process);
        List<ExecutionListener> listeners = new ArrayList<>();
        for (String cls : PluginXml.listeners(ExecutionListener.class)) {
            listeners.add(PluginXml.instance(cls));
        }
        HostLog.record("Run", mainClass + " pid " + process.pid());
        for (ExecutionListener l : listeners) {
            // Listeners get only processStarted and, later, processTerminated; the IDE also sends
            // processStartScheduled, processStarting and processTerminating.
            l.processStarted("Run", env, handler);
        }
        process.onExit().thenRun(() -> {
            HostLog.record("Run", mainClass + " exited " + process.exitValue());
            for (ExecutionListener l : listeners) {
                l.processTerminated("Run", env, handler, process.exitValue());
            }
        });
        return process;
    }

    /** The completion contributors plugin.xml registers, given the host's own lookup elements. */
    public static CompletionResultSet complete(List<LookupElement> elements, PsiElement position) {
        List<CompletionResult> own = new ArrayList<>();
        for (LookupElement e : elements) {
            // Each host item gets an empty prefix matcher, so every item matches whatever was
            // typed, unlike the IDE, which matches items against the prefix at the caret.
            own.add(CompletionResult.wrap(e, new PrefixMatcher(""), null));
        }
        CompletionResultSet result = new CompletionResultSet(own);
        for (Element e : PluginXml.extensions("completion.contributor")) {
            CompletionContributor c = PluginXml.instance(e.getAttribute("implementationClass"));
            c.fillCompletionVariants(new CompletionParameters(position), result);
        }
        // The host's own items are passed only when no contributor passed or advertised anything;
        // in the IDE, items from other contributors still reach the list unless a contributor
        // stops or filters them.
        if (result.getPassed().isEmpty() && result.getAdvertisements().isEmpty()) {
            own.forEach(result::passResult);
        }
        return result;
    }

    /** How the IDE draws a completion item. */
    public static String render(LookupElement e) {
        LookupElementPresentation p = new LookupElementPresentation();
        e.renderElement(p);
        String color = p.getItemTextForeground() == null ? "default" : String.format("#%06x", p.getItemTextForeground().getRGB() & 0xffffff);
        return p.getItemText() + " bold=" + p.isItemTextBold() + " strikeout=" + p.isStrikeout() + " color=" + color
                + (p.getTypeIcon() == Icons.KINGDEE ? " icon=KINGDEE" : "") + " lookup=" + e.getAllLookupStrings();
    }

    /** The documentation links of the providers plugin.xml registers. */
    public static List<String> urlFor(PsiElement element) {
        for (Element e : PluginXml.extensions("lang.documentationProvider")) {
            JavaDocumentationProvider p = PluginXml.instance(e.getAttribute("implementationClass"));
            List<String> urls = p.getUrlFor(element, element);
            if (urls != null) {
                return urls;
            }
        }
        return null;
    }

    /** The problems the local inspections plugin.xml registers find in the element and below it. */
    public static List<ProblemDescriptor> inspect(Project project, PsiElement root) {
        List<ProblemDescriptor> problems = new ArrayList<>();
        for (Element e : PluginXml.extensions("localInspection")) {
            AbstractBaseJavaLocalInspectionTool tool = PluginXml.instance(e.getAttribute("implementationClass"));
            ProblemsHolder holder = new ProblemsHolder(project);
            var visitor = tool.buildVisitor(holder, true);
            PsiModel.walk(root, el -> el.accept(visitor));
            problems.addAll(holder.getResults());
        }
        return problems;
    }

    /** GET of a URL: status and body. */
    public static String fetch(String url) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(5000);
        con.setReadTimeout(10000);
        int status = con.getResponseCode();
        try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream()) {
            return status + " " + con.getContentType() + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void psi(Project project, boolean fetchDocs) throws Exception {
        PsiModel m = new PsiModel(project);
        List<LookupElement> items = new ArrayList<>();
        for (var method : List.of(m.getView, m.internalMethod, m.deprecatedMethod, m.legacyMethod, m.help)) {
            items.add(new JavaMethodCallElement(method));
        }
        for (var field : List.of(m.operationKey, m.internalField, m.value)) {
            items.add(new VariableLookupItem(field));
        }
        CompletionResultSet result = complete(items, m.caller);
        for (CompletionResult r : result.getPassed()) {
            HostLog.record("Completion", render(r.getLookupElement()));
        }
        HostLog.record("Completion", "advertisements " + result.getAdvertisements());
        List<String> urls = new ArrayList<>();
        for (PsiMember e : List.of(m.sdkClass, m.getView, m.registerListener, m.operationKey, m.internalMethod, m.nonSdkClass, m.sourceSdkClass)) {
            List<String> u = urlFor(e);
            HostLog.record("Documentation", PsiModel.describe(e) + " -> " + u);
            if (u != null) {
                urls.addAll(u);
            }
        }
        for (ProblemDescriptor p : inspect(project, m.caller.getParent())) {
            HostLog.record("Inspection", p.toString());
        }
        for (ProblemDescriptor p : inspect(project, m.samePackageCaller.getParent())) {
            HostLog.record("Inspection", "same package: " + p);
        }
        if (fetchDocs) {
            for (String url : urls) {
                HostLog.record("DocServer", url + " -> " + fetch(url));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(Component root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                T t = find(c, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static boolean isInside(Component c, Component root) {
        for (Component p = c; p != null; p = p.getParent()) {
            if (p == root) {
                return true;
            }
        }
        return false;
    }
}
