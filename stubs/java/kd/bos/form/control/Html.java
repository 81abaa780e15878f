// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): rich text shown in the page.
package kd.bos.form.control;

/** Rich text shown in the page. */
public class Html extends Control {
    private String value;

    public void setConent(String value) {
        this.value = value;
    }

    /** What was last set. */
    public String getContent() {
        return value;
    }
}
