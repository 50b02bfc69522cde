/*
 * Marks tool-window tabs that move keyboard focus to their main input when selected.
 */
package kd.cosmic.coding.assistant.toolWindow;

public interface DefaultFocusable {
    void defaultFocus();
}
