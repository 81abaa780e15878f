// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the in-memory data store.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * The in-memory store: one table of records per entity, keyed by id. Objects are copied in and
 * out, so a change is kept only when saved; references are kept by id and load again on read.
 */
public final class DataStore {
    /** First generated id, above 2^31 as the host's long record ids are; ids given by the caller are kept as they are. */
    private static final long FIRST_ID = 100_000_000_000L;
    private static final Map<String, TreeMap<Long, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(FIRST_ID);

    private DataStore() {
    }

    /** A new, unsaved object of the entity with its defaults. */
    public static DynamicObject newObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    /**
     * Saves the object: gives it and its entry rows an id when theirs is 0, renumbers seq, stores a
     * copy (replacing the record of the same id) and returns the pk.
     */
    public static synchronized Object save(DynamicObject obj) {
        assignIds(obj);
        long id = Values.toLong(obj.getPkValue());
        table(obj.getDataEntityType().getName()).put(id, obj.copy());
        return obj.getPkValue();
    }

    public static void saveAll(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            save(obj);
        }
    }

    private static void assignIds(DynamicObject obj) {
        long id = Values.toLong(obj.getPkValue());
        if (id == 0) {
            obj.set("id", NEXT_ID.getAndIncrement());
        } else {
            NEXT_ID.accumulateAndGet(id + 1, Math::max);
        }
        for (var p : obj.getDataEntityType().getProperties()) {
            String kind = p instanceof DynamicProperty dp ? dp.getType() : null;
            if (("entry".equals(kind) || "mulbasedata".equals(kind))
                    && obj.get(p.getName()) instanceof DynamicObjectCollection rows) {
                for (int i = 0; i < rows.size(); i++) {
                    DynamicObject row = rows.get(i);
                    if (row.getDataEntityType().getProperty("seq") != null) {
                        row.set("seq", i + 1);
                    }
                    assignIds(row);
                }
            }
        }
    }

    /** A fresh copy of the record, or null if absent. */
    public static synchronized DynamicObject load(String entity, Object pk) {
        if (pk == null) {
            return null;
        }
        DynamicObject stored = table(entity).get(Values.toLong(pk));
        return stored == null ? null : stored.copy();
    }

    /** The record for a reference: loaded, or an object holding only the id when absent. */
    public static DynamicObject loadReference(String entity, Object pk) {
        DynamicObject obj = load(entity, pk);
        if (obj == null) {
            obj = newObject(entity);
            obj.set("id", pk);
        }
        return obj;
    }

    /** Fresh copies of all records meeting every filter (null filters ignored), ordered by id. */
    public static synchronized DynamicObject[] query(String entity, QFilter... filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject stored : table(entity).values()) {
            DynamicObject obj = stored.copy();
            if (matches(obj, filters)) {
                out.add(obj);
            }
        }
        return out.toArray(new DynamicObject[0]);
    }

    /** Deletes the records meeting every filter; returns how many. */
    public static synchronized int delete(String entity, QFilter... filters) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject obj : query(entity, filters)) {
            ids.add(Values.toLong(obj.getPkValue()));
        }
        return deleteByIds(entity, ids.toArray());
    }

    /** Deletes the records of these ids; returns how many existed. */
    public static synchronized int deleteByIds(String entity, Object... pks) {
        int count = 0;
        for (Object pk : pks) {
            if (pk != null && table(entity).remove(Values.toLong(pk)) != null) {
                count++;
            }
        }
        return count;
    }

    /** Clears all records, restarts ids and forgets loaded entity types. */
    public static synchronized void reset() {
        TABLES.clear();
        NEXT_ID.set(FIRST_ID);
        EntityMetadataCache.clear();
    }

    private static boolean matches(DynamicObject obj, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.matches(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static TreeMap<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new TreeMap<>());
    }
}
