/*
 * Serves as a base for wizard steps that lay out label and field rows in a GridBagLayout panel
 * through shared helpers. It also gives access to the wizard context, the root panel and the
 * new-wizard experiment flag. Subclasses build rootComponent themselves, and getComponent only
 * returns it. The helpers change the caller's GridBagConstraints, moving gridy down when a row
 * starts in column 0, and add a clone so each component keeps its own constraints.
 */
package kd.cosmic.coding.assistant.project.module;

import cn.hutool.core.util.StrUtil;

import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.application.Experiments;
import com.intellij.openapi.project.Project;
import com.intellij.ui.ContextHelpLabel;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.components.BorderLayoutPanel;
import com.kingdee.kddt.common.Icons;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class KdBaseModuleWizardStep extends ModuleWizardStep {

    protected WizardContext context;
    protected Project myProject;

    protected BorderLayoutPanel rootComponent;

    protected boolean isNewSubProject = false;

    protected boolean isInited = false;


    public KdBaseModuleWizardStep(WizardContext context) {
        this.context = context;
        this.myProject = context.getProject();
        // True whenever the context already holds a project when the step is built.
        this.isNewSubProject = this.myProject != null;

    }



    /**
     * A non-blank tooltip yields a ContextHelpLabel, otherwise a plain JBLabel; either way the
     * label goes in column 0 and so starts a new row.
     */
    protected void addJLabelComponent(JPanel parent, String label, GridBagConstraints grid, double weight, String toolTip, float fontSize) {
        if (StrUtil.isNotBlank(toolTip)) {
            JComponent subComponent = new ContextHelpLabel(label, toolTip);
            addSubComponent(parent, subComponent, grid, 0, weight, toolTip, fontSize);
        } else {
            JComponent subComponent = new JBLabel(label);
            addSubComponent(parent, subComponent, grid, 0, weight, toolTip, fontSize);
        }
    }

    protected void addJLabelComponent(JPanel parent, String label, GridBagConstraints grid, double weight, String toolTip) {
        // A font size of 0 keeps the label's current font.
        addJLabelComponent(parent, label, grid, weight, toolTip, 0.0f);
    }

    protected void addSubComponent(JPanel parent, JComponent subComponent, GridBagConstraints grid, double weight, String description, float fontSize) {
        addSubComponent(parent, subComponent, grid, 0, weight, description, fontSize);
    }

    /**
     * Column 0 starts a new row by incrementing gridy, while any other column reuses the current
     * row. A fontSize above 0 applies only to JBLabel instances; for example, 14f derives a
     * 14-point font from the current one.
     */
    protected void addSubComponent(JPanel parent, JComponent subComponent, GridBagConstraints grid, int gridx, double weight, String description, float fontSize) {
        grid.gridx = gridx;
        if (gridx == 0) {
            grid.gridy++; // 行号加一
        }
        grid.weightx = weight;
        if (StrUtil.isNotBlank(description) && subComponent != null) {
            if (subComponent instanceof ContextHelpLabel) {
                ((ContextHelpLabel) subComponent).setIcon(Icons.HELP_TIP);
            }
        }
        if (fontSize > 0 && subComponent instanceof JBLabel) {
            subComponent.setFont(subComponent.getFont().deriveFont(fontSize));
        }
        parent.add(subComponent, grid.clone());
    }

    /**
     * Adds one full row with the label in column 0 and the content in column 1, each with its own
     * weight; a non-blank description gives the label a help icon and tooltip.
     */
    protected void addSubComponent(JPanel parent, String label, JComponent subComponent, GridBagConstraints grid, double labelWeight, double contentWeight, String description) {
        grid.gridx = 0; // 首列
        grid.gridy++; // 行号加一
        grid.weightx = labelWeight;
        JBLabel jLabel = null;
        if (StrUtil.isNotBlank(description)) {
            jLabel = new ContextHelpLabel(label, description);
            jLabel.setIcon(Icons.HELP_TIP);
        } else {
            jLabel = new JBLabel(label);
        }
        parent.add(jLabel, grid.clone());
        grid.gridx = 1; // 内容列
        grid.weightx = contentWeight;
        parent.add(subComponent, grid.clone());
    }

    public JComponent getComponent() {
        return rootComponent;
    }

    public boolean isNewSubProject() {
        return isNewSubProject;
    }

    public WizardContext getContext() {
        return context;
    }
    protected static boolean isNewWizard() {
        return Experiments.getInstance().isFeatureEnabled("new.project.wizard");
    }

    /**
     * Changes the platform experiment flag globally, so every later isNewWizard call returns the
     * new value.
     */
    protected static void setNewWizard(boolean enabled) {
        Experiments.getInstance().setFeatureEnabled("new.project.wizard", enabled);
    }
}
