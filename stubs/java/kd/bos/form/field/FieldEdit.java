// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the edit control of a field.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.standin.StandinFormView;

/** Edit control of a field; its key is the field key. Must-input state is kept by the view. */
public class FieldEdit extends Control {
    public void setMustInput(boolean mustInput) {
        ((StandinFormView) getView()).setMustInput(getKey(), mustInput);
    }
}
