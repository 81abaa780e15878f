// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a combo field.
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Design-time metadata of a combo field. */
public class ComboField extends Field {
    @Override
    protected String getFieldType() {
        return "combo";
    }

    private final List<ComboItem> items = new ArrayList<>();

    public List<ComboItem> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> createField() {
        Map<String, Object> map = super.createField();
        List<Map<String, Object>> list = new ArrayList<>();
        for (ComboItem item : items) {
            list.add(Map.of("value", item.getValue(),
                    "caption", item.getCaption() == null ? "" : item.getCaption().getLocaleValue()));
        }
        map.put("items", list);
        return map;
    }
}
