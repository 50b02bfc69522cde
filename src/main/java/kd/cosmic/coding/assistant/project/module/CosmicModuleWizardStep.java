/*
 * Builds a project-wizard step with one form for a resource server URL, an optional project name
 * and directory, a Git option, the JDK and a zk address. The name/path fields and the JDK combo
 * box are borrowed from the platform's own ProjectNameStep and ProjectJdkForModuleStep. Every
 * wizard callback first forwards to those wrapped steps in the order they were added, then handles
 * this step's own fields. The URL and the Git choice pass between calls through WizardContext user
 * data, and the URL is also kept as the default in AppSettingsState. changeValue probes the
 * entered URL for update.md5 and update.json and fills the environment, tenant and zk fields from
 * whichever answers.
 */
package kd.cosmic.coding.assistant.project.module;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.NamePathComponent;
import com.intellij.ide.util.projectWizard.ProjectJdkForModuleStep;
import com.intellij.ide.util.projectWizard.ProjectNameStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.GitRepositoryInitializer;
import com.intellij.openapi.application.Experiments;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.roots.ui.configuration.JdkComboBox;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.ui.FieldPanel;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBInsets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.project.init.mc.UpdateMD5;
import kd.cosmic.coding.assistant.servermanager.action.VM;
import kd.cosmic.coding.assistant.setting.AppSettingsState;
import kd.cosmic.coding.assistant.util.FileUtils;
import kd.cosmic.coding.assistant.util.devportal.HttpUtils;

import org.jetbrains.annotations.Nullable;

public class CosmicModuleWizardStep extends ModuleWizardStep {

    /**
     * Shared with the wrapped steps; it receives the default project name and directory plus this
     * step's user data.
     */
    private final WizardContext context;
    /**
     * Created only when the new wizard experiment is on; only then are nameComponent,
     * pathComponent and myPathPanel taken from it.
     */
    private ProjectNameStep nameStep;
    private ProjectJdkForModuleStep jdkStep;
    private JPanel rootComponent;
    private JTextField urlComponent;
    private JTextField nameComponent;
    private JTextField pathComponent;
    private JTextField envComponent = new JTextField();
    private JTextField tenantComponent = new JTextField();
    private JTextField zkComponent;
    private FieldPanel myPathPanel;
    /**
     * Enabled in initGUI only when a GitRepositoryInitializer instance exists; its state is stored
     * in the context under WIZARD_CREATE_GIT_REPOSITORY.
     */
    private JCheckBox initGit = new JCheckBox("创建Git库");
    private GitRepositoryInitializer gitRepositoryInitializer =
            GitRepositoryInitializer.getInstance();
    private JdkComboBox myJdkChooser;

    /**
     * Wrapped steps in forwarding order: the name step first when present, then the JDK step.
     */
    private List<ModuleWizardStep> steps = new ArrayList<>();

    public CosmicModuleWizardStep(final WizardContext context) {
        this.context = context;
        if (isNewWizard()) {
            // The name step must exist before initGUI, because initGUI takes its fields out of
            // this step's component.
            steps.add(nameStep = new ProjectNameStep(context));
        }
        steps.add(jdkStep = new ProjectJdkForModuleStep(context, JavaSdk.getInstance()));
        // Runs after both wrapped steps are built, since it borrows their child components.
        initGUI();
    }

    /**
     * The constructor and initGUI each read this flag and rely on getting the same answer both
     * times.
     */
    private static boolean isNewWizard() {
        return Experiments.getInstance().isFeatureEnabled("new.project.wizard");
    }

