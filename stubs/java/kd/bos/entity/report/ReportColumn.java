// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a report column bound to a field.
package kd.bos.entity.report;

/**
 * A report column: its field key, field type ("text", "basedata", ...) and, for basedata, the
 * referenced entity.
 */
public class ReportColumn extends AbstractReportColumn {
    private final String fieldKey;
    private final String fieldType;
    private final String refEntity;

    public ReportColumn(String fieldKey, String fieldType, String refEntity) {
        this.fieldKey = fieldKey;
        this.fieldType = fieldType == null ? "text" : fieldType;
        this.refEntity = refEntity;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getRefEntity() {
        return refEntity;
    }
}
