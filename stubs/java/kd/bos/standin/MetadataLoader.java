// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): reads entity metadata JSON from the classpath.
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;

/**
 * Reads metadata JSON files from the classpath (/metadata/entity/&lt;name&gt;.json for entities) and
 * builds the typed entity types from their field lists.
 */
public final class MetadataLoader {

    private MetadataLoader() {
    }

    /** Reads a classpath JSON object, e.g. "/metadata/form/pbs_x.json"; null if absent. */
    public static JSONObject readJson(String resourcePath) {
        try (InputStream in = MetadataLoader.class.getResourceAsStream(resourcePath)) {
            if (in == null) {
                return null;
            }
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resourcePath, e);
        }
    }

    /** Loads the entity type of this name; null when it has no metadata file. */
    public static MainEntityType loadEntity(String name) {
        JSONObject json = readJson("/metadata/entity/" + name + ".json");
        if (json == null) {
            return null;
        }
        MainEntityType type = new MainEntityType(name);
        addFields(type, json.getJSONArray("fields"), false);
        return type;
    }

    /**
     * Adds the implicit id (and seq for rows) and the given fields (metadata JSON format) to a type;
     * also usable for report row types.
     */
    public static void addFields(DynamicObjectType type, JSONArray fields, boolean isRow) {
        addImplicit(type, "id", "long");
        if (isRow) {
            addImplicit(type, "seq", "integer");
        }
        if (fields == null) {
            return;
        }
        for (int i = 0; i < fields.size(); i++) {
            JSONObject f = fields.getJSONObject(i);
            String key = f.getString("key");
            String kind = f.getString("type") == null ? "text" : f.getString("type");
            DynamicProperty p = switch (kind) {
                case "boolean" -> new BooleanProp(key);
                case "combo", "mulcombo" -> new ComboProp(key, kind);
                default -> new DynamicProperty(key, kind);
            };
            p.setCaption(f.getString("caption"));
            p.setDefaultValue(f.get("default"));
            p.setMustInput(f.getBooleanValue("mustinput"));
            p.setRefEntity(f.getString("ref"));
            JSONArray items = f.getJSONArray("items");
            if (p instanceof ComboProp combo && items != null) {
                List<ValueMapItem> options = new ArrayList<>();
                for (int j = 0; j < items.size(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    ValueMapItem option = new ValueMapItem();
                    option.setValue(item.getString("value"));
                    option.setName(new LocaleString(item.getString("caption")));
                    options.add(option);
                }
                combo.setComboItems(options);
            }
            type.getProperties().add(p);
            if ("basedata".equals(kind)) {
                addImplicit(type, key + "_id", "long");
            } else if ("entry".equals(kind)) {
                DynamicObjectType rowType = new DynamicObjectType(key);
                addFields(rowType, f.getJSONArray("fields"), true);
                p.setItemType(rowType);
            } else if ("mulbasedata".equals(kind)) {
                p.setItemType(mulBasedataRowType(key, p.getRefEntity()));
            }
        }
    }

    /** The row type of a multi-select basedata field: id, fbasedataid (the reference), fbasedataid_id. */
    private static DynamicObjectType mulBasedataRowType(String key, String refEntity) {
        DynamicObjectType rowType = new DynamicObjectType(key);
        addImplicit(rowType, "id", "long");
        DynamicProperty ref = new DynamicProperty("fbasedataid", "basedata");
        ref.setRefEntity(refEntity);
        rowType.getProperties().add(ref);
        addImplicit(rowType, "fbasedataid_id", "long");
        return rowType;
    }

    private static void addImplicit(DynamicObjectType type, String name, String kind) {
        if (!type.getProperties().containsKey(name)) {
            DynamicProperty p = new DynamicProperty(name, kind);
            p.setImplicit(true);
            type.getProperties().add(p);
        }
    }
}
