// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): one column of an Excel export.
package kd.hr.hbp.business.servicehelper;

/** An export column: the key of the value in each row map and its header caption. */
public class HRExportHeadObject {
    private String fieldKey;
    private String fieldName;

    public String getFieldKey() { return fieldKey; }
    public void setFieldKey(String fieldKey) { this.fieldKey = fieldKey; }
    public String getFieldName() { return fieldName; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }
}
