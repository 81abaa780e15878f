// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): one item of a combo field.
package kd.bos.standin;

/**
 * One item of a combo or multi-select combo field: the stored value and its caption.
 */
public class ComboOption {
    private final String value;
    private final String caption;

    public ComboOption(String value, String caption) {
        this.value = value;
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    public String getCaption() {
        return caption;
    }
}
