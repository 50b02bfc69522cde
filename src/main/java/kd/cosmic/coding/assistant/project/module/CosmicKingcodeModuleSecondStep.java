/*
 * Drives a project-wizard page that asks for a Git repository URL and a target directory, clones
 * the repository there, and decides whether the clone can be used. It embeds a ProjectNameStep,
 * reuses that step's name and path fields in its own form, and forwards every wizard callback to
 * it. validate runs the field checks, then a modal clone task, an optional retry with credentials,
 * and a check of the cloned layout. The clone and layout checks run only until isGitCloneFinished
 * is set, and each checked field value is copied into a system property named by its key.
 */
package kd.cosmic.coding.assistant.project.module;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.StaticLog;

import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.NamePathComponent;
import com.intellij.ide.util.projectWizard.ProjectNameStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.FieldPanel;
import com.intellij.ui.components.BrowserLink;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.kingdee.kddt.common.KddtConstants;
import com.kingdee.kddt.project.CosmicHomeUtil;
import com.kingdee.kddt.util.GitUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.project.dialog.GitUserPasswordDialog;
import kd.cosmic.coding.assistant.util.notification.NotificationUtil;

import org.jetbrains.annotations.NotNull;

public class CosmicKingcodeModuleSecondStep extends KdBaseModuleWizardStep {
    private static final String HELP_URL = "https://help.example/article/create-guide";
    /**
     * Key passed to validateInputData to select URL checking; it is also the system property name
     * the URL is stored under.
     */
    private static final String GIT_URL_KEY = "GIT_URK_KEY";

    private JTextField gitUrlComponent = new JTextField();
    private FieldPanel myPathPanel;
    private JTextField nameComponent = new JTextField();
    private JTextField pathComponent = new JTextField();

    private ProjectNameStep nameStep;
    /**
     * Wrapped steps that updateDataModel, updateStep, _commit and validate forward to; only
     * nameStep is ever added.
     */
    private List<ModuleWizardStep> steps = new ArrayList<>();

    private String gitUrl;
    private String user;
    private String passwd;
    /**
     * Text returned by the clone call, or an exception message; "SUCCESS" in any case means the
     * clone worked, and any other text is shown as the error.
     */
    private String gitCloneResult;
    private String projectDirPath;
    private String projectName;
    /**
     * Set once a clone passes every check; later validate calls then return true at once, so
     * moving back and forward in the wizard does not clone again.
     */
    private boolean isGitCloneFinished = false;
    /**
     * Holds CosmicHomeUtil.isNewCosmicProject for the cloned directory; when it is false the
     * directory must also pass the Gradle and code/docs checks.
     */
    private boolean isImportExistedCosmicProject = false;

    public CosmicKingcodeModuleSecondStep(WizardContext context) {
        super(context);
        // nameStep must exist before initGUI, which reads its component tree.
        steps.add(nameStep = new ProjectNameStep(context));
        initGUI();
    }

    private void initGUI() {
        final JComponent nameStepComponent = nameStep.getComponent();
        // Searches the name step's children for its NamePathComponent and reuses that component's
        // text fields, so what is typed in this form is what nameStep itself validates and
        // commits; if none matches, the initial text fields are kept.
        for (int i = 0, n = nameStepComponent.getComponentCount(); i < n; i++) {
            final Component c = nameStepComponent.getComponent(i);
            if (c instanceof NamePathComponent) {
                final NamePathComponent myNamePathComponent = ((NamePathComponent) c);
                nameComponent = myNamePathComponent.getNameComponent();
                pathComponent = myNamePathComponent.getPathComponent();
                myPathPanel = (FieldPanel) pathComponent.getParent();
                break;
            }
        }

        rootComponent = new BorderLayoutPanel();
        final GridBagLayout layout = new GridBagLayout();
        rootComponent.setLayout(layout);
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = JBInsets.create(8, 10);
        c.fill = GridBagConstraints.HORIZONTAL;
        double labelWeight = 0d;
        double contentWeight = 1d;

        c.gridx = 0;
        c.gridy = 0;
        BorderLayoutPanel titlePanel = new BorderLayoutPanel();
        final JBLabel titleLabel = new JBLabel("请填写代码仓地址");
        titleLabel.setFont(titleLabel.getFont().deriveFont(14f));
        titlePanel.addToLeft(titleLabel);

        titlePanel.addToRight(new BrowserLink("创建指引", HELP_URL));

        // The VerticalFlowLayout given here is replaced at once by a GridBagLayout, so rows are
        // placed by the constraints passed to addSubComponent.
        final JPanel formPanel = new JBPanel(new VerticalFlowLayout());
        formPanel.setLayout(new GridBagLayout());

        addSubComponent(formPanel, "代码仓地址:", gitUrlComponent, c, labelWeight, contentWeight, null);
        addSubComponent(formPanel, "项目目录:", myPathPanel, c, labelWeight, contentWeight,
                "项目目录的路径是指项目工程所属目录+项目工程名称的拼接路径");
        addSubComponent(formPanel, "项目名称:", nameComponent, c, labelWeight, contentWeight,
                "项目名称一般采用小写字母、数字及中划线的组合"
        );
        // The name field is read-only in this form, so the name is never typed here directly.
        nameComponent.setEditable(false);

        c.gridy++;
        rootComponent.add(titlePanel, c);

        c.gridy++;
        rootComponent.add(formPanel, c);

        // Seeds the wizard context with a default directory and project name before the user edits
        // anything.
        context.setProjectFileDirectory(KddtConstants.DEFAULT_COSMIC_PROJECT_PATH);
        context.setProjectName(Const.DEFAULT_PROJECT_NAME);
    }

