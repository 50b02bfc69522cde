/*
 * Provides the IntelliJ wizard step that gathers developer, project, cloud and app identifiers,
 * server URLs and a resource directory, checks them, and passes them to the Gradle project
 * initializer. It wraps an optional JDK step and a ProjectNameStep in its steps list and forwards
 * the _init, _commit, validate, updateStep and updateDataModel calls to them in list order.
 * updateStep builds the panel once through initGUI and fills in defaults. validate runs each field
 * through validateInputData, which stores every accepted value as a JVM system property named by
 * its COSMIC_* key. updateDataModel reads those properties back in
 * initCosmicProjectGradleTemplate, so it depends on a prior successful validate.
 */
package kd.cosmic.coding.assistant.project.module;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.StaticLog;

import com.intellij.ide.util.BrowseFilesListener;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.NamePathComponent;
import com.intellij.ide.util.projectWizard.ProjectJdkForModuleStep;
import com.intellij.ide.util.projectWizard.ProjectNameStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ui.configuration.JdkComboBox;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.FieldPanel;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.kingdee.kddt.common.KddtConstants;
import com.kingdee.kddt.common.TemplateType;
import com.kingdee.kddt.project.CosmicGradleProjectInitializer;
import com.kingdee.kddt.project.CosmicHomeUtil;
import com.kingdee.kddt.project.CosmicProjectConfig;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.project.init.CosmicJdkUtil;
import kd.cosmic.coding.assistant.setting.AppSettingsState;

import org.gradle.zlb.GradleUtils;

/**
 * isNewSubProject selects module creation inside an open project; otherwise a new project is
 * built, or an existing one is imported when the IS_IMPORT_EXISTED_PROJECT system property is set.
 */
public class CosmicGradleModuleWizardStep extends KdBaseModuleWizardStep {


	private ProjectNameStep nameStep;
	private JTextField resUrlComponent = new JTextField();
	private JTextField nameComponent = new JTextField();
	private JTextField pathComponent = new JTextField();
	/**
	 * Default ZK address; validateInputData only requires this field to be non-blank.
	 */
	private JTextField zkComponent = new JTextField("127.0.0.1:2181");
	private JTextField devFlagComponent = new JTextField();
	private JTextField projectFlagComponent = new JTextField();
	private JTextField cloudFlagComponent = new JTextField();
	private JTextField appFlagComponent = new JTextField();
	private FieldPanel myPathPanel;
	private JTextField cosmicHomeComponent = new JTextField();
	/**
	 * Default MC address; it must match KddtConstants.URL_PATTERN to pass validation.
	 */
	private JTextField mcUrlComponent = new JTextField("http://127.0.0.1:8090/");

	/**
	 * Order matters: the JDK step, when present, comes before the name step, and every forwarding
	 * loop and validate stop at the first failing step in this order.
	 */
	private List<ModuleWizardStep> steps = new ArrayList<>();
	private String devFlag;
	private String projectFlag;
	private String cloudFlag;
	private ProjectJdkForModuleStep jdkStep;
	private JdkComboBox myJdkChooser;
	/**
	 * Replaced in both constructor branches, and later by the fallback in initGUI when it is
	 * blank.
	 */
	private String cosmicHome = System.getenv("COSMIC_HOME");
	/**
	 * Must match the item order of templateSelectBox: selected index 0 gives app, 1 gives cloud, 2
	 * gives multi.
	 */
	private TemplateType[] templates = { TemplateType.app, TemplateType.cloud, TemplateType.multi };
	private TemplateType templateType;
	private ComboBox<String> templateSelectBox = new ComboBox<String>(
			new String[] { templates[0].getDesc(), templates[1].getDesc(), templates[2].getDesc() });
	private static final String HELP_URL = "https://help.example/link/s/cosmic";
	private boolean isGitBaseProject = false;
	private boolean isNewCosmicProject = true;
	private boolean isImportExistedCosmicProject = false;

	/**
	 * Filled from the project in import mode by updateStep and overwritten from the COSMIC_RES_URL
	 * property in initCosmicProjectGradleTemplate.
	 */
	private String cosmicResUrl = null;

