/* Stand-in for the IntelliJ platform's JvmParameter. */
package com.intellij.lang.jvm;

import com.intellij.lang.jvm.types.JvmType;

@FunctionalInterface
public interface JvmParameter {
    JvmType getType();
}
