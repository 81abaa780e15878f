// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the data type of a DataSet column.
package kd.bos.algo;

import java.util.Date;

/**
 * The data type of a {@link Field}: the values a column of that type may hold (or null).
 */
public final class DataType {
    public static final DataType StringType = new DataType(String.class);
    public static final DataType IntegerType = new DataType(Integer.class);
    public static final DataType LongType = new DataType(Long.class);
    public static final DataType DateType = new DataType(Date.class);

    private final Class<?> javaType;

    private DataType(Class<?> javaType) {
        this.javaType = javaType;
    }

    /** True when the value is null or of this type. */
    boolean accepts(Object value) {
        return value == null || javaType.isInstance(value);
    }

    @Override
    public String toString() {
        return javaType.getSimpleName();
    }
}
