// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a report column.
package kd.bos.entity.report;

/**
 * Base of the report grid's columns.
 */
public abstract class AbstractReportColumn {
}
