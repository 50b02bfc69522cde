/* Stand-in for the IntelliJ platform's JavaSdk. */
package com.intellij.openapi.projectRoots;

public class JavaSdk extends SdkType {
    private static final JavaSdk instance = new JavaSdk();

    public static JavaSdk getInstance() {
        return instance;
    }
}
