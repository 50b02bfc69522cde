/* Stand-in for the IntelliJ platform's VerticalFlowLayout: components stacked top to bottom, full width. */
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Only top alignment with full-width filling is laid out; the platform class also offers alignment
 * and fill options.
 */
public class VerticalFlowLayout implements LayoutManager {
    private final int hgap;
    private final int vgap;

    public VerticalFlowLayout() {
        this(5, 5);
    }

    public VerticalFlowLayout(int hgap, int vgap) {
        this.hgap = hgap;
        this.vgap = vgap;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        int w = 0;
        int h = vgap;
        for (Component c : parent.getComponents()) {
            Dimension d = c.getPreferredSize();
            w = Math.max(w, d.width);
            h += d.height + vgap;
        }
        return new Dimension(w + 2 * hgap + in.left + in.right, h + in.top + in.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int y = in.top + vgap;
        int w = parent.getWidth() - in.left - in.right - 2 * hgap;
        for (Component c : parent.getComponents()) {
            int h = c.getPreferredSize().height;
            c.setBounds(in.left + hgap, y, w, h);
            y += h + vgap;
        }
    }
}
