// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the grid of an entry.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.standin.StandinFormView;

/** Grid of an entry; its key is the entry key. Selection is kept by the view. */
public class EntryGrid extends Control {
    private final Map<String, Object> columnProperties = new HashMap<>();

    /** Rows the user selected (StandinFormView.selectEntryRows). */
    public int[] getSelectRows() {
        return ((StandinFormView) getView()).getSelectedEntryRows(getKey());
    }

    public void setColumnProperty(String column, String property, Object value) {
        columnProperties.put(column + "." + property, value);
    }

    /** A column property set by a plug-in, or null. */
    public Object getColumnProperty(String column, String property) {
        return columnProperties.get(column + "." + property);
    }
}
