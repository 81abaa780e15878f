// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): builds DataSets.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds {@link DataSet}s; here they are held in memory.
 */
public final class Algo {

    private Algo() {
    }

    /** An Algo for the caller named by algoKey (the host uses the key in its logs). */
    public static Algo create(String algoKey) {
        return new Algo();
    }

    /**
     * A DataSet of the rows, each holding one value of the column's type (or null) per field of
     * rowMeta.
     *
     * @throws IllegalArgumentException when a row does not fit rowMeta
     */
    public DataSet createDataSet(Collection<Object[]> rows, RowMeta rowMeta) {
        Field[] fields = rowMeta.getFields();
        List<Object[]> copy = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            if (row.length != fields.length) {
                throw new IllegalArgumentException(
                        "row has " + row.length + " values for " + fields.length + " fields");
            }
            for (int i = 0; i < fields.length; i++) {
                if (!fields[i].getDataType().accepts(row[i])) {
                    throw new IllegalArgumentException(fields[i].getName() + " is " + fields[i].getDataType()
                            + ", not " + row[i].getClass().getSimpleName());
                }
            }
            copy.add(row.clone());
        }
        return new MemDataSet(rowMeta.getFieldNames(), copy);
    }

    /** A DataSet held in memory. */
    private static final class MemDataSet implements DataSet {
        private final String[] fieldNames;
        private final List<Object[]> rows;

        MemDataSet(String[] fieldNames, List<Object[]> rows) {
            this.fieldNames = fieldNames;
            this.rows = rows;
        }

        @Override
        public String[] getFieldNames() {
            return fieldNames;
        }

        @Override
        public List<Object[]> getRows() {
            return rows;
        }
    }
}
