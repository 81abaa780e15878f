// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a text label.
package kd.bos.form.control;

/** A text label. */
public class Label extends Control {
    private String value;

    public void setText(String value) {
        this.value = value;
    }

    /** What was last set. */
    public String getText() {
        return value;
    }
}
