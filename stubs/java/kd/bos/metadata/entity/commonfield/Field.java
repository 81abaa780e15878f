// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a field.
package kd.bos.metadata.entity.commonfield;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/** Design-time field metadata; createField() gives it as the map the client receives. */
public abstract class Field {
    /** Settings of the field by name, in the order they were set. */
    protected final Map<String, Object> props = new LinkedHashMap<>();

    /** Field type as in entity metadata (text, combo, basedata, ...). */
    protected abstract String getFieldType();

    public void setId(String id) {
        props.put("id", id);
    }

    public void setKey(String key) {
        props.put("key", key);
    }

    public void setMustInput(boolean mustInput) {
        props.put("mustinput", mustInput);
    }

    public void setName(LocaleString name) {
        props.put("name", name == null ? null : name.getLocaleValue());
    }

    /** The field as a metadata map with its "type". */
    public Map<String, Object> createField() {
        Map<String, Object> map = new LinkedHashMap<>(props);
        map.put("type", getFieldType());
        return map;
    }
}
