// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a decimal field.
package kd.bos.metadata.entity.commonfield;

/** Design-time metadata of a decimal field. */
public class DecimalField extends Field {
    @Override
    protected String getFieldType() {
        return "decimal";
    }

    public void setScale(int scale) {
        props.put("scale", scale);
    }

    public void setZeroShow(boolean zeroShow) {
        props.put("zeroshow", zeroShow);
    }
}
