// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the grid of an entry.
package kd.bos.form.control;

import kd.bos.standin.StandinFormView;

/** Grid of an entry; its key is the entry key. Selection is kept by the view. */
public class EntryGrid extends Control {
    /** Rows the user selected (StandinFormView.selectEntryRows). */
    public int[] getSelectRows() {
        return ((StandinFormView) getView()).getSelectedEntryRows(getKey());
    }

    /** Column properties only change how the grid looks; nothing here reads them. */
    public void setColumnProperty(String column, String property, Object value) {
    }
}
