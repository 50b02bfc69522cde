package kd.cosmic.coding.assistant.setting;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import kd.cosmic.coding.assistant.documentation.sdkdoc.SdkDocApi;
import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.util.sdk.AnnotationUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supports storing the application settings in a persistent way.
 * The {@link State} and {@link Storage} annotations define the name of the data and the file name where
 * these persistent application settings are stored.
 */
@State(
        name = "kd.cosmic.coding.assistant.setting.AppSettingsState",
        storages = @Storage("KingdeeCosmicSettings.xml")
)
public class AppSettingsState implements PersistentStateComponent<AppSettingsState> {

    // 默认服务地址
    public String defaultMCServerUrl = Const.DEFAULT_MC_SERVER_URL;
    // 是否自动检测更新开发环境
    public boolean autoCheckUpdateEnv = true;
    // 是否启用SDK API 提示
    public boolean tipSdkApi = true;

    // 是否使用非SDK API标识红色波浪线
    public boolean nonSdkApiMarkError = false;

    // 是否使用非SDK API标识删除线
    public boolean nonSdkApiMarkWarn = false;

    // 受保护SDK包名前缀
    public String protectedSdkClassPackagePrefixes = AnnotationUtil.DEFAULT_PROTECTED_SDK_PACKAGE_PREFIXES;

    // SDK API 文档服务
    public String sdkDocApiUrlPrefix = SdkDocApi.DEFAULT_SDK_DOC_API_URL_PREFIX;

    // ServerManagerFrame 窗口宽度
    public int serverManagerFrameWidth;
    // ServerManagerFrame 窗口高度
    public int serverManagerFrameHeight;

    // SDK API 文档版本
    public String sdkDocApiVersion = SdkDocApi.getVersion();

    public String httpCharset = "UTF-8";

    public String unzipperCharset = "UTF-8";

    public static AppSettingsState getInstance() {
        return ApplicationManager.getApplication().getService(AppSettingsState.class);
    }

    @Nullable
    @Override
    public AppSettingsState getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull AppSettingsState state) {
        XmlSerializerUtil.copyBean(state, this);
        SdkDocApi.setVersion(state.sdkDocApiVersion);
        AnnotationUtil.updateSdkPackagePrefixes(state.protectedSdkClassPackagePrefixes);
    }

}
