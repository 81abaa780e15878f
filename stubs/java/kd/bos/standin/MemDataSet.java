// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): an in-memory DataSet.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;

/**
 * A {@link DataSet} held in memory.
 */
public class MemDataSet implements DataSet {
    private final String[] fieldNames;
    private final List<Object[]> rows;

    public MemDataSet(String[] fieldNames, List<Object[]> rows) {
        this.fieldNames = fieldNames.clone();
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public String[] getFieldNames() {
        return fieldNames.clone();
    }

    @Override
    public List<Object[]> getRows() {
        return rows;
    }
}
