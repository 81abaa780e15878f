// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a control.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/** Design-time control metadata; createControl() gives it as the map the client receives. */
public abstract class ControlAp {
    /** Settings of the control by name. */
    protected final Map<String, Object> props = new LinkedHashMap<>();

    /** Control type ("fieldap", "label", "flexpanel", ...). */
    protected abstract String getControlType();

    public String getKey() {
        return (String) props.get("key");
    }

    public void setKey(String key) {
        props.put("key", key);
    }

    public void setId(String id) {
        props.put("id", id);
    }

    public void setName(LocaleString name) {
        props.put("name", name == null ? null : name.getLocaleValue());
    }

    /** The control as a metadata map with its "type". */
    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>(props);
        map.put("type", getControlType());
        return map;
    }
}
