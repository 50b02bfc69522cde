/* Stand-in for the IntelliJ platform's JdkComboBox: the JDKs known to the IDE. */
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;

import javax.swing.JComboBox;

public class JdkComboBox extends JComboBox<Sdk> {
    public JdkComboBox() {
        // Takes no arguments here; the platform's JdkComboBox is built from a project SDK model.
        super(ProjectJdkTable.getInstance().getAllJdks());
    }

    public Sdk getSelectedJdk() {
        return (Sdk) getSelectedItem();
    }

    public void setSelectedJdk(Sdk jdk) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemAt(i).getHomePath().equals(jdk.getHomePath())) {
                setSelectedIndex(i);
            }
        }
    }
}
