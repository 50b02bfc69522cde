/* Stand-in for the IntelliJ platform's FormBuilder: rows of labelled components, top to bottom. */
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FormBuilder {
    private final JPanel panel = new JPanel(new GridBagLayout());
    private int row;

    public static FormBuilder createFormBuilder() {
        return new FormBuilder();
    }

    public FormBuilder addLabeledComponent(JComponent label, JComponent component, int topInset, boolean labelOnTop) {
        if (label instanceof JLabel) {
            ((JLabel) label).setLabelFor(component);
        }
        // A null label throws here; IntelliJ accepts one and adds only the component.
        add(label, 0, labelOnTop ? 2 : 1, 0, topInset, false);
        if (labelOnTop) {
            row++;
        }
        add(component, labelOnTop ? 0 : 1, labelOnTop ? 2 : 1, 1, topInset, false);
        row++;
        return this;
    }

    public FormBuilder addComponent(JComponent component, int topInset) {
        add(component, 0, 2, 1, topInset, false);
        row++;
        return this;
    }

    public FormBuilder addComponent(JComponent component) {
        return addComponent(component, 0);
    }

    public FormBuilder addComponentFillVertically(JComponent component, int topInset) {
        add(component, 0, 2, 1, topInset, true);
        row++;
        return this;
    }

    public JPanel getPanel() {
        return panel;
    }

    private void add(JComponent c, int x, int width, double weightx, int topInset, boolean fillVertically) {
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = x;
        g.gridy = row;
        g.gridwidth = width;
        g.weightx = weightx;
        g.weighty = fillVertically ? 1 : 0;
        g.fill = fillVertically ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        g.anchor = GridBagConstraints.NORTHWEST;
        g.insets = new Insets(topInset, 0, 0, 4);
        panel.add(c, g);
    }
}
