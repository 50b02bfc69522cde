/* Stand-in for the IntelliJ platform's OrderRootType. */
package com.intellij.openapi.roots;

public class OrderRootType {
    public static final OrderRootType CLASSES = new OrderRootType();
}
