// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a custom (script) control.
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

/** A custom control; the data sent to it is kept. */
public class CustomControl extends Control {
    private Object data;

    public void setData(Object data) {
        this.data = data;
    }

    /** The data last sent to the control. */
    public Object getData() {
        return data;
    }
}
