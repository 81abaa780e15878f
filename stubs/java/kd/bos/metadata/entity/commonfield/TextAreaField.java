// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a textarea field.
package kd.bos.metadata.entity.commonfield;

/** Design-time metadata of a textarea field. */
public class TextAreaField extends Field {
    @Override
    protected String getFieldType() {
        return "textarea";
    }

    public void setMaxLength(int maxLength) {
        props.put("maxlength", maxLength);
    }

    public void setMinLength(int minLength) {
        props.put("minlength", minLength);
    }
}
