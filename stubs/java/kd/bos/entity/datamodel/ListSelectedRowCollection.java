// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the selected rows of a list.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

/**
 * The rows selected in a list, in selection order.
 */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    private static final long serialVersionUID = 1L;

    /** The primary keys of all selected rows. */
    public Object[] getPrimaryKeyValues() {
        return stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
    }
}
