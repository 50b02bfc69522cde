/*
 * The first, read-only page of the collaborative project wizard. It builds a panel with a guide
 * link at the top right and a fixed block of explanatory text lines in the centre. The page
 * collects no input, so updateDataModel has nothing to store.
 */
package kd.cosmic.coding.assistant.project.module;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.components.BrowserLink;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.components.BorderLayoutPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * 协同开发项目向导的第一步：展示向导功能说明及创建指引链接。
 */
public class CosmicKingcodeModuleFirstStep extends KdBaseModuleWizardStep {

    private static final String HELP_URL =
            "https://docs.example/article/guide";

    public CosmicKingcodeModuleFirstStep(WizardContext context) {
        super(context);
        // Built once, in the constructor; getComponent returns this same panel on every call.
        initGUI();
    }

    private void initGUI() {
        // rootComponent is the inherited field that getComponent returns.
        rootComponent = new BorderLayoutPanel();

        // One constraints object is shared by all the addJLabelComponent calls below, so any
        // change one call makes to it carries over to the next.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = JBInsets.create(8, 10);
        c.fill = GridBagConstraints.HORIZONTAL;

        // A weight of 0 means the label rows take no extra horizontal space when the panel grows.
        double labelWeight = 0;
        double contentWeight = 1.0;
        c.gridx = 0;
        c.gridy = 0;

        BorderLayoutPanel titlePanel = new BorderLayoutPanel();
        titlePanel.addToRight(new BrowserLink("创建指引", HELP_URL));

        JPanel textPanel = new JBPanel(new VerticalFlowLayout());
        // The VerticalFlowLayout passed to the constructor is replaced at once, and GridBagLayout
        // is what actually lays out the labels.
        textPanel.setLayout(new GridBagLayout());
        addJLabelComponent(textPanel, "此向导主要提供两个功能：", c, labelWeight, "", 14f);
        addJLabelComponent(textPanel, "1）协同开发项目工程初始化：对于线上新建的协同开发项目（代码仓是空的，只包含几个必要的", c, labelWeight, "", 12f);
        addJLabelComponent(textPanel, "文件夹），可通过此向导进行插件工程初始化，本向导会根据您输入的代码仓地址、开", c, labelWeight, "", 12f);
        addJLabelComponent(textPanel, "发服务器信息、云及应用信息生成相应的本地工程目录结构及debugserver，并从开发服", c, labelWeight, "", 12f);
        addJLabelComponent(textPanel, "务器自动下载并引入构建依赖。待本地工程建立完毕后，只需将本地项目提交至远程代", c, labelWeight, "", 12f);
        addJLabelComponent(textPanel, "码仓，即可完成协同开发项目的初始化，进行在线构建。", c, labelWeight, "", 12f);

        // An empty label sits between the two numbered items to separate them.
        addJLabelComponent(textPanel, "", c, labelWeight, "", 12f);
        addJLabelComponent(textPanel, "2）已初始化的项目，团队成员协同开发时的本地工程的建立：只需填写代码仓地址、本", c, labelWeight, "", 12f);
        addJLabelComponent(textPanel, "地工程目录跟开发服务器资源下载地址，本向导会自动拉取代码仓的内容生成本地工程，", c, labelWeight, "", 12f);
        addJLabelComponent(textPanel, "并且会根据开发服务器的资源地址自动下载并引入构建依赖，帮助团队成员完成本地工程", c, labelWeight, "", 12f);
        addJLabelComponent(textPanel, "建立。", c, labelWeight, "", 12f);

        rootComponent.addToTop(titlePanel);
        rootComponent.addToCenter(textPanel);
    }

    @Override
    public JComponent getComponent() {
        return rootComponent;
    }

    @Override
    public void updateDataModel() {

    }

}
