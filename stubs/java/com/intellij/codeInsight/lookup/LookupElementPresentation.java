/* Stand-in for the IntelliJ platform's LookupElementPresentation: how an item is drawn in the list. */
package com.intellij.codeInsight.lookup;

import java.awt.Color;

import javax.swing.Icon;

public class LookupElementPresentation {
    private String itemText;
    private boolean itemTextBold;
    private boolean strikeout;
    private Color itemTextForeground;
    private String typeText;
    private Icon typeIcon;
    private boolean typeIconRightAligned;

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public boolean isItemTextBold() {
        return itemTextBold;
    }

    public void setItemTextBold(boolean bold) {
        this.itemTextBold = bold;
    }

    public boolean isStrikeout() {
        return strikeout;
    }

    public void setStrikeout(boolean strikeout) {
        this.strikeout = strikeout;
    }

    public Color getItemTextForeground() {
        return itemTextForeground;
    }

    public void setItemTextForeground(Color color) {
        this.itemTextForeground = color;
    }

    public String getTypeText() {
        return typeText;
    }

    public Icon getTypeIcon() {
        return typeIcon;
    }

    public void setTypeText(String text, Icon icon) {
        this.typeText = text;
        this.typeIcon = icon;
    }

    /**
     * Stored but never readable here; IntelliJ also provides isTypeIconRightAligned.
     */
    public void setTypeIconRightAligned(boolean rightAligned) {
        this.typeIconRightAligned = rightAligned;
    }
}
