// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a query condition evaluated on data objects.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.standin.Values;

/**
 * A condition "property cp value" with and-joined conditions.
 * cp: =, !=, <>, <, <=, >, >=, in, not in, like. The property may
 * be a dotted path; a path through an entry matches when any row matches. A basedata compares by
 * id; numbers compare by value whatever their Java type.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> joined = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** Joins a condition with and; returns this filter. */
    public QFilter and(QFilter other) {
        joined.add(other);
        return this;
    }

    /** Whether the object meets this filter and its joined ones. */
    public boolean matches(DynamicObject obj) {
        List<Object> found = new ArrayList<>();
        collect(obj, property, found);
        return found.stream().anyMatch(this::test) && joined.stream().allMatch(f -> f.matches(obj));
    }

    /** Collects the values at the path: several for paths through entry rows. */
    private static void collect(DynamicObject obj, String path, List<Object> out) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        IDataEntityProperty p = obj.getDataEntityType().getProperty(head);
        String kind = p instanceof DynamicProperty dp ? dp.getType() : null;
        if (dot < 0 || ("basedata".equals(kind) && "id".equals(path.substring(dot + 1)))) {
            Object v = "basedata".equals(kind) ? obj.get(head + ".id") : obj.get(head);
            if (v instanceof DynamicObjectCollection rows) {
                // a multi-select basedata compares by the ids it holds
                rows.forEach(r -> out.add(r.get(r.getDataEntityType().getProperty("fbasedataid_id") != null ? "fbasedataid_id" : "id")));
            } else {
                out.add(v);
            }
            return;
        }
        String rest = path.substring(dot + 1);
        Object v = obj.get(head);
        if (v instanceof DynamicObjectCollection rows) {
            rows.forEach(r -> collect(r, rest, out));
        } else if (v instanceof DynamicObject d) {
            collect(d, rest, out);
        } else {
            out.add(null);
        }
    }

    private boolean test(Object v) {
        switch (cp) {
            case "=": return Values.same(v, value);
            case "!=": case "<>": return !Values.same(v, value);
            case "<": return v != null && value != null && Values.compare(v, value) < 0;
            case "<=": return v != null && value != null && Values.compare(v, value) <= 0;
            case ">": return v != null && value != null && Values.compare(v, value) > 0;
            case ">=": return v != null && value != null && Values.compare(v, value) >= 0;
            case "in": return Values.elements(value).stream().anyMatch(e -> Values.same(v, e));
            case "not in": return Values.elements(value).stream().noneMatch(e -> Values.same(v, e));
            case "like": return like(v);
            default: throw new IllegalArgumentException("unsupported compare type " + cp);
        }
    }

    private boolean like(Object v) {
        if (v == null || value == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : Values.text(value).toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(Values.text(v)).matches();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(" + property + " " + cp + " " + value);
        joined.forEach(f -> sb.append(" and ").append(f));
        return sb.append(")").toString();
    }
}
