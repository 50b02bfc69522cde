/*
 * Connects the settings page to the persistent application state through IntelliJ's Configurable
 * lifecycle. createComponent builds the form, reset copies the stored values into it, and
 * isModified compares the two. apply writes the form back and refreshes dependent caches, and
 * disposeUIResources drops the form. The component field is non-null only between createComponent
 * and disposeUIResources, so the other methods depend on being called in that window.
 */
package kd.cosmic.coding.assistant.setting;

import com.intellij.openapi.options.Configurable;

import javax.swing.JComponent;

import kd.cosmic.coding.assistant.documentation.SdkApiDocumentationProvider;
import kd.cosmic.coding.assistant.inspection.NonSdkApiErrorInspection;
import kd.cosmic.coding.assistant.inspection.NonSdkApiWarnInspection;
import kd.cosmic.coding.assistant.util.sdk.AnnotationUtil;

import org.jetbrains.annotations.Nullable;

/**
 * 设置页面控制类，连接设置状态内容和项目设置页面
 *
 */
public class AppSettingsConfigurable implements Configurable {

    private AppSettingsComponent settingsComponent;

    @Override
    public String getDisplayName() {
        return "苍穹开发助手";
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
        return settingsComponent.getPreferredFocusedComponent();
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        settingsComponent = new AppSettingsComponent();
        return settingsComponent.getPanel();
    }


    @Override
    public boolean isModified() {
        AppSettingsState settings = AppSettingsState.getInstance();
        // The getters substitute defaults, so a blank text field equals a stored default and does
        // not count as a change.
        boolean modified = settingsComponent.isUpdateEnvOnStart() != settings.autoCheckUpdateEnv;
        modified |= settingsComponent.isTipSdkApi() != settings.tipSdkApi;
        modified |= settingsComponent.isNonSdkApiMarkError() != settings.nonSdkApiMarkError;
        modified |= settingsComponent.isNonSdkApiMarkWarn() != settings.nonSdkApiMarkWarn;
        modified |= !settingsComponent.getProtectedSdkClassPackagePrefixes().equals(settings.protectedSdkClassPackagePrefixes);
        modified |= !settingsComponent.getSdkDocApiUrlPrefix().equals(settings.sdkDocApiUrlPrefix);
        return modified;
    }

    @Override
    public void apply() {
        AppSettingsState settings = AppSettingsState.getInstance();
        settings.autoCheckUpdateEnv = settingsComponent.isUpdateEnvOnStart();
        settings.tipSdkApi = settingsComponent.isTipSdkApi();
        settings.nonSdkApiMarkError = settingsComponent.isNonSdkApiMarkError();
        // Error marking takes priority: the warn box is cleared before it is read, so both flags
        // are never stored as true. With both boxes ticked, error is stored true and warn is
        // stored false.
        if (settings.nonSdkApiMarkError) {
            settingsComponent.setNonSdkApiMarkWarn(false);
        }
        settings.nonSdkApiMarkWarn = settingsComponent.isNonSdkApiMarkWarn();
        settings.protectedSdkClassPackagePrefixes = settingsComponent.getProtectedSdkClassPackagePrefixes();
        settings.sdkDocApiUrlPrefix = settingsComponent.getSdkDocApiUrlPrefix();
        // This runs after every state field is written. It pushes the new prefixes to
        // AnnotationUtil and clears the cached enabled flags in both inspections and the
        // documentation provider.
        AnnotationUtil.updateSdkPackagePrefixes(settings.protectedSdkClassPackagePrefixes);
        NonSdkApiWarnInspection.clearEnabledCache();
        NonSdkApiErrorInspection.clearEnabledCache();
        SdkApiDocumentationProvider.clearSdkTipEnabled();
    }

    @Override
    public void reset() {
        AppSettingsState settings = AppSettingsState.getInstance();
        // Text fields receive the raw stored strings, and their getters normalize them on the next
        // read.
        settingsComponent.setUpdateEnvOnStart(settings.autoCheckUpdateEnv);
        settingsComponent.setTipSdkApi(settings.tipSdkApi);
        settingsComponent.setNonSdkApiMarkError(settings.nonSdkApiMarkError);
        settingsComponent.setNonSdkApiMarkWarn(settings.nonSdkApiMarkWarn);
        settingsComponent.setProtectedSdkClassPackagePrefixes(settings.protectedSdkClassPackagePrefixes);
        settingsComponent.setSdkDocApiUrlPrefix(settings.sdkDocApiUrlPrefix);
    }

    @Override
    public void disposeUIResources() {
        // The next createComponent builds a fresh form.
        settingsComponent = null;
    }
}
