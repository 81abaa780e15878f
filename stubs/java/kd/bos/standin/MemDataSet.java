// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): an in-memory DataSet.
package kd.bos.standin;

import java.util.List;

import kd.bos.algo.DataSet;

/**
 * A {@link DataSet} held in memory.
 */
public class MemDataSet implements DataSet {
    private final String[] fieldNames;
    private final List<Object[]> rows;

    public MemDataSet(String[] fieldNames, List<Object[]> rows) {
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