	/**
	 * In sub-project mode the resource home and project style come from the open project's base
	 * path. In that mode a JDK step is created only to borrow its combo box and is not added to
	 * steps, so it is never validated or committed. New projects keep the JDK step in steps.
	 */
	public CosmicGradleModuleWizardStep(WizardContext context, boolean isGitBaseProject, boolean isNewCosmicProject) {
		super(context);
		this.isGitBaseProject = isGitBaseProject;
		if (isNewSubProject) {
			cosmicHome = CosmicHomeUtil.getCosmicHome(myProject.getBasePath());
			this.isNewCosmicProject = CosmicHomeUtil.isNewCosmicProject(myProject.getBasePath());
			myJdkChooser = (JdkComboBox) new ProjectJdkForModuleStep(context, JavaSdk.getInstance()).getPreferredFocusedComponent();
		} else {
			cosmicHome = System.getenv("COSMIC_HOME");
			this.isNewCosmicProject = isNewCosmicProject;
			jdkStep = new ProjectJdkForModuleStep(context, JavaSdk.getInstance());
			myJdkChooser = (JdkComboBox) jdkStep.getPreferredFocusedComponent();
			steps.add(jdkStep);
		}
		// The name step is added in every mode, so steps never holds fewer than one entry.
		steps.add(nameStep = new ProjectNameStep(context));
	}

