// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): an image shown by url.
package kd.bos.form.control;

/** An image shown by url. */
public class Image extends Control {
    private String value;

    public void setUrl(String value) {
        this.value = value;
    }

    /** What was last set. */
    public String getUrl() {
        return value;
    }
}
