// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a attachment field.
package kd.bos.metadata.entity.commonfield;

/** Design-time metadata of a attachment field. */
public class AttachmentField extends Field {
    @Override
    protected String getFieldType() {
        return "attachment";
    }

    public void setMaxAtmCount(int maxAtmCount) {
        props.put("maxatmcount", maxAtmCount);
    }
}
