/*
 * Contract for a tab component that is notified when its tab becomes selected.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab;

public interface TabbedComponent {
    void onSelected();
}
