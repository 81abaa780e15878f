// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the rows of an entry.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The rows of an entry (or any list of data objects). A collection owned by an object knows its
 * parent and its row type, and rows added to it get that parent.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private DynamicObjectType itemType;
    private DynamicObject parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType itemType, DynamicObject parent) {
        this.itemType = itemType;
        this.parent = parent;
    }

    /** The object owning these rows (null for a free list). */
    public DynamicObject getParent() {
        return parent;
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

    @Override
    public boolean add(DynamicObject row) {
        adopt(row);
        return super.add(row);
    }

    @Override
    public void add(int index, DynamicObject row) {
        adopt(row);
        super.add(index, row);
    }

    private void adopt(DynamicObject row) {
        if (parent != null && row != null) {
            row.setParent(parent);
        }
    }
}
