// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): form metadata read from JSON.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * A form's metadata from classpath /metadata/form/&lt;formId&gt;.json (format in the team contract):
 * entity, kind, plug-ins, extra controls, operations and the "list"/"report"/"f7controller" parts.
 */
public final class FormMeta {
    private final JSONObject json;

    private FormMeta(JSONObject json) {
        this.json = json;
    }

    /** The form's metadata, or null when the form has no file. */
    public static FormMeta load(String formId) {
        JSONObject json = formId == null ? null : MetadataLoader.readJson("/metadata/form/" + formId + ".json");
        return json == null ? null : new FormMeta(json);
    }

    public JSONObject getJson() {
        return json;
    }

    /** The entity of the form; null for a form without data. */
    public String getEntity() {
        return json.getString("entity");
    }

    /** bill | dynamic | list | treelist | report | parameter (dynamic when absent). */
    public String getKind() {
        String kind = json.getString("kind");
        return kind == null ? "dynamic" : kind;
    }

    /** Operations of a JSON array by key (each with "type" and maybe "service", "entry"). */
    public static Map<String, JSONObject> operations(JSONArray arr) {
        Map<String, JSONObject> ops = new LinkedHashMap<>();
        for (int i = 0; arr != null && i < arr.size(); i++) {
            ops.put(arr.getJSONObject(i).getString("key"), arr.getJSONObject(i));
        }
        return ops;
    }

    public JSONObject getList() {
        return json.getJSONObject("list");
    }

    /** The list part of the form: the "list" of a bill form, or the whole metadata of a list form. */
    public JSONObject getListPart() {
        return getList() != null ? getList() : json;
    }

    /** The entity the list part lists: its own "entity", else the form's. */
    public String getListEntity() {
        String entity = getListPart().getString("entity");
        return entity != null ? entity : getEntity();
    }

    /** Whether the form is itself a list (kind list or treelist). */
    public boolean isList() {
        return "list".equals(getKind()) || "treelist".equals(getKind());
    }

    /** The plug-ins of the list part named under key ("importPlugins", "exportPlugins"), created. */
    public <T> List<T> createListPlugins(String key, Class<T> pluginType) {
        return strings(getListPart().getJSONArray(key)).stream().map(StandinFormView::newInstance)
                .map(pluginType::cast).toList();
    }

    public JSONObject getReport() {
        return json.getJSONObject("report");
    }

    /** Class name of the AbstractBasedataController of this entity's pickers, or null. */
    public String getF7Controller() {
        return json.getString("f7controller");
    }

    static List<String> strings(JSONArray arr) {
        List<String> list = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.size(); i++) {
            list.add(arr.getString(i));
        }
        return list;
    }
}
