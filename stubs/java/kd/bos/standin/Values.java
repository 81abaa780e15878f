// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): value conversions and comparisons of the data layer.
package kd.bos.standin;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * Conversions between stored values (null gives 0 / false) and the comparison used by QFilter and
 * ordering: numbers (also numeric strings and ids of objects) compare by value.
 */
public final class Values {

    private Values() {
    }

    public static long toLong(Object v) {
        BigDecimal d = toDecimal(v);
        return d == null ? 0L : d.longValue();
    }

    public static int toInt(Object v) {
        BigDecimal d = toDecimal(v);
        return d == null ? 0 : d.intValue();
    }

    /** A number of any kind as BigDecimal; null for null or a blank string. */
    public static BigDecimal toDecimal(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal d) {
            return d;
        }
        if (v instanceof Number n) {
            return new BigDecimal(n.toString());
        }
        if (v instanceof Boolean b) {
            return b ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof DynamicObject d) {
            return toDecimal(d.getPkValue());
        }
        if (v instanceof Date d) {
            return BigDecimal.valueOf(d.getTime());
        }
        String s = text(v).trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    public static boolean toBool(Object v) {
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean b) {
            return b;
        }
        if (v instanceof Number n) {
            return n.doubleValue() != 0;
        }
        String s = text(v).trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    /** The text of a value: LocaleString gives its locale value, objects their id. */
    public static String text(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof LocaleString ls) {
            return ls.getLocaleValue();
        }
        if (v instanceof DynamicObject d) {
            return String.valueOf(d.getPkValue());
        }
        if (v instanceof BigDecimal d) {
            return d.toPlainString();
        }
        return v.toString();
    }

    /** A date from a Date, epoch millis, java.time value or "yyyy-MM-dd[ HH:mm:ss]" text. */
    public static Object toDate(Object v) {
        if (v == null || v instanceof Date) {
            return v;
        }
        if (v instanceof Number n) {
            return new Date(n.longValue());
        }
        if (v instanceof LocalDateTime t) {
            return Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
        }
        if (v instanceof LocalDate d) {
            return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        String s = text(v).trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + s, e);
        }
    }

    /** Equality of filter values: numbers by value, booleans against "1"/"true", null equals "". */
    public static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return (a == null || "".equals(a)) && (b == null || "".equals(b));
        }
        return compare(a, b) == 0;
    }

    /** Orders two values; null first. */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBool(a), toBool(b));
        }
        if (a instanceof Date || b instanceof Date) {
            Object da = toDate(a);
            Object db = toDate(b);
            return ((Date) da).compareTo((Date) db);
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal da = numberOrNull(a);
            BigDecimal db = numberOrNull(b);
            if (da != null && db != null) {
                return da.compareTo(db);
            }
        }
        return text(a).compareTo(text(b));
    }

    /** The elements of an "in" value: a collection, an array or a single value. */
    public static List<Object> elements(Object v) {
        List<Object> out = new ArrayList<>();
        if (v instanceof Collection<?> c) {
            out.addAll(c);
        } else if (v instanceof Object[] arr) {
            out.addAll(Arrays.asList(arr));
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                out.add(Array.get(v, i));
            }
        } else {
            out.add(v);
        }
        return out;
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject d) {
            return d.getPkValue();
        }
        if (v instanceof LocaleString ls) {
            return ls.getLocaleValue();
        }
        return v;
    }

    private static BigDecimal numberOrNull(Object v) {
        try {
            return toDecimal(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
