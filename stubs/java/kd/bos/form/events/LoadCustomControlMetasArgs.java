// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): event where plug-ins add runtime controls.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

/** Plug-ins add control metadata maps to getItems(); the source is the FormShowParameter. */
public class LoadCustomControlMetasArgs extends EventObject {
    private final List<Map<String, Object>> items = new ArrayList<>();

    public LoadCustomControlMetasArgs(Object source) {
        super(source);
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }
}
