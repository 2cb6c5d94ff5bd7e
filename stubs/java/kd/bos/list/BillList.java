// Stand-in for the host platform's list control: the rows the user selected and the row whose link was clicked.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private final String entityId;
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ListSelectedRow currentRow;

    public BillList(String key, IFormView view, String entityId) {
        super(key, view);
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The user selects these rows; the last one becomes the current row. */
    public void select(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            currentRow = new ListSelectedRow(pk);
            selectedRows.add(currentRow);
        }
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentRow;
    }
}
