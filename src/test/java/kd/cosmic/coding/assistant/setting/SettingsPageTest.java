/*
 * Tests the settings page through PluginHost.showSettings, typing values by label into
 * HostUi.inputs. It then reads back AppSettingsState, the SDK package prefixes in AnnotationUtil
 * and the saved settings file. setUp resets the host and restores SDK tips on, prefix kd. and the
 * default doc URL, so each test starts from the same values.
 */
package kd.cosmic.coding.assistant.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.application.Application;

import java.nio.file.Files;

import kd.cosmic.coding.assistant.HostFixture;
import kd.cosmic.coding.assistant.documentation.sdkdoc.SdkDocApi;
import kd.cosmic.coding.assistant.util.sdk.AnnotationUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.host.HostLog;
import standin.host.HostUi;
import standin.host.PluginHost;

class SettingsPageTest {

    @BeforeEach
    void setUp() {
        HostFixture.reset();
        AppSettingsState s = AppSettingsState.getInstance();
        s.tipSdkApi = true;
        s.protectedSdkClassPackagePrefixes = "kd.";
        s.sdkDocApiUrlPrefix = SdkDocApi.DEFAULT_SDK_DOC_API_URL_PREFIX;
        // The prefixes are also pushed to AnnotationUtil so its checks match the settings.
        AnnotationUtil.updateSdkPackagePrefixes("kd.");
    }

    @Test
    void appliesWhatWasTypedAndSavesItToTheSettingsFile() throws Exception {
        HostUi.inputs.put("启用SDK API提示", "false");
        HostUi.inputs.put("SDK包名前缀", "kd.,my.");
        HostUi.inputs.put("SDK API文档服务", "https://docs.local/sdk/{version}");
        PluginHost.showSettings();

        AppSettingsState s = AppSettingsState.getInstance();
        assertFalse(s.tipSdkApi);
        assertEquals("kd.,my.", s.protectedSdkClassPackagePrefixes);
        // The typed doc service URL is stored with a trailing slash added.
        assertEquals("https://docs.local/sdk/{version}/", s.sdkDocApiUrlPrefix);
        // Applying also updates AnnotationUtil, so a class under the new my. prefix now counts as
        // protected.
        assertTrue(AnnotationUtil.isProtectedSdkClass("my.Api"));
        // The second Settings entry records the apply.
        assertTrue(HostLog.of("Settings").get(1).startsWith("applied"));

        String saved = Files.readString(Application.configFolder().toPath().resolve("KingdeeCosmicSettings.xml"));
        assertTrue(saved.contains("<option name=\"tipSdkApi\" value=\"false\" />"), saved);
        // A new Application builds the state from the saved file, as on the next start.
        AppSettingsState nextStart = new Application().getService(AppSettingsState.class);
        assertFalse(nextStart.tipSdkApi);
        assertEquals("kd.,my.", nextStart.protectedSdkClassPackagePrefixes);
    }

    @Test
    void blankPrefixesAndNonHttpDocServiceFallBackToTheDefaults() throws Exception {
        // Set to my. first, to show that a blank entry falls back to kd. and not to the previous
        // value.
        AppSettingsState.getInstance().protectedSdkClassPackagePrefixes = "my.";
        HostUi.inputs.put("SDK包名前缀", " ");
        // A doc service URL whose scheme is not http falls back to the default prefix.
        HostUi.inputs.put("SDK API文档服务", "ftp://docs");
        PluginHost.showSettings();
        assertEquals("kd.", AppSettingsState.getInstance().protectedSdkClassPackagePrefixes);
        assertEquals(SdkDocApi.DEFAULT_SDK_DOC_API_URL_PREFIX, AppSettingsState.getInstance().sdkDocApiUrlPrefix);
    }
}
