// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a report column bound to a field.
package kd.bos.entity.report;

/**
 * A report column, named by its field key (the report metadata types the field).
 */
public class ReportColumn extends AbstractReportColumn {
    private final String fieldKey;

    public ReportColumn(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
