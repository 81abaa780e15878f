// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the view of a list page.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/**
 * A list page: its selected rows, focused row and (for tree lists) its tree.
 */
public interface IListView extends IFormView {
    /** The focused (last selected) row, or null. */
    ListSelectedRow getCurrentSelectedRowInfo();

    /** The tree side; null when the list is not a tree list. */
    ITreeListView getTreeListView();

    /** The selected rows in selection order. */
    ListSelectedRowCollection getSelectedRows();

    /** The primary key of the focused row, or null. */
    Object getFocusRowPkId();
}
