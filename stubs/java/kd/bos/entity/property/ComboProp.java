// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a combo field property.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

/**
 * The property of a combo or multi-select combo field (type "combo" or "mulcombo"), with its items.
 */
public class ComboProp extends DynamicProperty {
    private List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp(String name, String type) {
        super(name, type);
    }

    /** The items, in metadata order. */
    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ValueMapItem> comboItems) {
        this.comboItems = comboItems;
    }
}
