// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): data access to one entity.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;
import kd.bos.standin.Values;

/**
 * Reads and writes the records of one entity in the store. The selectProps arguments are accepted
 * and ignored: whole objects are returned, ordered by id unless an order is given.
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    /** A new, unsaved object of the entity with its defaults. */
    public DynamicObject generateEmptyDynamicObject() {
        return DataStore.newObject(entityName);
    }

    /** Saves one object (ids assigned when 0); returns its pk. */
    public Object saveOne(DynamicObject obj) {
        return DataStore.save(obj);
    }

    public void save(DynamicObject[] objs) {
        DataStore.saveAll(objs);
    }

    /** The record of this pk, or null. */
    public DynamicObject loadDynamicObject(Object pk) {
        return DataStore.load(entityName, pk);
    }

    /** The record of this pk, or null. */
    public DynamicObject loadSingle(Object pk) {
        return DataStore.load(entityName, pk);
    }

    /** The records of these pks in the order given; absent ones are left out. */
    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        List<DynamicObject> out = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject obj = DataStore.load(entityName, pk);
            if (obj != null) {
                out.add(obj);
            }
        }
        return out.toArray(new DynamicObject[0]);
    }

    public DynamicObject[] load(String selectProps, QFilter[] filters) {
        return DataStore.query(entityName, filters);
    }

    public DynamicObject[] query(String selectProps, QFilter[] filters) {
        return DataStore.query(entityName, filters);
    }

    /** The matching records ordered by orderBy, e.g. "index asc, name desc". */
    public DynamicObject[] query(String selectProps, QFilter[] filters, String orderBy) {
        DynamicObject[] found = DataStore.query(entityName, filters);
        if (orderBy == null || orderBy.isBlank()) {
            return found;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.trim().split("\\s*,\\s*")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> c = (a, b) -> Values.compare(a.get(words[0]), b.get(words[0]));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            order = order == null ? c : order.thenComparing(c);
        }
        Arrays.sort(found, order);
        return found;
    }

    public DynamicObject[] queryOriginalArray(String selectProps, QFilter[] filters) {
        return DataStore.query(entityName, filters);
    }

    public void deleteByFilter(QFilter[] filters) {
        DataStore.delete(entityName, filters);
    }

    public boolean isExists(QFilter[] filters) {
        return DataStore.query(entityName, filters).length > 0;
    }
}