    @Override
    public JComponent getComponent() {
        return rootComponent;
    }

    @Override
    public void updateDataModel() {
        for (ModuleWizardStep step : steps) {
            step.updateDataModel();
        }
    }

    @Override
    public void updateStep() {
        for (ModuleWizardStep step : steps) {
            step.updateStep();
        }
    }

    @Override
    public void _commit(boolean finishChosen) throws CommitStepException {
        for (ModuleWizardStep step : steps) {
            step._commit(finishChosen);
        }
    }

    @Override
    public boolean validate() throws ConfigurationException {
        // The embedded step is checked first; if it fails, validation stops before any clone is
        // attempted.
        for (ModuleWizardStep step : steps) {
            if (!step.validate()) {
                return false;
            }
        }

        // clone Git代码仓
        if (!isGitCloneFinished) {
            // Checks run in the order URL, path, name, and the first failure shows its own dialog
            // and stops here; these calls also set gitUrl and projectDirPath, which the steps
            // below use.
            if (!validateInputData(gitUrlComponent, GIT_URL_KEY, "代码仓地址格式错误!")) {
                return false;
            }
            if (!validateInputData(pathComponent, "PROJECT_PATH", "请选择项目目录!")) {
                return false;
            }
            if (!validateInputData(nameComponent, "PROJECT_NAME", "请填写项目名称!")) {
                return false;
            }

            // projectDirPath has already had "~" expanded by the path check, so the clone targets
            // the resolved directory.
            File projectDir = new File(projectDirPath);
            final Project project = context.getProject();
            String title = "正在校验......";
            // The clone runs in a cancellable modal task, and gitCloneResult is written inside it
            // and read after run returns; any exception becomes the result text and also raises an
            // error notification.
            ProgressManager.getInstance().run(
                    new Task.Modal(project, title, true) {
                        @Override
                        public void run(@NotNull ProgressIndicator pi) {
                            try {
                                pi.setText("正在校验代码仓: " + gitUrl);
                                gitCloneResult = GitUtils.cloneGitUrlToLocalDir(
                                        gitUrl,
                                        projectDir.getAbsolutePath())
                                ;
                                pi.setFraction(1);
                            } catch (Exception e) {
                                String msg = e.getLocalizedMessage();
                                gitCloneResult = msg;
                                NotificationUtil.showNotification(project, "校验Git代码仓失败！", msg, NotificationType.ERROR);
                            }
                        }
                    }
            );

            StaticLog.debug("gitCloneResult1: {}", gitCloneResult);
            StaticLog.debug("IS UNENCRYPTED_HTTP: {}", "Unencrypted HTTP".equalsIgnoreCase(gitCloneResult));

            // Only exact, case-insensitive equality with one of these two messages triggers the
            // credential prompt; any other failure text goes straight to the error dialog below.
            if ("Unencrypted HTTP".equalsIgnoreCase(gitCloneResult) ||
                    "could not read Username for".equalsIgnoreCase(gitCloneResult)) {
                // 弹出用户名密码输入框
                GitUserPasswordDialog dlg = new GitUserPasswordDialog();
                if (dlg.showAndGet()) {
                    // Credentials are read from the gitUserName and gitPassword system properties
                    // after the dialog is confirmed, not from the dialog object.
                    user = System.getProperty("gitUserName");
                    passwd = System.getProperty("gitPassword");
                    StaticLog.debug("gitCloneResult user: {}", user);

                    // If either value is blank no retry happens, and the first clone's failure
                    // text is what gets reported.
                    if (StrUtil.isNotBlank(user) && StrUtil.isNotBlank(passwd)) {
                        // Retries the same clone with the supplied credentials and overwrites
                        // gitCloneResult with the new outcome.
                        ProgressManager.getInstance().run(
                                new Task.Modal(project, title, true) {
                                    @Override
                                    public void run(@NotNull ProgressIndicator pi) {
                                        try {
                                            pi.setText("正在校验代码仓: " + gitUrl);
                                            gitCloneResult = GitUtils.cloneGitUrlToLocalDir(
                                                    gitUrl,
                                                    projectDir.getAbsolutePath(),
                                                    user, passwd);
                                            pi.setFraction(1);
                                        } catch (Exception e) {
                                            String msg = e.getLocalizedMessage();
                                            gitCloneResult = msg;
                                            NotificationUtil.showNotification(project, "校验Git代码仓失败！", msg, NotificationType.ERROR);
                                        }
                                    }
                                }
                        );
                    }
                } else {
                    // Cancelling the dialog replaces the failure text with an authentication
                    // message, which then fails the check below.
                    gitCloneResult = "Git认证失败，请正确填写用户名或密码。";
                }
            }

            // Only a result equal to "SUCCESS", ignoring case, lets validation continue.
            if (!"SUCCESS".equalsIgnoreCase(gitCloneResult)) {
                Messages.showErrorDialog(gitCloneResult, "输入错误");
                return false;
            }

            // The result is also published as the IS_IMPORT_EXISTED_PROJECT system property.
            isImportExistedCosmicProject = CosmicHomeUtil.isNewCosmicProject(projectDirPath);
            System.setProperty("IS_IMPORT_EXISTED_PROJECT", String.valueOf(isImportExistedCosmicProject));
            StaticLog.debug("isImportExistedCosmicProject: {}", isImportExistedCosmicProject);

            if (!isImportExistedCosmicProject) {
                // 校验克隆下来的仓库目录是否适合初始化协同开发项目工程
                boolean invalid = false;
                String errorMsg = null;

                // A cloned directory that CosmicHomeUtil.isGradleProject accepts is rejected
                // outright.
                boolean isExistedGradleProject = CosmicHomeUtil.isGradleProject(projectDirPath);
                if (isExistedGradleProject) {
                    invalid = true;
                    errorMsg = "此项目不是协同开发项目工程，无法继续后续操作!";
                } else {
                    // A code or docs directory holding at most one file, counted recursively, is
                    // deleted; for example, a docs folder with only a README is removed, while a
                    // code folder with two source files stays and makes the repository invalid.
                    File codeDir = new File(projectDirPath + "/code");
                    // 子目录为空或只有一个文件时, 直接删除
                    if (codeDir.isDirectory() && FileUtil.loopFiles(codeDir).size() <= 1) {
                        FileUtil.del(codeDir);
                    }
                    File docsDir = new File(projectDirPath + "/docs");
                    if (docsDir.isDirectory() && FileUtil.loopFiles(docsDir).size() <= 1) {
                        FileUtil.del(docsDir);
                    }

                    // This check runs after the deletes, so a code or docs entry still present
                    // here, such as a folder with two or more files, makes the repository
                    // unusable.
                    if (codeDir.exists() || docsDir.exists()) {
                        invalid = true;
                        errorMsg = "Git仓库目录[" + projectDirPath + "]下, 已存在非空目录(code或docs)，" +
                                "不符合协同开发项目工程初始化使用场景，请检查仓库根目录!";
                    }
                }

                // On rejection the whole cloned directory is removed, so a retry clones into an
                // empty path and passes the non-empty-directory check again.
                if (invalid) {
                    // 清理目录
                    FileUtil.del(new File(projectDirPath));
                    // show error msg and return false
                    Messages.showErrorDialog(errorMsg, "输入错误");
                    return false;
                }
            }

            // Marking the clone done and locking the URL and path fields keeps the cloned
            // directory and the form in step; the name field is already read-only.
            isGitCloneFinished = true;

            gitUrlComponent.setEditable(false);
            myPathPanel.setEditable(false);
        }

        return true;
    }

