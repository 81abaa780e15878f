// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a text in the user's language.
package kd.bos.dataentity.entity;

import java.util.Objects;

/**
 * A text in the current user's language (only one language is kept here).
 */
public class LocaleString {
    private String value;

    public LocaleString(String value) {
        this.value = value;
    }

    /** The text in the current language. */
    public String getLocaleValue() {
        return value;
    }

    public void setLocaleValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocaleString other && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
