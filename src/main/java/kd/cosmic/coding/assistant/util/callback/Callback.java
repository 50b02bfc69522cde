/*
 * Single-method callback that passes one result value and can be written as a lambda.
 */
package kd.cosmic.coding.assistant.util.callback;

/**
 * 回调
 */
@FunctionalInterface
public interface Callback<T> {
    void callback(T t);
}
