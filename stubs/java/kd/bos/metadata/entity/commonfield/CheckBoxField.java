// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a boolean field.
package kd.bos.metadata.entity.commonfield;

/** Design-time metadata of a boolean field. */
public class CheckBoxField extends Field {
    @Override
    protected String getFieldType() {
        return "boolean";
    }
}
