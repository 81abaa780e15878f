// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the data plug-in of a report.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.DataSet;

/**
 * Supplies a report's columns and rows; the host calls getColumns, then query on each refresh.
 */
public abstract class AbstractReportListDataPlugin {

    /** Returns the columns to show; by default the configured ones unchanged. */
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        return columns;
    }

    /** Returns the report rows for the query parameter. */
    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;
}
