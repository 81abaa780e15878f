// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a label.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

/** A label; createControl() holds its key and name (the text shown). */
public class LabelAp extends ControlAp {
    @Override
    protected String getControlType() {
        return "label";
    }
}
