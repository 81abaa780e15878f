// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): supplies the pages of a list.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

/**
 * Reads the pages of a list from the store: the records of the list's entity meeting its
 * filters, ordered by id. Rows are of a row type of this provider (the entity's fields without
 * entries), so properties a plug-in adds to it do not reach the entity. A plug-in may subclass it.
 */
public class ListDataProvider {
    private String entityName;
    private QFilter[] filters = new QFilter[0];
    private DynamicObjectType rowType;

    /** Sets the entity and filters of the next pages (done by the list view before each load). */
    public void setQuery(String entityName, List<QFilter> filters) {
        if (!entityName.equals(this.entityName)) {
            rowType = null;
        }
        this.entityName = entityName;
        this.filters = filters.toArray(new QFilter[0]);
    }

    /** The rows from start (0-based), at most limit of them. */
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObject[] all = DataStore.query(entityName, filters);
        DynamicObjectType type = rowType();
        DynamicObjectCollection rows = new DynamicObjectCollection(type);
        for (int i = Math.max(start, 0); i < all.length && i < start + limit; i++) {
            rows.add(toRow(all[i], type));
        }
        return rows;
    }

    private DynamicObjectType rowType() {
        if (rowType == null) {
            rowType = new DynamicObjectType(entityName);
            for (IDataEntityProperty p : EntityMetadataCache.getDataEntityType(entityName).getProperties()) {
                if (!(p instanceof DynamicProperty dp && "entry".equals(dp.getType()))) {
                    rowType.getProperties().add(p);
                }
            }
        }
        return rowType;
    }

    private static DynamicObject toRow(DynamicObject record, DynamicObjectType type) {
        DynamicObject row = new DynamicObject(type);
        List<IDataEntityProperty> props = new ArrayList<>(type.getProperties());
        for (IDataEntityProperty p : props) {
            String name = p.getName();
            if (record.getDataEntityType().getProperty(name) == null) {
                continue;
            }
            String kind = p instanceof DynamicProperty dp ? dp.getType() : null;
            if ("basedata".equals(kind)) {
                row.set(name, record.get(name + "_id"));
            } else if (!(name.endsWith("_id") && type.getProperty(name.substring(0, name.length() - 3)) != null)) {
                row.set(name, record.get(name));
            }
        }
        return row;
    }
}
