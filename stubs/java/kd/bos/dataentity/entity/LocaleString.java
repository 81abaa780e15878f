// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a text in the user's language.
package kd.bos.dataentity.entity;

/**
 * A text in the current user's language (only one language is kept here).
 */
public class LocaleString {
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    /** The text in the current language. */
    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
