// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): fired when the compare types of a list filter column are set.
package kd.bos.form.events;

import java.util.List;

/**
 * The compare types (operator codes such as "=", "!=") offered for one filter column; plug-ins
 * may remove some.
 */
public class ListColumnCompareTypesSetEvent {
    private final String listFieldKey;
    private final List<String> comboItems;

    public ListColumnCompareTypesSetEvent(String listFieldKey, List<String> comboItems) {
        this.listFieldKey = listFieldKey;
        this.comboItems = comboItems;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    /** The mutable list of offered compare types. */
    public List<String> getComboItems() {
        return comboItems;
    }
}
