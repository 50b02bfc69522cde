/*
 * Adds a second callback that takes a message along with the value. Implementers must provide both
 * methods.
 */
package kd.cosmic.coding.assistant.util.callback;

/**
 * 带消息的回调
 */
public interface CallbackWithMessage<T> extends Callback<T> {
    void callback(T t, String message);
}
