// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the grid control of a bill list.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.control.Control;

/**
 * The list grid ("billlistap"); it answers from its list view.
 */
public class BillList extends Control {

    /** The focused row of the list, or null. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return ((IListView) getView()).getCurrentSelectedRowInfo();
    }
}
