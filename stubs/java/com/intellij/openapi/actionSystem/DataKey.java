/* Stand-in for the IntelliJ platform's DataKey. */
package com.intellij.openapi.actionSystem;

public final class DataKey<T> {
    private final String name;

    private DataKey(String name) {
        this.name = name;
    }

    /**
     * Unlike IntelliJ, same-name keys differ.
     */
    public static <T> DataKey<T> create(String name) {
        return new DataKey<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
