/* Stand-in for the IntelliJ platform's SdkType. */
package com.intellij.openapi.projectRoots;

public abstract class SdkType {
}
