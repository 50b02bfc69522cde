/*
 * Warning variant, shown with deprecated-style highlighting. It is enabled only when warn marking
 * is on and error marking is off, so under the same settings it is never active together with the
 * error variant; the environment and project condition matches that variant's.
 */
package kd.cosmic.coding.assistant.inspection;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.global.EnvConfig;
import kd.cosmic.coding.assistant.setting.AppSettingsState;

/**
 * 非SDK接口检测并标记警告
 */
public class NonSdkApiWarnInspection extends AbstractNonSdkApiInspection {

    /**
     * Separate from the error variant's map, so a settings change reaches this class only after
     * its own clearEnabledCache runs.
     */
    private static Map<Project, Boolean> enabledCache = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * 清理标记
     */
    public static void clearEnabledCache() {
        enabledCache.clear();
    }

    @Override
    protected boolean isEnabled(Project project) {
        Boolean b = enabledCache.get(project);
        if (b == null) {
            b = AppSettingsState.getInstance().nonSdkApiMarkWarn && !AppSettingsState.getInstance().nonSdkApiMarkError && (EnvConfig.kingdeeDevDesktop || CosmicUtil.isCosmicProject(project));
            enabledCache.put(project, b);
        }
        return b;
    }

    @Override
    protected ProblemHighlightType getProblemHighlightType() {
        return ProblemHighlightType.LIKE_DEPRECATED;
    }

}
