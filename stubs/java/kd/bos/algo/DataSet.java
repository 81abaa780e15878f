// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a row set returned by queries.
package kd.bos.algo;

import java.util.List;

/**
 * A set of rows with named columns.
 */
public interface DataSet {

    /** The column names, in row order. */
    String[] getFieldNames();

    /** The rows; each holds one value per column. */
    List<Object[]> getRows();
}
