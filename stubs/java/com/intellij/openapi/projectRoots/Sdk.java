/* Stand-in for the IntelliJ platform's Sdk: a JDK folder known to the IDE. */
package com.intellij.openapi.projectRoots;

public class Sdk {
    private final String name;
    private final String homePath;
    private final String versionString;

    public Sdk(String name, String homePath, String versionString) {
        this.name = name;
        this.homePath = homePath;
        this.versionString = versionString;
    }

    public String getName() {
        return name;
    }

    public String getHomePath() {
        return homePath;
    }

    public String getVersionString() {
        return versionString;
    }

    /**
     * Always JavaSdk here; IntelliJ gives the SDK's registered type.
     */
    public SdkType getSdkType() {
        return JavaSdk.getInstance();
    }

    @Override
    public String toString() {
        return name;
    }
}
