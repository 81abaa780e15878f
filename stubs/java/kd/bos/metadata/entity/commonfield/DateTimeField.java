// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a datetime field.
package kd.bos.metadata.entity.commonfield;

/** Design-time metadata of a datetime field. */
public class DateTimeField extends Field {
    @Override
    protected String getFieldType() {
        return "datetime";
    }
}