	/**
	 * Builds the panel only once: isInited is set at the very end, so if a step throws before
	 * then, the next call rebuilds the panel from the start.
	 */
	private void initGUI() {
		if (isInited) {
			return;
		}

		StaticLog.debug("苍穹模板工程向导-initGUI");
		// Only the text "true" (in any case) enables import mode; an absent property leaves it
		// off.
		isImportExistedCosmicProject = "true"
				.equalsIgnoreCase(System.getProperty("IS_IMPORT_EXISTED_PROJECT"));

		// 2 重新构造界面面板 rootComponent
		// 2.1 获取工程名称、工程目录输入项
		JComponent nameStepComponent = nameStep.getComponent();
		NamePathComponent myNamePathComponent = null;
		// Takes the first NamePathComponent among the name step's direct children, so the name and
		// path fields shown here are the same fields the ProjectNameStep itself holds.
		for (int i = 0, count = nameStepComponent.getComponentCount(); i < count; i++) {
			Component child = nameStepComponent.getComponent(i);
			if (child instanceof NamePathComponent) {
				myNamePathComponent = (NamePathComponent) child;
				nameComponent = myNamePathComponent.getNameComponent();
				pathComponent = myNamePathComponent.getPathComponent();
				// The parent FieldPanel holds the path field and its browse button, and the whole
				// panel is placed in the layout.
				myPathPanel = (FieldPanel) pathComponent.getParent();
				break;
			}
		}

		// 2.2 配置向导面板
		rootComponent = new BorderLayoutPanel();
		GridBagLayout layout = new GridBagLayout();
		rootComponent.setLayout(layout);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = JBInsets.create(8, 10);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		double labelWeight = 0.0;
		double contentWeight = 1.0;

		constraints.gridx = 0;
		constraints.gridy = 0;

		BorderLayoutPanel titlePanel = new BorderLayoutPanel();

		JPanel basePanel = new JBPanel(new VerticalFlowLayout());
		GridBagLayout basePanelLayout = new GridBagLayout();
		basePanel.setLayout(basePanelLayout);

		JPanel serverPanel = new JBPanel(new VerticalFlowLayout());
		GridBagLayout serverPanelLayout = new GridBagLayout();
		serverPanel.setLayout(serverPanelLayout);

		JBLabel titleLabel = null;
		if (!isNewSubProject) {
			titleLabel = new JBLabel("填写工程信息");
		} else {
			titleLabel = new JBLabel("创建苍穹子应用模块");
		}

		titleLabel.setFont(titleLabel.getFont().deriveFont(16.0f));
		titlePanel.addToLeft(titleLabel);

		// Main Panel
		// COSMIC ROOT
		if (StrUtil.isBlank(cosmicHome)) {
			cosmicHome = KddtConstants.DEFAULT_COSMIC_HOME_PATH;
			if (!FileUtil.exist(cosmicHome)) {
				FileUtil.mkdir(cosmicHome);
			}
		}

		FileChooserDescriptor chooserDescriptor = (FileChooserDescriptor) BrowseFilesListener.SINGLE_DIRECTORY_DESCRIPTOR
				.clone();
		BrowseFilesListener browseButtonActionListener = new BrowseFilesListener(cosmicHomeComponent, "请选择（指定）苍穹资源包的下载目录", "苍穹依赖包及静态资源", chooserDescriptor) {
			@Override
			public void actionPerformed(ActionEvent e) {
				super.actionPerformed(e);
			}
		};

		FieldPanel cosmicHomeComponentPanel = new FieldPanel(cosmicHomeComponent, null, null, browseButtonActionListener, null);

		cosmicHomeComponent.setText(cosmicHome);
		resUrlComponent = new JTextField();
		resUrlComponent.setText(AppSettingsState.getInstance().defaultMCServerUrl);
		resUrlComponent.setCaretPosition(0);
		// Keeps the field's current preferred height but fixes its width at 200, so a long URL
		// does not widen the grid column.
		resUrlComponent.setPreferredSize(new Dimension(200, resUrlComponent.getPreferredSize().height));

		// Basic Panel
		if (!isNewSubProject) {
			if (!isImportExistedCosmicProject) {
				addJLabelComponent(basePanel, "---项目基本信息---", constraints, labelWeight, "", 14f);
				addSubComponent(basePanel, "项目目录:", myPathPanel, constraints, labelWeight, contentWeight,
						"项目目录的路径是指项目工程所属目录+项目工程名称的拼接路径");
				addSubComponent(basePanel, "项目名称:", nameComponent, constraints, labelWeight, contentWeight,
						"项目名称一般采用小写字母、数字及中划线的组合");
				addSubComponent(basePanel, "JDK版本:", myJdkChooser, constraints, labelWeight, contentWeight,
						"苍穹开发要求JDK版本必须为1.8");
			}
			if (!isImportExistedCosmicProject) {
				addSubComponent(basePanel, "苍穹模板:", templateSelectBox, constraints, labelWeight, contentWeight,
						"目前支持的苍穹模板有【一个应用一个工程】、【一个应用多个工程】、【一个云一个工程】。小规模团队推荐第1种方式，大规模团队推荐使用第2种。注：只有在部署方式允许的情况下，才能使用第3种。");

				if (isGitBaseProject) {
					myPathPanel.setEditable(false);
				}
				// The project name field is read-only; for new non-Git projects the context
				// receives Const.DEFAULT_PROJECT_NAME at the end of this method.
				nameComponent.setEditable(false);
			}
		} else {
			myPathPanel.setEditable(false);
			addSubComponent(basePanel, "项目根目录:", myPathPanel, constraints, labelWeight, contentWeight,
					"项目根目录是指苍穹子应用模块工程的上级目录");
		}
		// For a module in an existing project, the developer flag, project flag and template type
		// are read from that project, and the flag fields are locked. This leaves only the cloud
		// and app flags for the user to enter, and validate uses templateType as set here because
		// no template combo is shown.
		if (isNewSubProject) {
			String projectPath = myProject.getBasePath();
			devFlag = CosmicHomeUtil.getDevFlag(projectPath);
			devFlagComponent.setText(devFlag);
			devFlagComponent.setEditable(false);

			// A project flag exists only for new-style projects, so it is neither read nor shown
			// otherwise.
			if (isNewCosmicProject) {
				projectFlag = CosmicHomeUtil.getProjectFlag(projectPath);
				projectFlagComponent.setText(projectFlag);
				projectFlagComponent.setEditable(false);
			}
			templateType = CosmicHomeUtil.getTemplateType(projectPath);
		}
		if (!isImportExistedCosmicProject) {
			addSubComponent(basePanel, "开发商标识:", devFlagComponent, constraints, labelWeight, contentWeight, "开发商标识，只包含小写字母和数字，且以字母开头，长度为2-4位。");
		}
		if (!isImportExistedCosmicProject) {
			if (isNewCosmicProject) {
				addSubComponent(basePanel, "项目标识:", projectFlagComponent, constraints, labelWeight, contentWeight,
						"用户自定义，5位（小写字母+数字），首位为字母。");
			}
		}
		if (!isImportExistedCosmicProject) {
			// The hint is built from a shared template by replacing FLAG with 云, LEN with 17 and
			// CODE with fi; the app hint below uses 应用, 22 and ap.
			addSubComponent(basePanel, "云标识:", cloudFlagComponent, constraints, labelWeight, contentWeight,
					"FLAG标识，只能包含小写字母和数字，且以字母开头，长度为2~LEN个字符。该标识是自定义的，可根据项目情况自行命名，一般为所要开发的FLAG的英文简称。也指不含开发商标识的FLAG编码，如xxx_CODE,标识为CODE。"
							.replaceAll("FLAG", "云").replaceAll("LEN", "17").replaceAll("CODE", "fi"));
			addSubComponent(basePanel, "应用标识:", appFlagComponent, constraints, labelWeight, contentWeight,
					"FLAG标识，只能包含小写字母和数字，且以字母开头，长度为2~LEN个字符。该标识是自定义的，可根据项目情况自行命名，一般为所要开发的FLAG的英文简称。也指不含开发商标识的FLAG编码，如xxx_CODE,标识为CODE。"
							.replaceAll("FLAG", "应用").replaceAll("LEN", "22").replaceAll("CODE", "ap"));
		}

		// Server Panel
		if (!isNewSubProject) {

			if (!isImportExistedCosmicProject) {
				addJLabelComponent(serverPanel, "---服务器信息---", constraints, labelWeight, "", 14f);
			} else {
				addSubComponent(serverPanel, "JDK版本:", myJdkChooser, constraints, labelWeight, contentWeight,
						"苍穹开发要求JDK版本必须为1.8");
			}

			addSubComponent(serverPanel, "苍穹资源目录", cosmicHomeComponentPanel, constraints, labelWeight, contentWeight,
					"苍穹资源目录是苍穹依赖Jar包与静态资源的存放目录，可通过配置系统环境变量COSMIC_HOME，实现多项目共用苍穹资源目录。该目录可指定为由苍穹开发者工具创建的苍穹环境目录或原轻量级环境的安装目录等。注意，苍穹资源目录必须存放在读写性能高的固态磁盘中，否则会导致开发与构建效率低等性能问题。");
			addSubComponent(serverPanel, "苍穹资源地址:", resUrlComponent, constraints, labelWeight, contentWeight,
					Const.DEFAULT_MC_SERVER_TIP);

			if (StrUtil.isNotBlank(cosmicResUrl)) {
				resUrlComponent.setText(cosmicResUrl);
			}

			if (!isImportExistedCosmicProject) {

				addSubComponent(serverPanel, "MC地址:", mcUrlComponent, constraints, labelWeight, contentWeight,
						"苍穹MC服务URL，一般为http://苍穹MC服务IP地址:端口");
				addSubComponent(serverPanel, "zookeeper地址:", zkComponent, constraints, labelWeight, contentWeight,
						"ZK服务的IP与端口，支持配置zk账号与密码，如：127.0.0.1:2181?user=xxx&password=xxx");
			}
		}

		// Rows are stacked in this order: title, basic section, the server section for new
		// projects, then a filler row.
		constraints.gridy++;
		rootComponent.add(titlePanel, constraints);

		constraints.gridy++;
		rootComponent.add(basePanel, constraints);

		if (!isNewSubProject) {
			constraints.gridy++;
			rootComponent.add(serverPanel, constraints);
		}

		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = labelWeight;
		// The blank label takes all spare vertical space (weighty 1.0), which keeps the rows above
		// pinned to the top; the constraints are cloned because the shared object is changed after
		// each add.
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.VERTICAL;
		rootComponent.add(new JBLabel(" "), constraints.clone());
		// Only new projects outside a Git base get the default directory and name preset in the
		// wizard context.
		if (!isNewSubProject && !isGitBaseProject) {
			context.setProjectFileDirectory(KddtConstants.DEFAULT_COSMIC_PROJECT_PATH);
			context.setProjectName(Const.DEFAULT_PROJECT_NAME);
		}
		isInited = true;
	}

