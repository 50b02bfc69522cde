/* Stand-in for the IntelliJ platform's StripeTable. */
package com.intellij.openapi.ui;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class StripeTable extends JTable {
    public StripeTable(TableModel model) {
        super(model);
    }
}
