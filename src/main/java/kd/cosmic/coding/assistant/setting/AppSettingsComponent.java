/*
 * Builds the Swing form for the plugin's settings page and exposes each control through a typed
 * getter and setter. The form lays out four checkboxes and two text fields. The two charset combo
 * boxes are filled with a fixed list of options. Getters for the text fields normalize the input
 * and substitute defaults, so callers receive usable values even when a field is blank.
 */
package kd.cosmic.coding.assistant.setting;

import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import kd.cosmic.coding.assistant.documentation.sdkdoc.SdkDocApi;
import kd.cosmic.coding.assistant.util.sdk.AnnotationUtil;

/**
 * 扩展插件页面组件
 *
 */
public class AppSettingsComponent {

    private final JPanel mainPanel;
    /**
     * Its value is stored as autoCheckUpdateEnv but read and written here through the
     * UpdateEnvOnStart accessors.
     */
    private final JBCheckBox autoCheckUpdateEnv = new JBCheckBox("自动检测更新开发环境");

    private final JBCheckBox tipSdkApi = new JBCheckBox("启用SDK API提示");

    private final JBCheckBox nonSdkApiMarkWarn = new JBCheckBox("使用非SDK API标识删除线");

    /**
     * Warn and error marking are separate checkboxes; when error is enabled, apply in the
     * configurable clears the warn box.
     */
    private final JBCheckBox nonSdkApiMarkError = new JBCheckBox("使用非SDK API标识红色波浪线");

    private final JBTextField protectedSdkClassPackagePrefixes = new JBTextField();

    private final JBTextField sdkDocApiUrlPrefix = new JBTextField();

    private final JComboBox<String> httpCharset = new JComboBox<>();

    private final JComboBox<String> unzipCharset = new JComboBox<>();


    public AppSettingsComponent() {
        // 初始化字符集下拉框
        httpCharset.addItem("UTF-8");
        httpCharset.addItem("GBK");
        httpCharset.addItem("ISO8859-1");
        // 初始化字符集下拉框
        unzipCharset.addItem("UTF-8");
        unzipCharset.addItem("GBK");
        unzipCharset.addItem("ISO8859-1");

        // Each row gets a top inset of 1, and each label sits to the left of its field because the
        // last argument is false. The empty filler panel takes the leftover height, so the rows
        // stay packed at the top.
        mainPanel = FormBuilder.createFormBuilder()
                .addComponent(autoCheckUpdateEnv, 1)
                .addComponent(tipSdkApi, 1)
                .addComponent(nonSdkApiMarkWarn, 1)
                .addComponent(nonSdkApiMarkError, 1)
                .addLabeledComponent(new JBLabel("SDK包名前缀"), protectedSdkClassPackagePrefixes, 1, false)
                .addLabeledComponent(new JBLabel("SDK API文档服务"), sdkDocApiUrlPrefix, 1, false)
                .addComponentFillVertically(new JBPanel(), 0)
                .getPanel();

        // The tooltip tells users to separate multiple prefixes with ASCII commas.
        protectedSdkClassPackagePrefixes.setToolTipText("多个用英文逗号分隔");
    }

    public JPanel getPanel() {
        return mainPanel;
    }

    /**
     * Focus starts on the first checkbox when the page opens.
     */
    public JComponent getPreferredFocusedComponent() {
        return autoCheckUpdateEnv;
    }

    public void setTipSdkApi(boolean b) {
        tipSdkApi.setSelected(b);
    }

    public boolean isTipSdkApi() {
        return tipSdkApi.isSelected();
    }

    public void setNonSdkApiMarkWarn(boolean b) {
        nonSdkApiMarkWarn.setSelected(b);
    }

    public boolean isNonSdkApiMarkWarn() {
        return nonSdkApiMarkWarn.isSelected();
    }

    public void setNonSdkApiMarkError(boolean b) {
        nonSdkApiMarkError.setSelected(b);
    }

    public boolean isNonSdkApiMarkError() {
        return nonSdkApiMarkError.isSelected();
    }

    public void setUpdateEnvOnStart(boolean b) {
        autoCheckUpdateEnv.setSelected(b);
    }

    public boolean isUpdateEnvOnStart() {
        return autoCheckUpdateEnv.isSelected();
    }

    /**
     * Blank or whitespace-only input returns the default prefixes, so callers never receive an
     * empty string. Clearing the field and applying therefore restores the default.
     */
    public String getProtectedSdkClassPackagePrefixes() {
        String s = protectedSdkClassPackagePrefixes.getText().trim();
        if (s.length() == 0) {
            s = AnnotationUtil.DEFAULT_PROTECTED_SDK_PACKAGE_PREFIXES;
        }
        return s;
    }

    public void setProtectedSdkClassPackagePrefixes(String protectedSdkClassPackagePrefixes) {
        this.protectedSdkClassPackagePrefixes.setText(protectedSdkClassPackagePrefixes);
    }

    public String getSdkDocApiUrlPrefix() {
        String s = sdkDocApiUrlPrefix.getText().trim();
        if (s.length() == 0 || !s.toLowerCase().startsWith("http")) {
            s = SdkDocApi.DEFAULT_SDK_DOC_API_URL_PREFIX;
        }
        if (!s.endsWith("/")) {
            s = s + "/";
        }
        return s;
    }

    public void setSdkDocApiUrlPrefix(String sdkDocApiUrlPrefix) {
        this.sdkDocApiUrlPrefix.setText(sdkDocApiUrlPrefix);
    }

    // http 字符集
    public void setHttpCharset(String charset) {
        // On a non-editable combo box, a value that is not in the list is ignored and the previous
        // selection stays.
        httpCharset.setSelectedItem(charset);
    }

    public String getHttpCharset() {
        // This starts as "UTF-8" because the first added item becomes the selection.
        return (String) httpCharset.getSelectedItem();
    }

    // 解压字符集
    public void setUnzipCharset(String charset) {
        unzipCharset.setSelectedItem(charset);
    }

    public String getUnzipCharset() {
        return (String) unzipCharset.getSelectedItem();
    }

}
