// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a field group panel.
package kd.bos.metadata.form.container;

/** A panel grouping field controls. */
public class FieldgroupPanelAp extends FlexPanelAp {
    @Override
    protected String getControlType() {
        return "fieldgrouppanel";
    }
}
