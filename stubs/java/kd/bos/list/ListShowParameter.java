// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): parameter a list is opened with.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * Opens the list of a bill (billFormId) with list and tree filters, optionally in lookup mode
 * (the user picks rows that are returned to the parent).
 */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean lookUp;
    private boolean multiSelect = true;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private final ListFilterParameter treeFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /** Whether the list shows its title bar; display only, nothing here reads it. */
    public void setShowTitle(boolean showTitle) {
    }

    /** Filters of the listed rows. */
    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /** Filters of the nodes of the list's tree (tree lists). */
    public ListFilterParameter getTreeFilterParameter() {
        return treeFilterParameter;
    }
}