	@Override
	public void _init() {
		StaticLog.debug("苍穹模板工程向导-_init");

		// Each wrapped step is initialised in steps order.
		for (ModuleWizardStep step : steps) {
			step._init();
		}
	}

	@Override
	public void _commit(boolean finishChosen) throws CommitStepException {
		StaticLog.debug("苍穹模板工程向导-_commit");

		// A CommitStepException from any wrapped step stops the loop and propagates, so later
		// steps are not committed.
		for (ModuleWizardStep step : steps) {
			step._commit(finishChosen);
		}
	}

	@Override
	public JComponent getComponent() {
		// Stays at whatever rootComponent holds until updateStep has run initGUI.
		return rootComponent;
	}

	/**
	 * 验证输入数据，通过后将值写入以 msgKey 命名的系统属性
	 */
	private boolean validateInputData(JTextField textField, String msgKey, String errorMsg) {
		// Leading and trailing spaces are trimmed, so the value stored in the system property is
		// the trimmed text.
		String msgValue = textField.getText().trim();
		// Starts as failed, so a check must explicitly clear this flag before the value is
		// accepted.
		boolean validateFailed = true;

		// The key selects the rule; keys with no case, such as COSMIC_ZK_URL and COSMIC_HOME, only
		// need non-blank text.
		switch (msgKey) {
		case "COSMIC_PROJECT_FLAG":
			validateFailed = msgValue == null || !KddtConstants.PROJECTFLG_PATTERN.matcher(msgValue).matches();
			break;
		case "COSMIC_DEVELOPER_FLAG":
			validateFailed = msgValue == null || !KddtConstants.DEVFLG_PATTERN.matcher(msgValue).matches();
			break;
		case "COSMIC_CLOUD_FLAG":
		case "COSMIC_APP_FLAG":

			// With the cloud template a blank app flag becomes "app" before matching, and "app" is
			// then the value stored.
			if ("COSMIC_APP_FLAG".equalsIgnoreCase(msgKey) && templateType == TemplateType.cloud && StrUtil.isBlank(msgValue)) {
				msgValue = "app";
			}

			if ("COSMIC_APP_FLAG".equalsIgnoreCase(msgKey)) {
				validateFailed = msgValue == null || !KddtConstants.APPFLG_PATTERN.matcher(msgValue).matches();
			} else {
				validateFailed = msgValue == null || !KddtConstants.CLOUDFLG_PATTERN.matcher(msgValue).matches();
			}

			// After the format check passes, the app flag also checks the target location. This
			// check reads this.devFlag, this.projectFlag and this.cloudFlag, which validate sets
			// beforehand, so the app flag must be checked last.
			if (!validateFailed && "COSMIC_APP_FLAG".equalsIgnoreCase(msgKey)) {
				String parentPath = null;
				String newPath = null;
				if (isNewSubProject) {

					parentPath = context.getProject().getBasePath();
					String yyName = msgValue;
					String yunName = this.cloudFlag + "/";

					// New-style example: dev ab, project p0001, cloud fi, app ap. The app template
					// gives code/fi/ab-p0001-fi-ap under the base path, and the cloud template
					// gives code/fi/ab-p0001-fi.
					if (isNewCosmicProject) {
						switch (templateType) {
						case app:
							yunName += this.devFlag + "-" + this.projectFlag + "-" + this.cloudFlag + "-" + yyName;
							break;
						case cloud:
							yunName += this.devFlag + "-" + this.projectFlag + "-" + this.cloudFlag;
							break;
						default:
							yunName += "/" + yyName;
							break;
						}
						newPath = parentPath + "/code/" + yunName;
					} else {
						// Older-style example with dev ab, cloud fi, app ap: the app template
						// gives fi/ab-fi-ap, while the cloud template replaces the whole value
						// with ab-fi, with no cloud directory prefix.
						switch (templateType) {
						case app:
							yunName += this.devFlag + "-" + this.cloudFlag + "-" + yyName;
							break;
						case cloud:
							yunName = this.devFlag + "-" + this.cloudFlag;
							break;
						default:
							yunName += "/" + yyName;
							break;
						}
						newPath = parentPath + "/" + yunName;
					}

					// Fails only when the computed module path already exists, and the message is
					// chosen by template type.
					validateFailed = FileUtil.exist(newPath);
					if (templateType == TemplateType.cloud) {
						errorMsg = "[" + newPath + "]路径下, 已存在苍穹云工程模块，请检查云标识是否填写正确!";
					} else {
						errorMsg = "[" + newPath + "]路径下, 已存在苍穹子应用模块工程，请检查云标识或应用标识是否填写正确!";
					}
				} else {
					if (isNewCosmicProject && isGitBaseProject) {
						// Backslashes are turned into slashes so Windows paths join correctly with
						// "/code" and "/docs".
						parentPath = pathComponent.getText().trim().replaceAll("\\\\", "/");
						validateFailed = false;

						File codeDir = new File(parentPath + "/code");
						// loopFiles lists files recursively. A code or docs directory holding at
						// most one file is deleted here during validation. If either directory
						// still exists afterwards, validation fails.
						if (codeDir.isDirectory() && FileUtil.loopFiles(codeDir).size() <= 1) {
							FileUtil.del(codeDir);
						}

						File docsDir = new File(parentPath + "/docs");
						if (docsDir.isDirectory() && FileUtil.loopFiles(docsDir).size() <= 1) {
							FileUtil.del(docsDir);
						}

						if (codeDir.exists() || docsDir.exists()) {
							validateFailed = true;
						}

						if (validateFailed) {
							errorMsg = "Git仓库目录[" + parentPath + "]下, 已存在非空目录(code或docs)，请检查仓库根目录!";
						}
					} else {
						// Other new projects need a target directory that is empty or absent; a
						// missing path counts as empty, so validation passes.
						parentPath = pathComponent.getText().trim().replaceAll("\\\\", "/");
						validateFailed = FileUtil.isNotEmpty(new File(parentPath));
						errorMsg = "[" + parentPath + "]路径下, 已存在苍穹主工程项目且该目录不为空，请检查工程路径!";
					}
				}
			}
			break;
		case "COSMIC_MC_URL":
		case "COSMIC_RES_URL":
			// The MC and resource URLs share one pattern.
			validateFailed = msgValue == null || !KddtConstants.URL_PATTERN.matcher(msgValue).matches();
			break;
		default:
			validateFailed = StrUtil.isBlank(msgValue);
		}

		if (validateFailed) {
			// For the app flag, errorMsg may already have been replaced by one of the path
			// messages above.
			Messages.showErrorDialog(errorMsg, "输入错误");
			return false;
		}
		// Accepted values are stored as JVM-wide system properties, so they last for the whole IDE
		// process and are overwritten by the next validation.
		System.setProperty(msgKey, msgValue);
		return true;
	}

