// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): one item of a combo field.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/**
 * One item of a combo or multi-select combo field: the stored value and its name.
 */
public class ValueMapItem {
    private String value;
    private LocaleString name;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
