// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a column of a list's filter panel.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

/**
 * A filter panel column: the field it filters and the combo items offered for it.
 */
public abstract class FilterColumn {
    private final String fieldName;
    private List<ComboItem> comboItems = new ArrayList<>();

    protected FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems == null ? new ArrayList<>() : comboItems;
    }

    /** The combo items offered for the column (empty when none). */
    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
