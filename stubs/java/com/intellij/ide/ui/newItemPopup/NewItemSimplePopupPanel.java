/* Stand-in for the IntelliJ platform's NewItemSimplePopupPanel: a name field; Enter applies it, an error shows under it. */
package com.intellij.ide.ui.newItemPopup;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import standin.host.HostLog;

public class NewItemSimplePopupPanel extends JPanel {
    private final JTextField textField = new JTextField(30);
    private final JLabel error = new JLabel();
    private Consumer<? super InputEvent> applyAction;

    public NewItemSimplePopupPanel() {
        super(new BorderLayout());
        add(textField, BorderLayout.CENTER);
        add(error, BorderLayout.SOUTH);
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER && applyAction != null) {
                    applyAction.accept(e);
                }
            }
        });
    }

    public JTextField getTextField() {
        return textField;
    }

    public void setApplyAction(Consumer<? super InputEvent> applyAction) {
        this.applyAction = applyAction;
    }

    /**
     * Besides showing the message in the label, this stub records it in the host log, which the
     * platform panel does not do.
     */
    public void setError(String message) {
        error.setText(message);
        HostLog.record("Popup", "error: " + message);
    }
}
