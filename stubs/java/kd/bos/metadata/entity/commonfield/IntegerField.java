// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a integer field.
package kd.bos.metadata.entity.commonfield;

/** Design-time metadata of a integer field. */
public class IntegerField extends Field {
    @Override
    protected String getFieldType() {
        return "integer";
    }
}