    /**
     * Validates one text field selected by key and stores the trimmed text into gitUrl or
     * projectDirPath as a side effect. On success the value is saved as a system property named by
     * key; on failure errorMsg is shown and false is returned. Trimming happens before any check,
     * so surrounding spaces never count.
     */
    private boolean validateInputData(JTextField field, String key, String errorMsg) {
        boolean invalid;
        String value = field.getText().trim();
        switch (key) {
            case GIT_URL_KEY:
                gitUrl = value;
                // value comes from trim and is never null, so the URL_PATTERN full match alone
                // decides; a partial match fails.
                invalid = value == null || !KddtConstants.URL_PATTERN.matcher(value).matches();
                break;
            case "PROJECT_PATH":
                projectDirPath = value;
                invalid = StrUtil.isBlank(projectDirPath);
                if (!invalid) {
                    // Every "~" is replaced with the user home, not only a leading one, and the
                    // field and wizard context are updated too; for example, "~/work/app" becomes
                    // the home directory followed by "/work/app".
                    if (projectDirPath.contains("~")) {
                        projectDirPath = projectDirPath.replace("~", KddtConstants.USER_HOME);
                        value = projectDirPath;
                        field.setText(projectDirPath);
                        this.context.setProjectFileDirectory(projectDirPath);
                    }
                    // A path that does not exist yet, or an empty directory, passes; an existing
                    // directory with entries fails with a message naming the path.
                    invalid = FileUtil.isNotEmpty(new File(projectDirPath));
                    if (invalid) {
                        errorMsg = "目录[" + projectDirPath + "]已经存在且不为空。";
                    }
                }
                break;
            default:
                // Any other key, such as PROJECT_NAME, only needs non-blank text.
                invalid = StrUtil.isBlank(value);
                break;
        }

        StaticLog.debug("SecondStep-key: {}, invalid: {}, value: {}", key, invalid, value);
        if (invalid) {
            Messages.showErrorDialog(errorMsg, "输入错误");
            return false;
        } else {
            // For the path key this stores the expanded path, since value was updated above.
            System.setProperty(key, value);
        }

        return true;
    }

}
