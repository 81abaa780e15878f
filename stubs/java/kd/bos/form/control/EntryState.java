// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): selection state of a grid.
package kd.bos.form.control;

/** Rows selected in a grid. */
public class EntryState {
    private int[] selectedRows = new int[0];

    public int[] getSelectedRows() {
        return selectedRows.clone();
    }

    public void setSelectedRows(int[] rows) {
        this.selectedRows = rows == null ? new int[0] : rows.clone();
    }
}
