// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the row model of a report grid.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Gives access to the rows the report grid shows.
 */
public interface IReportListModel {
    /** The row at the index (0-based) after processRowData. */
    DynamicObject getRowData(int row);
}