	@Override
	public boolean validate() throws ConfigurationException {
		StaticLog.debug("苍穹模板工程向导-validate");

		// 验证gradle
		if (!GradleUtils.isNetworkReachable()) {
			String localGradleVersion = GradleUtils.getGradleVersion();

			if (!GradleUtils.isValidVersion(localGradleVersion)) {
				Messages.showErrorDialog(
						"当前网络无法下载Gradle工具，请手工下载Gradle工具(版本要求7.6.3+)，并配置系统环境变量【GRADLE_HOME】与【GRADLE_USER_HOME】。GRADLE_HOME为Gradle的安装目录，GRADLE_USER_HOME为Gradle的缓存目录，不能与GRADLE_HOME目录相同。",
						"Gradle错误提示");
				return false;
			}
			if (GradleUtils.isGradleUserHomeSameWithGradleHome()) {
				Messages.showErrorDialog(
						"请正确配置系统环境变量【GRADLE_USER_HOME】, GRADLE_USER_HOME为Gradle的缓存目录，不能与GRADLE_HOME目录相同。",
						"Gradle错误提示");
				return false;
			}
		}

		// 验证校验配置参数
		if (!isImportExistedCosmicProject) {
			if (isNewSubProject) {

				// Creating a module is refused while any kind of progress indicator is active.
				ProgressManager progressManager = ProgressManager.getInstance();

				if (progressManager.hasProgressIndicator() || progressManager.hasUnsafeProgressIndicator()
						|| progressManager.hasModalProgressIndicator()) {
					Messages.showInfoMessage("后台任务正在处理，请处理完成后再创建模块", "提示");
					return false;
				}
			} else {
				// The template is read before the flags are checked, because the app flag's path
				// check depends on templateType.
				int projectTemplateIndex = templateSelectBox.getSelectedIndex();
				templateType = templates[projectTemplateIndex];
			}

			// Each flag is validated and then read back into its field before the app flag, whose
			// path check builds on devFlag, projectFlag and cloudFlag.
			if (!validateInputData(devFlagComponent, "COSMIC_DEVELOPER_FLAG",
					"格式错误! 开发商标识，只包含小写字母和数字，且以字母开头，长度为2-4位。")) {
				return false;
			}
			devFlag = System.getProperty("COSMIC_DEVELOPER_FLAG");

			if (isNewCosmicProject) {
				if (!validateInputData(projectFlagComponent, "COSMIC_PROJECT_FLAG",
						"格式错误! 项目标识有误，只能包含小写字母和数字，且以字母开头，长度为5。")) {
					return false;
				}
				projectFlag = System.getProperty("COSMIC_PROJECT_FLAG");
			}

			// FLAG标识，只能包含小写字母和数字，且以字母开头，长度为2~17个字符。该标识是自定义的，可根据项目情况自行命名，一般为所要开发的FLAG的英文简称。也指不含开发商标识的FLAG编码，如xxx_CODE,标识为CODE。
			if (!validateInputData(cloudFlagComponent, "COSMIC_CLOUD_FLAG",
					"格式错误! FLAG标识，只能包含小写字母和数字，且以字母开头，长度为2~17个字符。该标识是自定义的，可根据项目情况自行命名，一般为所要开发的FLAG的英文简称。也指不含开发商标识的FLAG编码，如xxx_CODE,标识为CODE。"
							.replaceAll("FLAG", "云").replaceAll("LEN", "17").replaceAll("CODE", "fi"))) {
				return false;
			}
			cloudFlag = System.getProperty("COSMIC_CLOUD_FLAG");

			// FLAG标识，只能包含小写字母和数字，且以字母开头，长度为2~22个字符。该标识是自定义的，可根据项目情况自行命名，一般为所要开发的FLAG的英文简称。也指不含开发商标识的FLAG编码，如xxx_CODE,标识为CODE。
			if (!validateInputData(appFlagComponent, "COSMIC_APP_FLAG",
					"格式错误! FLAG标识，只能包含小写字母和数字，且以字母开头，长度为2~22个字符。该标识是自定义的，可根据项目情况自行命名，一般为所要开发的FLAG的英文简称。也指不含开发商标识的FLAG编码，如xxx_CODE,标识为CODE。"
							.replaceAll("FLAG", "应用").replaceAll("LEN", "22").replaceAll("CODE", "ap"))) {
				return false;
			}

			if (!validateInputData(zkComponent, "COSMIC_ZK_URL", "ZK服务地址格式错误!")) {
				return false;
			}

			if (!validateInputData(mcUrlComponent, "COSMIC_MC_URL", "MC服务地址格式错误!")) {
				return false;
			}
		}

		// The resource URL and the resource home are checked in every mode, including import.
		if (!validateInputData(resUrlComponent, "COSMIC_RES_URL", "苍穹资源URL地址格式错误!")) {
			return false;
		}

		if (!validateInputData(cosmicHomeComponent, "COSMIC_HOME", "苍穹资源目录格式错误!")) {
			return false;
		}

		// The wrapped steps are validated only after all of this step's own checks pass.
		for (ModuleWizardStep step : steps) {
			if (!step.validate()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void updateStep() {
		StaticLog.debug("苍穹模板工程向导-updateStep");

		// The first call builds the panel; later calls skip straight to refreshing values.
		initGUI();

		for (ModuleWizardStep step : steps) {
			step.updateStep();
		}

		// Prefers the URL stored in the wizard context and falls back to the settings default. It
		// rewrites the field each time the step is shown, so earlier edits are replaced.
		String resUrl = context.getUserData(Const.WIZARD_MC_SERVER_URL);
		if(resUrl == null || resUrl.isEmpty()) {
			resUrl = AppSettingsState.getInstance().defaultMCServerUrl;
		}

		resUrlComponent.requestFocus();
		this.resUrlComponent.setText(resUrl);
		this.resUrlComponent.setCaretPosition(0);

		// When a default JDK is found, it is selected both in the combo box and in the wizard
		// context; otherwise both are left as they are.
		Sdk cosmicJdk = CosmicJdkUtil.getDefaultJdkForCosmic(context);
		if (cosmicJdk != null) {
			StaticLog.debug("set defualt jdk to: {}", cosmicJdk);
			myJdkChooser.setSelectedJdk(cosmicJdk);
			context.setProjectJdk(cosmicJdk);
			StaticLog.debug("myJdkChooser.getSelectedJdk(): {}", this.myJdkChooser.getSelectedJdk());
		}

		StaticLog.debug("苍穹模板工程向导-updateStep isGitBaseProject : {}", isGitBaseProject);

		String path = context.getProjectFileDirectory();
		StaticLog.debug("苍穹模板工程向导-updateStep projectPath : {}", path);
		// In a Git-based project, a non-blank developer or project flag found at the path is
		// filled in and locked; a blank one leaves its field editable.
		if (isGitBaseProject) {
			devFlag = CosmicHomeUtil.getDevFlag(path);
			StaticLog.debug("苍穹模板工程向导-updateStep devFlag : {}", devFlag);
			if (StrUtil.isNotBlank(devFlag)) {
				devFlagComponent.setText(devFlag);
				devFlagComponent.setEditable(false);
			}
			projectFlag = CosmicHomeUtil.getProjectFlag(path);
			StaticLog.debug("苍穹模板工程向导-updateStep projectFlag : {}", projectFlag);
			if (StrUtil.isNotBlank(projectFlag)) {
				projectFlagComponent.setText(projectFlag);
				projectFlagComponent.setEditable(false);
			}

			// Import mode reloads the resource URL and home from the existing project, which
			// replaces the defaults set above.
			if (isImportExistedCosmicProject) {
				cosmicResUrl = CosmicHomeUtil.getCosmicResUrl(path);
				resUrlComponent.setText(cosmicResUrl);
				StaticLog.debug("苍穹模板工程向导-updateStep cosmicResUrl : {}", cosmicResUrl);

				cosmicHome = CosmicHomeUtil.getCosmicHome(path);
				cosmicHomeComponent.setText(cosmicHome);
			}

			StaticLog.debug("苍穹模板工程向导-updateStep cosmicHome : {}", cosmicHome);
		}
		// For new projects templateType follows the combo box; sub-projects keep the value read
		// from the project in initGUI.
		if (!isNewSubProject) {
			int projectTemplateIndex = templateSelectBox.getSelectedIndex();
			templateType = templates[projectTemplateIndex];
		}
		StaticLog.debug("苍穹模板工程向导-updateStep templateType : {}", templateType);
	}

	@Override
	public void updateDataModel() {
		StaticLog.debug("苍穹模板工程向导-updateDataModel");

		// The wrapped steps update the data model first, so the context holds the project name and
		// JDK before the initializer reads them.
		for (ModuleWizardStep step : steps) {
			step.updateDataModel();
		}

		if (!isNewSubProject) {
			int projectTemplateIndex = templateSelectBox.getSelectedIndex();
			templateType = templates[projectTemplateIndex];
		}
		initCosmicProjectGradleTemplate();
	}

	private void initCosmicProjectGradleTemplate() {
		StaticLog.debug("苍穹模板工程向导-initCosmicProjectGradleTemplate");

		// A new project uses the wizard's chosen directory, and a module uses the open project's
		// base path.
		String projectPath = !this.isNewSubProject ? this.context.getProjectFileDirectory()
				: this.context.getProject().getBasePath();

		// These values come from the system properties written by validateInputData; this local
		// cosmicHome hides the field of the same name.
		String cosmicHome = System.getProperty("COSMIC_HOME");
		cosmicResUrl = System.getProperty("COSMIC_RES_URL");
		String cosmicMcUrl = null;
		String devFlag = null;
		String projectFlag = null;
		String cloudFlag = null;
		String appFlag = null;
		String zkUrl = null;

		// In import mode only the developer and project flags are read from the existing project;
		// the MC URL, cloud flag, app flag and ZK URL stay null.
		if (!isImportExistedCosmicProject) {
			cosmicMcUrl = System.getProperty("COSMIC_MC_URL");
			devFlag = System.getProperty("COSMIC_DEVELOPER_FLAG");
			projectFlag = System.getProperty("COSMIC_PROJECT_FLAG");
			cloudFlag = System.getProperty("COSMIC_CLOUD_FLAG");
			appFlag = System.getProperty("COSMIC_APP_FLAG");
			zkUrl = System.getProperty("COSMIC_ZK_URL");
		} else {
			devFlag = CosmicHomeUtil.getDevFlag(projectPath);
			projectFlag = CosmicHomeUtil.getProjectFlag(projectPath);
		}

		StaticLog.debug("苍穹模板工程向导-cosmicResUrl: " + cosmicResUrl);
		StaticLog.debug("苍穹模板工程向导-cosmicMcUrl: " + cosmicMcUrl);
		StaticLog.debug("苍穹模板工程向导-getProjectName: " + context.getProjectName());
		StaticLog.debug("苍穹模板工程向导-projectDir: " + projectPath);
		StaticLog.debug("苍穹模板工程向导-isNewSubProject: " + isNewSubProject);
		StaticLog.debug("苍穹模板工程向导-isNewCosmicProject: " + isNewCosmicProject);

		if (!isNewSubProject) {

			// For new projects only, a local Gradle install is copied into the project's wrapper
			// directory when its version passes isValidVersion.
			String localGradleVersion = GradleUtils.getGradleVersion();

			if (GradleUtils.isValidVersion(localGradleVersion)) {
				GradleUtils.copyLocalGradleToWrapperDir(projectPath);
			}
		}

		CosmicProjectConfig config = new CosmicProjectConfig(context.getProjectName(), projectPath, cosmicResUrl,
				cosmicMcUrl, cosmicHome, devFlag, projectFlag, cloudFlag, appFlag, zkUrl, templateType, isNewSubProject,
				isNewCosmicProject);

		config.setGitBaseProject(isGitBaseProject);
		config.setImportExistedCosmicProject(isImportExistedCosmicProject);

		// Create mode runs the full environment setup; import mode only writes the Gradle
		// properties and then the config file, in that order.
		try {
			if (!isImportExistedCosmicProject) {
				CosmicGradleProjectInitializer.initEnvOnCreate(config);
			} else {
				CosmicGradleProjectInitializer.createGradleProperties(config);
				CosmicGradleProjectInitializer.createCosmicConfigFile(config);
			}
		} catch (Exception e) {
			StaticLog.error(e, "初始化新工程或新模块异常！");
			Messages.showErrorDialog(e.getMessage(), "初始化失败");
			throw e;
		}
	}

	@Override
	public boolean isNewSubProject() {
		return isNewSubProject;
	}

	@Override
	public WizardContext getContext() {
		return context;
	}
}
