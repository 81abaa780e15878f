// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a conditional cell style of a report.
package kd.bos.report.events;

/**
 * Colours the cells of one column whose row matches a condition such as "status = '10'".
 */
public class CellStyleRule {
    private String fieldKey;
    private String foreColor;
    private String condition;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
