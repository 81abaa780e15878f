// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a long field.
package kd.bos.metadata.entity.commonfield;

/** Design-time metadata of a long field. */
public class BigIntField extends Field {
    @Override
    protected String getFieldType() {
        return "long";
    }
}
