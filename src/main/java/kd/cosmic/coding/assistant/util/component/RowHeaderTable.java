/*
 * Read-only one-column table that shows row numbers beside another table. update must be called
 * whenever that table's row count or row height changes.
 */
package kd.cosmic.coding.assistant.util.component;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * 表格的行号列
 */
public class RowHeaderTable extends JTable {
    private final JTable table;
    private final DefaultTableModel model = new DefaultTableModel(0, 1) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    public RowHeaderTable(JTable table) {
        this.table = table;
        setModel(model);
        setFocusable(false);
        setRowSelectionAllowed(false);
        setPreferredScrollableViewportSize(new Dimension(40, 0));
        update();
    }

    /**
     * 行数与表格保持一致
     */
    public void update() {
        int n = table.getRowCount();
        model.setRowCount(n);
        for (int i = 0; i < n; i++) {
            // Numbers start at 1, so row 0 shows 1.
            model.setValueAt(i + 1, i, 0);
        }
        // The row height is copied so the numbers line up with the table's rows.
        setRowHeight(table.getRowHeight());
    }
}
