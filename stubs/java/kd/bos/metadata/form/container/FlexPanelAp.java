// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): design-time metadata of a flex panel.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;

/** A panel holding controls; createControl() lists them under "items". */
public class FlexPanelAp extends ControlAp {
    private final List<ControlAp> items = new ArrayList<>();

    @Override
    protected String getControlType() {
        return "flexpanel";
    }

    public List<ControlAp> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        List<Map<String, Object>> list = new ArrayList<>();
        for (ControlAp item : items) {
            list.add(item.createControl());
        }
        map.put("items", list);
        return map;
    }
}
