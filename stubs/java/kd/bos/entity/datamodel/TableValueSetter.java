// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): values of rows to create in one go.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A table of field values: columns are fields, addRow adds a row, addField a column with values. */
public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<List<Object>> columns = new ArrayList<>();

    public TableValueSetter(String... fields) {
        for (String f : fields) {
            addField(f);
        }
    }

    /** Adds a field column holding the given values for rows 0, 1, ... */
    public void addField(String field, Object... values) {
        fields.add(field);
        columns.add(new ArrayList<>(Arrays.asList(values)));
    }

    /** Adds a row: one value per field, in field order. */
    public void addRow(Object... values) {
        int row = getCount();
        for (int i = 0; i < fields.size(); i++) {
            List<Object> col = columns.get(i);
            while (col.size() < row) {
                col.add(null);
            }
            col.add(i < values.length ? values[i] : null);
        }
    }

    public List<String> getFields() {
        return fields;
    }

    /** Number of rows. */
    public int getCount() {
        return columns.stream().mapToInt(List::size).max().orElse(0);
    }

    public Object get(String field, int row) {
        List<Object> col = columns.get(fields.indexOf(field));
        return row < col.size() ? col.get(row) : null;
    }
}
