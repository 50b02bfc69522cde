/*
 * Checked exception that carries only a message text.
 */
package kd.cosmic.coding.assistant.util.ssh;

/**
 * ssh执行程序异常
 */
public class SshExecuteException extends Exception {


    public SshExecuteException(String message) {
        super(message);
    }

}
