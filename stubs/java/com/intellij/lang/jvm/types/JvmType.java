/* Stand-in for the IntelliJ platform's JvmType. */
package com.intellij.lang.jvm.types;

public interface JvmType {
}
