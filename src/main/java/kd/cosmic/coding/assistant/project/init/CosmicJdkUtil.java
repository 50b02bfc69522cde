/*
 * Finds a Java 8 SDK for a new project: it tries the JDK chosen in the wizard first, then every
 * JDK registered in the IDE, and returns null when none match.
 */
package kd.cosmic.coding.assistant.project.init;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;

/**
 * 苍穹开发使用的JDK
 */
public class CosmicJdkUtil {

    /**
     * IDE中已知的JDK 1.8, 没有时返回 null
     */
    public static Sdk getDefaultJdkForCosmic(WizardContext context) {
        Sdk jdk = context.getProjectJdk();
        if (isJdk8(jdk)) {
            return jdk;
        }
        for (Sdk sdk : ProjectJdkTable.getInstance().getAllJdks()) {
            if (isJdk8(sdk)) {
                return sdk;
            }
        }
        return null;
    }

    private static boolean isJdk8(Sdk sdk) {
        // This is a substring test on the version text, so any version string containing "1.8"
        // counts. A null SDK or a null version string never matches.
        return sdk != null && sdk.getVersionString() != null && sdk.getVersionString().contains("1.8");
    }
}