    private void initGUI() {
        if (isNewWizard()) {
            JComponent component = nameStep.getComponent();
            // Scans only the direct children of the name step's panel; the first NamePathComponent
            // supplies the name and path fields, and the path field's parent is cast to FieldPanel
            // so the whole field with its browse button can be placed here.
            for (int i = 0, n = component.getComponentCount(); i < n; i++) {
                Component c = component.getComponent(i);
                if (c instanceof NamePathComponent myNamePathComponent) {
                    nameComponent = myNamePathComponent.getNameComponent();
                    pathComponent = myNamePathComponent.getPathComponent();
                    myPathPanel = (FieldPanel) pathComponent.getParent();
                    break;
                }
            }
        }
        {
            JComponent component = jdkStep.getComponent();
            // The first direct JdkComboBox child of the JDK step's panel becomes the chooser shown
            // on this form.
            for (int i = 0, n = component.getComponentCount(); i < n; i++) {
                Component c = component.getComponent(i);
                if (c instanceof JdkComboBox) {
                    myJdkChooser = (JdkComboBox) c;
                    break;
                }
            }

        }

        rootComponent = new JBPanel(new VerticalFlowLayout()); // 创建根面板，使用垂直流式布局
        GridBagLayout layout = new GridBagLayout(); // 创建网格包布局管理器
        rootComponent.setLayout(layout); // 为根面板设置布局

        GridBagConstraints c = new GridBagConstraints(); // 创建网格包布局约束条件
        c.insets = JBInsets.create(8, 10); // 设置边距
        c.fill = GridBagConstraints.HORIZONTAL; // 设置填充方式为水平填充
        double labelWeight = 0.0D; // 标签的权重
        double contentWeight = 1D; // 内容的权重
        // Labels sit in column 0 with weight 0 and fields in column 1 with weight 1, so extra
        // width goes to the fields; every add passes a clone because c keeps changing row by row.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = labelWeight;
        rootComponent.add(new JLabel("服务地址:"), c.clone()); // 添加组件到面板中，并根据约束条件进行布局

        c.gridx = 1; // 内容列
        c.weightx = contentWeight;
        urlComponent = new JTextField(); // 创建文本框
        urlComponent.setToolTipText(Const.DEFAULT_MC_SERVER_TIP);
        urlComponent.setText(AppSettingsState.getInstance().defaultMCServerUrl); // 设置文本框的初始文本
        urlComponent.setCaretPosition(0); // 设置文本框的光标位置
        // Fixes the preferred width at 200 while keeping the field's natural height, so a long
        // saved URL does not widen the form.
        urlComponent.setPreferredSize(
                new Dimension(200, urlComponent.getPreferredSize().height)); // 设置文本框的首选尺寸
        rootComponent.add(urlComponent, c.clone()); // 添加组件到面板中，并根据约束条件进行布局
        // A click on the URL field offers local VM addresses: each IP from VM.findLocalVMIP
        // becomes a full URL with a fixed port and path, and the picked entry replaces the text.
        // With no IPs no popup appears.
        urlComponent.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                List<String> ips = VM.findLocalVMIP(); // 查找本地虚拟机的IP地址
                if (!ips.isEmpty()) {
                    int n = ips.size(); // 获取IP地址的数量
                    for (int i = 0; i < n; i++) { // 循环处理每个IP地址
                        ips.set(i, "http://" + ips.get(i) + ":8090/appstore/dev_env"); // 更新IP地址为完整URL
                    }
                    JBPopupFactory.getInstance()
                            .createListPopup(new BaseListPopupStep("", ips) {
                                @Override
                                public @Nullable PopupStep<?> onChosen(Object selectedValue,
                                                                       boolean finalChoice) {
                                    urlComponent.setText((String) selectedValue); // 设置文本框的文本为选择的IP地址
                                    return FINAL_CHOICE; // 返回最终选择
                                }
                            })
                            .showUnderneathOf(urlComponent); // 在文本框下方显示列表弹出窗口
                }
            }
        });
        // The name and directory rows exist only in the new wizard, because only there were those
        // fields taken from nameStep.
        if (isNewWizard()) {
            c.gridx = 0; // 首列
            c.gridy++; // 行号加一
            c.weightx = labelWeight;
            rootComponent.add(new JLabel("工程名称:"), c.clone());
            c.gridx = 1; // 内容列
            c.weightx = contentWeight;
            rootComponent.add(nameComponent, c.clone());

            c.gridx = 0; // 首列
            c.gridy++; // 行号加一
            c.weightx = labelWeight;
            rootComponent.add(new JLabel("工程目录:"), c.clone());
            c.gridx = 1; // 内容列
            c.weightx = contentWeight;
            rootComponent.add(myPathPanel, c.clone());
        }

            // The Git checkbox takes a row of its own in the content column, with no label.
            c.gridx = 1;
            c.gridy++;
            c.weightx = contentWeight;
            rootComponent.add(initGit, c.clone());

             c.gridx = 0;
             c.gridy++;
             c.weightx = labelWeight;
             rootComponent.add(new JLabel("JDK:"), c.clone());
             c.gridx = 1;
             c.weightx = contentWeight;
             rootComponent.add(myJdkChooser, c.clone());
             c.gridx = 0;
             c.gridy++;
             c.weightx = labelWeight;
             rootComponent.add(new JLabel("zk地址:"), c.clone());
             zkComponent = new JTextField();
             c.gridx = 1;
             c.weightx = contentWeight;
             rootComponent.add(zkComponent, c.clone());
             // A last filler label with weighty 1 and vertical fill takes the leftover height,
             // keeping all rows packed at the top.
             c.gridy++;
             c.gridx = 0;
             c.weightx = labelWeight;
             c.weighty = 1.0;
             c.fill = GridBagConstraints.VERTICAL;
             rootComponent.add(new JBLabel(" "), c.clone());

        // Without a Git initializer the box stays visible but cannot be ticked.
        initGit.setEnabled(gitRepositoryInitializer != null);

        // Seeds the shared context with a default project name and a directory from
        // Const.DEFAULT_PROJECT_PATH.
        context.setProjectName(Const.DEFAULT_PROJECT_NAME);
        context.setProjectFileDirectory(Path.of(Const.DEFAULT_PROJECT_PATH), true);
    }

    @Override
    public void _init() {
        for (ModuleWizardStep s : steps) {
            s._init();
        }
    }

    @Override
    public void _commit(boolean finishChosen) throws CommitStepException {
        for (ModuleWizardStep s : steps) {
            s._commit(finishChosen);
        }
    }

    public JComponent getComponent() {
        return rootComponent; // 返回根面板
    }

    @Override
    public void updateDataModel() {
        for (ModuleWizardStep s : steps) {
            s.updateDataModel();
        }
        String url = urlComponent.getText().trim();
        context.putUserData(Const.WIZARD_MC_SERVER_URL, url); // 将URL文本设置为用户数据
        context.putUserData(Const.WIZARD_CREATE_GIT_REPOSITORY, initGit.isSelected());
        AppSettingsState.getInstance().defaultMCServerUrl = url;
    }

    @Override
    public void updateStep() {
        for (ModuleWizardStep s : steps) {
            s.updateStep();
        }
        String url = context.getUserData(Const.WIZARD_MC_SERVER_URL);
        if (url == null || url.isEmpty()) {
            url = AppSettingsState.getInstance().defaultMCServerUrl;
        }
        Boolean createGitRepository = context.getUserData(Const.WIZARD_CREATE_GIT_REPOSITORY);
        initGit.setSelected(createGitRepository != null && createGitRepository);
        urlComponent.requestFocus(); // 请求焦点到文本框
        urlComponent.setText(url); // 设置文本框的文本
        urlComponent.setCaretPosition(0); // 设置文本框的光标位置
    }

    @Override
    public boolean validate() throws ConfigurationException {
        String url = urlComponent.getText().trim(); // 获取URL文本并去除两端空格
        if (url.isEmpty()) { // 如果URL为空
            urlComponent.requestFocus(); // 请求焦点到文本框
            return false; // 验证失败
        }
        for (ModuleWizardStep s : steps) {
            if (!s.validate()) {
                return false;
            }
        }
        return true; // 验证通过
    }

    /**
     * Derives the two probe addresses from the URL text after adding a trailing slash when it is
     * missing; for example, the text base becomes base/update.md5 and base/update.json.
     */
    public void changeValue(DocumentEvent event) {
        String newText = urlComponent.getText();
        if (newText != null && newText.length() > 0) { // 如果新的文本不为空且长度大于0
            if (!newText.endsWith("/")) { // 如果不以斜杠结尾
                newText += "/"; // 添加斜杠
            }
            String md5Url = String.format("%s%s", newText, "update.md5"); // 构建md5链接
            String jsonUrl = String.format("%s%s", newText, "update.json"); // 构建json链接
            int md5Code = 0; // 初始化状态码1
            int jsonCode = 0; // 初始化状态码2
            // If checkUrl throws, codes obtained before the throw are kept and the rest stay 0; a
            // failure on the md5 probe therefore means neither source is read.
            try {
                md5Code = HttpUtils.checkUrl(md5Url); // 检查md5链接的状态码
                jsonCode = HttpUtils.checkUrl(jsonUrl); // 检查json链接的状态码
            } catch (Exception e1) {
            } // 捕获异常

            // Only status 200 counts. When both answer, the json is read second, so its env number
            // and zk address replace the md5 values when its env object is non-empty, and its
            // first tenant replaces the md5 tenant when its tenants array is non-empty.
            if ((md5Code == 200) || (jsonCode == 200)) { // 如果任一状态码为200
                String env = null;
                String tenant = null;
                String zk = null;
                if (md5Code == 200) { // 如果md5链接状态码为200
                    String content = HttpUtils.sendGet(md5Url, ""); // 发送GET请求获取md5内容
                    // UpdateMD5 reads from a file path, so the md5 text is first written to
                    // update.md5 in the JVM temp directory; every call overwrites that same file.
                    String md5Path = System.getProperty("java.io.tmpdir") + File.separator + "update.md5"; // 获取临时目录路径
                    try {
                        FileUtils.writeString(md5Path, content); // 将md5内容写入文件
                        UpdateMD5 updateMD5 = new UpdateMD5(md5Path); // 读取update.md5文件内容
                        env = updateMD5.getClusterNumber();
                        zk = updateMD5.getValue("zkAddress");
                        String tenantNumbers = updateMD5.getTenantNumber();
                        // Tenant numbers are comma separated. The first becomes the default, and
                        // with more than one a popup under the tenant field offers all of them;
                        // for example, "a,b" sets a and offers a and b.
                        if (tenantNumbers != null) {
                            String[] tenants = tenantNumbers.split(",");
                            tenant = tenants[0];
                            if (tenants.length > 1) {
                                JBPopupFactory.getInstance().createListPopup(new BaseListPopupStep("", Arrays.asList(tenants)) {
                                    @Override
                                    public @Nullable PopupStep<?> onChosen(Object selectedValue, boolean finalChoice) {
                                        tenantComponent.setText((String) selectedValue);
                                        return FINAL_CHOICE;
                                    }
                                }).showUnderneathOf(tenantComponent);
                            }
                        }

                    } catch (Exception e) {
                    }
                }
                if (jsonCode == 200) {
                    String content = HttpUtils.sendGet(jsonUrl, ""); // 发送GET请求获取json内容
                    try {
                        // Expects an object whose env holds number, zkAddress and a tenants array
                        // of objects that each carry a tenant field; any parse failure keeps the
                        // values read before it.
                        JSONObject json = JSONUtil.parseObj(content);
                        JSONObject envJson = json.getJSONObject("env");
                        if (envJson != null && !envJson.isEmpty()) {
                            env = envJson.getStr("number");
                            zk = envJson.getStr("zkAddress");
                            JSONArray tenantsJson = envJson.getJSONArray("tenants");
                            if (tenantsJson != null && tenantsJson.size() > 0) {
                                tenant = tenantsJson.getJSONObject(0).getStr("tenant");
                                if (tenantsJson.size() > 1) {
                                    List<String> tenants = new ArrayList<>();
                                    for (int x = 0; x < tenantsJson.size(); x++) {
                                        tenants.add(tenantsJson.getJSONObject(x).getStr("tenant"));
                                    }
                                    JBPopupFactory.getInstance().createListPopup(new BaseListPopupStep("", tenants) {
                                        @Override
                                        public @Nullable PopupStep<?> onChosen(Object selectedValue, boolean finalChoice) {
                                            tenantComponent.setText((String) selectedValue);
                                            return FINAL_CHOICE;
                                        }
                                    }).showUnderneathOf(tenantComponent);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // Missing values clear the fields to empty strings rather than keeping the earlier
                // text.
                envComponent.setText(env == null ? "" : env);
                tenantComponent.setText(tenant == null ? "" : tenant);
                zkComponent.setText(zk == null ? "" : zk);
            }
        }
    }

}
