/*
 * Dialog that lets the user type a class name, filter the base plugin catalogue by keyword, and
 * pick one base class to create a Java file from the inherit template. Each keystroke in the
 * keyword field rebuilds the table rows. Keystrokes in the name field and row selection changes
 * recompute whether OK is enabled, which needs a non-blank name and a selected row. The rows live
 * in a vector shared with the table model, so the table is updated by refilling that vector and
 * firing a change event. OK normalises the name and fills the template from the selected class,
 * and the dialog closes only when creation succeeds.
 */
package kd.cosmic.coding.assistant.template.plugin;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.StripeTable;
import com.intellij.psi.PsiDirectory;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import kd.cosmic.coding.assistant.template.CreateJavaFileFromTemplate;
import kd.cosmic.coding.assistant.util.component.RowHeaderTable;
import kd.cosmic.coding.assistant.util.thread.SwingThread;

import org.jetbrains.annotations.Nullable;

public class SelectParentPluginDialog  extends DialogWrapper {
    private final Project project;

    private JBTextField txtKey = new JBTextField();

    private DefaultTableModel tableModel = new DefaultTableModel(){
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    private StripeTable table = new StripeTable(tableModel);

    private RowHeaderTable rowHeaderTable;

    /**
     * Each row holds the ParentPluginInfo object in column 0 and its label in column 1;
     * getSelectRowValue casts column 0 back.
     */
    private Vector<Vector<Object>> dataVector = new Vector<>();

    private Vector<String> columnIdentifiers = new Vector<>();

    private JTextField txtClassName = new JTextField();

    private JBLabel lblClsName = new JBLabel();

    private PsiDirectory directory;

    public SelectParentPluginDialog(Project project, PsiDirectory directory) {
        super(true);
        this.project = project;
        this.directory = directory;
        setTitle("新建 继承插件");
        init();
    }

    @Override
    protected void init() {
        super.init();

        // Starts disabled; setOKEnabled turns it on once a name is typed and a row is selected.
        setOKActionEnabled(false);

        columnIdentifiers.add("基类");
        columnIdentifiers.add("说明");

        // DefaultTableModel keeps this same vector instance, so refresh can change dataVector
        // directly and then fire a change event.
        tableModel.setDataVector(dataVector, columnIdentifiers);
        txtKey.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                refresh();
            }
        });

        txtClassName.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                setOKEnabled();
            }
        });

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events of a click or drag, so the label and OK state
                // update once for the final selection.
                if (! e.getValueIsAdjusting()) {
                    setOKEnabled();
                    ParentPluginInfo info = getSelectRowValue();
                    lblClsName.setText(info == null ? "" : info.name + "  " + info.label);
                }
            }
        });

        refresh();
    }

    private ParentPluginInfo getSelectRowValue() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow != -1) {
            return (ParentPluginInfo) dataVector.get(selectedRow).get(0);
        }

        return null;
    }

    @Override
    protected JComponent createCenterPanel() {
        JBScrollPane sp = new JBScrollPane(table);
        // The row header is created here, during super.init(), so it already exists when refresh
        // calls rowHeaderTable.update().
        sp.setRowHeaderView(rowHeaderTable = new RowHeaderTable(table));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        JPanel myMainPanel = FormBuilder.createFormBuilder()
                .addLabeledComponent(new JBLabel("类名: "), txtClassName, 1, false)
                .addLabeledComponent(new JBLabel("查询关键字: "), txtKey, 1, false)
                .addComponentFillVertically(sp, 1)
                .addComponent(lblClsName)
                .getPanel();
        Dimension dim = new Dimension(600, 600);
        myMainPanel.setPreferredSize(dim);
        myMainPanel.setSize(dim);
        return myMainPanel;
    }

    @Nullable
    @Override
    public JComponent getPreferredFocusedComponent() {
        return txtClassName;
    }

    private void refresh() {
        // The key is read before the deferred task runs, so the filter uses the text present when
        // the key was released.
        final String key = txtKey.getText().trim();

        SwingThread.invokeLater(() -> {
            dataVector.clear();
            for (ParentPluginInfo info : ParentPluginInfo.pluginInfos) {
                if (info.match(key)) {
                    Vector<Object> row = new Vector<>(5);
                    row.add(info);
                    row.add(info.label);
                    dataVector.add(row);
                }
            }

            tableModel.fireTableDataChanged();
            rowHeaderTable.update();

            // Selecting the first match fires the selection listener, which updates the label.
            // With no match, no row is selected and OK becomes disabled.
            if (!dataVector.isEmpty()) {
                table.getSelectionModel().setSelectionInterval(0, 0);
            }
            setOKEnabled();
        });
    }

    private void setOKEnabled() {
        boolean enabled = ! txtClassName.getText().trim().isEmpty() && table.getSelectedRow() != -1;
        setOKActionEnabled(enabled);
    }

    @Override
    protected void doOKAction() {

        String name = txtClassName.getText().trim();
        // Leading dots are dropped one by one, but a lone "." is kept; for example, "..Foo"
        // becomes "Foo".
        while (name.startsWith(".") && name.length() > 1) {
            name = name.substring(1);
        }

        // For example, "MyPlugin.java" becomes "MyPlugin".
        if (name.endsWith(".java")) {
            name = name.substring(0, name.length() - 5);
        }
        // Reached when the trimmed text was blank. Focus returns to the name field and the dialog
        // stays open.
        if (name.isEmpty()) {
            txtClassName.requestFocus();
            return;
        }

        ParentPluginInfo info = getSelectRowValue();
        if (info == null) {
            Messages.showInfoMessage("请选择插件基类。", "");
            return;
        }

        CreateJavaFileFromTemplate tpl = new CreateJavaFileFromTemplate(project, directory);

        Map<String, String> varMap = new HashMap<>();
        // The placeholder keys include the ${...} wrapper and map to the chosen class's full name,
        // short name and label.
        varMap.put("${PARENT_FULL_NAME}", info.name);
        varMap.put("${PARENT_SIMPLE_NAME}", info.simpleName);
        varMap.put("${DESC}", info.label);

        // On error the message is shown and the dialog stays open for another try; only success
        // closes it through super.doOKAction().
        tpl.create(name,
                "/template/plugin/CreateInheritPlugin.java.template",
                error -> { Messages.showInfoMessage(error, ""); txtClassName.requestFocus(); },
                success -> super.doOKAction(), varMap);
    }
}
