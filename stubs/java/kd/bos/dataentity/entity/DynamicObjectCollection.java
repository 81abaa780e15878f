// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the rows of an entry.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The rows of an entry (or any list of data objects); a collection of an entry knows its row type.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private DynamicObjectType itemType;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    /** Creates a row of the row type with its defaults, appends it and returns it. */
    public DynamicObject addNew() {
        if (itemType == null) {
            throw new IllegalStateException("collection has no row type");
        }
        DynamicObject row = new DynamicObject(itemType);
        if (itemType.getProperty("seq") != null) {
            row.set("seq", size() + 1);
        }
        add(row);
        return row;
    }
}
