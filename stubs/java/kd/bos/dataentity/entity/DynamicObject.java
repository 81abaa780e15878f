// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a data object typed by entity metadata.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.standin.DataStore;
import kd.bos.standin.Values;

/**
 * A data object (an entity, an entry row or a multi-select basedata row) typed by its
 * {@link DynamicObjectType}: reading or writing a property the type lacks throws. Dotted paths
 * ("defproc.id", "areafield.number") walk references on read. A basedata value is kept as its id
 * (x_id) and loaded from the store when first read; if the record is absent, an object holding
 * only the id is given.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    /** A new object of the type with the default values of its properties. */
    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            values.put(p.getName(), initial(p));
        }
    }

    private Object initial(IDataEntityProperty p) {
        if (!(p instanceof DynamicProperty dp) || dp.getType() == null) {
            return null;
        }
        String kind = dp.getType();
        if ("entry".equals(kind)) {
            return new DynamicObjectCollection(dp.getItemType());
        }
        if ("mulbasedata".equals(kind)) {
            return new MulBasedataDynamicObjectCollection(dp.getItemType());
        }
        if (dp.getDefaultValue() != null) {
            return convert(dp, dp.getDefaultValue());
        }
        switch (kind) {
            case "text": case "combo": case "mulcombo": return "";
            case "integer": return 0;
            case "long": return 0L;
            case "decimal": return BigDecimal.ZERO;
            case "boolean": return Boolean.FALSE;
            default: return null;
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The primary key: the value of "id". */
    public Object getPkValue() {
        return values.get("id");
    }

    private DynamicProperty property(String name) {
        IDataEntityProperty p = type.getProperty(name);
        if (p == null) {
            throw new IllegalArgumentException("Entity " + type.getName() + " has no property " + name);
        }
        return p instanceof DynamicProperty dp ? dp : new DynamicProperty(name, null);
    }

    /** The value of a property or dotted path (null when a reference on the path is empty). */
    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            String head = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            if ("id".equals(rest) && "basedata".equals(property(head).getType())) {
                return values.get(head + "_id");
            }
            Object v = get(head);
            return v instanceof DynamicObject d ? d.get(rest) : null;
        }
        DynamicProperty p = property(name);
        if ("basedata".equals(p.getType())) {
            return reference(p);
        }
        return values.get(name);
    }

    private DynamicObject reference(DynamicProperty p) {
        DynamicObject ref = (DynamicObject) values.get(p.getName());
        long id = Values.toLong(values.get(p.getName() + "_id"));
        if (ref == null && id != 0 && p.getRefEntity() != null) {
            ref = DataStore.loadReference(p.getRefEntity(), id);
            values.put(p.getName(), ref);
        }
        return ref;
    }

    /**
     * Sets a property. Values are converted to the property's type; a basedata takes an object, an
     * id or null; an entry or mulbasedata takes a collection whose rows replace its rows.
     */
    @SuppressWarnings("unchecked")
    public void set(String name, Object value) {
        DynamicProperty p = property(name);
        String kind = p.getType();
        if ("basedata".equals(kind)) {
            setReference(name, value);
        } else if ("entry".equals(kind) || "mulbasedata".equals(kind)) {
            DynamicObjectCollection rows = (DynamicObjectCollection) values.get(name);
            if (value == rows) {
                return;
            }
            List<DynamicObject> copy = value == null ? List.of() : new ArrayList<>((Collection<DynamicObject>) value);
            rows.clear();
            rows.addAll(copy);
        } else if (p.isImplicit() && name.endsWith("_id") && isReference(name.substring(0, name.length() - 3))) {
            String ref = name.substring(0, name.length() - 3);
            long id = Values.toLong(value);
            if (id != Values.toLong(values.get(name))) {
                values.put(ref, null);
            }
            values.put(name, id);
        } else {
            values.put(name, convert(p, value));
        }
    }

    private boolean isReference(String name) {
        IDataEntityProperty p = type.getProperty(name);
        return p instanceof DynamicProperty dp && "basedata".equals(dp.getType());
    }

    private void setReference(String name, Object value) {
        if (value instanceof DynamicObject d) {
            values.put(name, d);
            values.put(name + "_id", Values.toLong(d.getPkValue()));
        } else {
            values.put(name, null);
            values.put(name + "_id", Values.toLong(value));
        }
    }

    private static Object convert(DynamicProperty p, Object v) {
        String kind = p.getType();
        // a cleared boolean, integer or long field holds false or 0
        if (kind == null || (v == null && !List.of("boolean", "integer", "long").contains(kind))) {
            return v;
        }
        switch (kind) {
            case "text": case "combo": case "mulcombo": return Values.text(v);
            case "integer": return Values.toInt(v);
            case "long": return Values.toLong(v);
            case "decimal": return Values.toDecimal(v);
            case "boolean": return Values.toBool(v);
            case "date": return Values.toDate(v);
            default: return v;
        }
    }

    public String getString(String name) {
        return Values.text(get(name));
    }

    /** The value as long (null or empty gives 0; a referenced object gives its id). */
    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return Values.toInt(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBool(get(name));
    }

    /** The value as BigDecimal (null gives 0). */
    public BigDecimal getBigDecimal(String name) {
        BigDecimal d = Values.toDecimal(get(name));
        return d == null ? BigDecimal.ZERO : d;
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** A deep copy: entry rows are copied; references keep only their ids (they load again on read). */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection rows && c.values.get(e.getKey()) instanceof DynamicObjectCollection target) {
                for (DynamicObject row : rows) {
                    target.add(row.copy());
                }
            } else {
                c.values.put(e.getKey(), v instanceof DynamicObject && isReference(e.getKey()) ? null : v);
            }
        }
        return c;
    }

    @Override
    public String toString() {
        return type.getName() + "#" + getPkValue();
    }
}
