// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the columns of a DataSet.
package kd.bos.algo;

/**
 * The columns of the rows of a {@link DataSet}, in row order.
 */
public class RowMeta {
    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
    }

    public Field[] getFields() {
        return fields.clone();
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }
}
