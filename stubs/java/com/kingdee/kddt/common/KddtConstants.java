// Replacement for the vendor library's constants: default folders and input patterns of the project wizard.
package com.kingdee.kddt.common;

import java.util.regex.Pattern;

public class KddtConstants {

    public static final String USER_HOME = System.getProperty("user.home");
    public static final String DEFAULT_COSMIC_PROJECT_PATH = USER_HOME + "/kingdee/cosmic";
    public static final String DEFAULT_COSMIC_HOME_PATH = USER_HOME + "/kingdee/cosmic-home";

    // 开发商标识：小写字母和数字，字母开头，2-4位
    public static final Pattern DEVFLG_PATTERN = Pattern.compile("^[a-z][a-z0-9]{1,3}$");
    // 项目标识：小写字母和数字，字母开头，5位
    public static final Pattern PROJECTFLG_PATTERN = Pattern.compile("^[a-z][a-z0-9]{4}$");
    // 云标识：小写字母和数字，字母开头，2-17位
    public static final Pattern CLOUDFLG_PATTERN = Pattern.compile("^[a-z][a-z0-9]{1,16}$");
    // 应用标识：小写字母和数字，字母开头，2-22位
    public static final Pattern APPFLG_PATTERN = Pattern.compile("^[a-z][a-z0-9]{1,21}$");
    // scheme://xxx，如 http、https、file、ssh、git
    public static final Pattern URL_PATTERN = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://\\S+$");
}
