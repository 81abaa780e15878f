// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a click on a hyperlink cell.
package kd.bos.form.events;

import java.util.EventObject;

/**
 * A hyperlink click on a grid cell: the field and the 0-based row.
 */
public class HyperLinkClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String fieldName;
    private final int rowIndex;

    public HyperLinkClickEvent(Object source, String fieldName, int rowIndex) {
        super(source);
        this.fieldName = fieldName;
        this.rowIndex = rowIndex;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
