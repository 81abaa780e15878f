// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the data model behind a form view.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IParameterModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * Model of one form: holds the data entity of the form's entity, reads and writes values by
 * field and row (sub-entries under the parent entry's current row), loads basedata set by id
 * from DataStore and fires propertyChanged (through the listener the view sets) when a value
 * changes outside init mode.
 */
public class StandinDataModel extends AbstractFormDataModel implements IParameterModel {
    private final MainEntityType type;
    private DynamicObject data;
    /** Field or entry key -> entry holding it (null for the header). */
    private final Map<String, String> owner = new HashMap<>();
    /** Field or entry key -> its property. */
    private final Map<String, IDataEntityProperty> properties = new HashMap<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initLevel;
    private Long orgId;
    private Consumer<PropertyChangedArgs> changeListener = e -> { };
    private java.util.function.BiConsumer<String, int[]> moveListener = (k, r) -> { };

    public StandinDataModel(String entityName) {
        this.type = EntityMetadataCache.getDataEntityType(entityName);
        index(type, null);
        createNewData();
    }

    private void index(DynamicObjectType t, String entry) {
        for (IDataEntityProperty p : t.getProperties()) {
            if (!owner.containsKey(p.getName())) {
                owner.put(p.getName(), entry);
                properties.put(p.getName(), p);
            }
            if (p instanceof DynamicProperty dp && "entry".equals(dp.getType())) {
                index(dp.getItemType(), p.getName());
            }
        }
    }

    /** Receives the propertyChanged events (set by the view). */
    public void setChangeListener(Consumer<PropertyChangedArgs> listener) {
        this.changeListener = listener;
    }

    /** Receives the entry key and new indexes of rows moved up or down (the view's selection follows them). */
    public void setMoveListener(java.util.function.BiConsumer<String, int[]> listener) {
        this.moveListener = listener;
    }

    /** Replaces the data with a new object of the entity (defaults filled). */
    public void createNewData() {
        data = new DynamicObject(type);
        currentRows.clear();
    }

    /** Replaces the data with the stored object of the pk; false when it does not exist. */
    public boolean load(Object pk) {
        DynamicObject loaded = DataStore.load(type.getName(), pk);
        if (loaded == null) {
            return false;
        }
        data = loaded;
        currentRows.clear();
        return true;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    @Override
    public Long getOrgId() {
        return orgId;
    }

    /** The entry holding a field, or null for a header field. */
    public String getEntryKeyOf(String key) {
        return owner.get(key);
    }

    /** Whether the entity has the field (header or entry). */
    public boolean hasField(String key) {
        return properties.containsKey(key);
    }

    /** Type name of a field ("text", "basedata", "entry", ...), or null. */
    public String getFieldType(String key) {
        return properties.get(key) instanceof DynamicProperty dp ? dp.getType() : null;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return properties.get(key);
    }

    // ---- values

    /** The object (header or entry row) that holds a field on a row; null when the row is missing. */
    public DynamicObject holder(String key, int row) {
        String entry = owner.get(key);
        return entry == null ? data : getEntryRowEntity(entry, row);
    }

    private int currentRowOf(String key) {
        String entry = owner.get(key);
        return entry == null ? 0 : getEntryCurrentRowIndex(entry);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, currentRowOf(key));
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject h = holder(key, row);
        return h == null ? null : h.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, currentRowOf(key));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject h = holder(key, row);
        if (h == null) {
            throw new IndexOutOfBoundsException("No row " + row + " for field " + key);
        }
        String kind = getFieldType(key);
        Object old;
        Object now;
        boolean changed;
        if ("mulbasedata".equals(kind)) {
            DynamicObjectCollection rows = h.getDynamicObjectCollection(key);
            List<Long> before = ids(rows);
            DynamicObjectCollection oldRows = new DynamicObjectCollection();
            oldRows.addAll(rows);
            writeMulBasedata(rows, key, value);
            changed = !before.equals(ids(rows));
            old = oldRows;
            now = rows;
        } else {
            old = h.get(key);
            h.set(key, "basedata".equals(kind) ? loadReference(key, value) : value);
            changed = !sameValue(old, h.get(key));
            // a cleared integer field holds 0, while its change still tells that it was cleared
            now = value == null && ("integer".equals(kind) || "long".equals(kind)) ? null : h.get(key);
        }
        if (!changed || initLevel > 0) {
            return;
        }
        String entry = owner.get(key);
        String parentEntry = entry == null ? null : owner.get(entry);
        int parentRow = parentEntry == null ? -1 : getEntryCurrentRowIndex(parentEntry);
        changeListener.accept(new PropertyChangedArgs(properties.get(key),
                new ChangeData[] {new ChangeData(entry == null ? 0 : row, parentRow, old, now, h)}));
    }

    /** Writes a value without events (used for rows created in a batch). */
    private void writeQuietly(DynamicObject h, String key, Object value) {
        String kind = getFieldType(key);
        if ("mulbasedata".equals(kind)) {
            writeMulBasedata(h.getDynamicObjectCollection(key), key, value);
        } else {
            h.set(key, "basedata".equals(kind) ? loadReference(key, value) : value);
        }
    }

    private static boolean sameValue(Object a, Object b) {
        if (a instanceof DynamicObject x && b instanceof DynamicObject y) {
            return Objects.equals(x.getPkValue(), y.getPkValue());
        }
        if (a instanceof Number x && b instanceof Number y) {
            return Values.toDecimal(x).compareTo(Values.toDecimal(y)) == 0;
        }
        return Objects.equals(a, b);
    }

    private DynamicObject loadReference(String key, Object value) {
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        long id = Values.toLong(value);
        String ref = ((DynamicProperty) properties.get(key)).getRefEntity();
        return id == 0 || ref == null ? null : DataStore.load(ref, id);
    }

    /** Replaces the rows of a mulbasedata value by ids, objects or a collection of either. */
    private void writeMulBasedata(DynamicObjectCollection rows, String key, Object value) {
        List<Object> items = new ArrayList<>();
        if (value instanceof Object[] arr) {
            items.addAll(Arrays.asList(arr));
        } else if (value instanceof Collection<?> c) {
            items.addAll(c);
        } else if (value != null) {
            items.add(value);
        }
        List<DynamicObject> refs = new ArrayList<>();
        for (Object item : items) {
            Object v = item;
            if (item instanceof DynamicObject d && d.getDataEntityType().getProperty("fbasedataid") != null) {
                v = d.get("fbasedataid");
            }
            DynamicObject ref = loadReference(key, v);
            if (ref != null) {
                refs.add(ref);
            }
        }
        rows.clear();
        for (DynamicObject ref : refs) {
            DynamicObject r = rows.addNew();
            r.set("fbasedataid", ref);
            r.set("fbasedataid_id", ref.getPkValue());
        }
    }

    private static List<Long> ids(DynamicObjectCollection rows) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject r : rows) {
            ids.add(Values.toLong(r.get("fbasedataid_id")));
        }
        return ids;
    }

    // ---- entries

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        String parent = owner.get(entryKey);
        if (parent == null) {
            return data.getDynamicObjectCollection(entryKey);
        }
        DynamicObject parentRow = getEntryRowEntity(parent, getEntryCurrentRowIndex(parent));
        return parentRow == null ? new DynamicObjectCollection() : parentRow.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = getEntryEntity(entryKey).size();
        int row = currentRows.getOrDefault(entryKey, 0);
        return size == 0 ? -1 : Math.min(row, size - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        if (!Objects.equals(currentRows.get(entryKey), row)) {
            // sub-entries start again at their first row under the new parent row
            owner.forEach((k, e) -> {
                if (entryKey.equals(e) && "entry".equals(getFieldType(k))) {
                    currentRows.remove(k);
                }
            });
        }
        currentRows.put(entryKey, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = attachedRows(entryKey);
        rows.addNew();
        int row = rows.size() - 1;
        renumber(rows);
        setEntryCurrentRowIndex(entryKey, row);
        return row;
    }

    private DynamicObjectCollection attachedRows(String entryKey) {
        String parent = owner.get(entryKey);
        if (parent != null && getEntryRowEntity(parent, getEntryCurrentRowIndex(parent)) == null) {
            throw new IllegalStateException("Entry " + parent + " has no current row for " + entryKey);
        }
        return getEntryEntity(entryKey);
    }

    @Override
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = attachedRows(entryKey);
        for (int i = 0; i < setter.getCount(); i++) {
            DynamicObject row = rows.addNew();
            for (String field : setter.getFields()) {
                writeQuietly(row, field, setter.get(field, i));
            }
        }
        renumber(rows);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection coll = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < coll.size()) {
                coll.remove(sorted[i]);
            }
        }
        renumber(coll);
    }

    @Override
    public void moveEntryRowsUp(String entryKey, int[] rows) {
        move(entryKey, rows, -1);
    }

    @Override
    public void moveEntryRowsDown(String entryKey, int[] rows) {
        move(entryKey, rows, 1);
    }

    /** Moves each selected row one place; a row blocked by the edge or a blocked row stays. */
    private void move(String entryKey, int[] rows, int step) {
        DynamicObjectCollection coll = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        Set<Integer> blocked = new HashSet<>();
        int[] moved = new int[sorted.length];
        for (int i = 0; i < sorted.length; i++) {
            int r = step < 0 ? sorted[i] : sorted[sorted.length - 1 - i];
            int target = r + step;
            if (r < 0 || r >= coll.size() || target < 0 || target >= coll.size() || blocked.contains(target)) {
                blocked.add(r);
                moved[i] = r;
                continue;
            }
            DynamicObject moving = coll.get(r);
            coll.set(r, coll.get(target));
            coll.set(target, moving);
            moved[i] = target;
        }
        renumber(coll);
        Arrays.sort(moved);
        moveListener.accept(entryKey, moved);
    }

    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getDataEntityType().getProperty("seq") != null) {
                rows.get(i).set("seq", i + 1);
            }
        }
    }

    // ---- state

    /** Nothing reads the changed flag: the stand-in does not ask to save changes when a page closes. */
    @Override
    public void setDataChanged(boolean changed) {
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel = Math.max(0, initLevel - 1);
    }
}
