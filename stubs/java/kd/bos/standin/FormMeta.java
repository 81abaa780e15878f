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
