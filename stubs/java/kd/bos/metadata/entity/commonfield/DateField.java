// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a date field.
package kd.bos.metadata.entity.commonfield;

/** Design-time metadata of a date field. */
public class DateField extends Field {
    @Override
    protected String getFieldType() {
        return "date";
    }
}
