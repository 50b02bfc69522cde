// Replacement for the vendor library's resource download helper: the check before an environment download.
package com.kingdee.kddt.util;

import cn.hutool.core.util.StrUtil;

import com.kingdee.kddt.common.KddtConstants;
import com.kingdee.kddt.project.CosmicHomeUtil;

import java.io.File;

public class CosmicResUtils {

    public static boolean downloadCheck(String projectPath, String mcServerURL) {
        if (mcServerURL == null || !KddtConstants.URL_PATTERN.matcher(mcServerURL.trim()).matches()) {
            return false;
        }
        String home = CosmicHomeUtil.getCosmicHome(projectPath);
        if (StrUtil.isBlank(home)) {
            home = projectPath + "-server";
        }
        File dir = new File(home);
        return dir.isDirectory() || dir.mkdirs();
    }
}
