// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a muliLangText field.
package kd.bos.metadata.entity.commonfield;

/** Design-time metadata of a muliLangText field. */
public class MuliLangTextField extends Field {
    @Override
    protected String getFieldType() {
        return "muliLangText";
    }

    public void setMaxLength(int maxLength) {
        props.put("maxlength", maxLength);
    }

    public void setMinLength(int minLength) {
        props.put("minlength", minLength);
    }

    public void setMutiLine(boolean mutiLine) {
        props.put("mutiline", mutiLine);
    }
}
