// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a mulcombo field.
package kd.bos.metadata.entity.commonfield;

/** Design-time metadata of a mulcombo field. */
public class MulComboField extends Field {
    @Override
    protected String getFieldType() {
        return "mulcombo";
    }
}
