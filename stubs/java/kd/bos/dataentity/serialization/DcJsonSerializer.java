// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): JSON serialiser of data objects.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Writes a data object as a JSON object of its properties: a basedata as its id, a multi-select
 * basedata as an array of ids, entries as arrays of row objects (only with complex properties on).
 */
public class DcJsonSerializer {
    private final DynamicObjectSerializationBinder binder;
    private boolean serializeComplexProperty = true;

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
        this.binder = binder;
    }

    public void setSerializeComplexProperty(boolean serializeComplexProperty) {
        this.serializeComplexProperty = serializeComplexProperty;
    }

    /** The JSON text of a DynamicObject (the second argument is not used). */
    public String serializeToString(Object dataEntity, Object option) {
        return JSON.toJSONString(toJson((DynamicObject) dataEntity), SerializerFeature.WriteMapNullValue);
    }

    private JSONObject toJson(DynamicObject obj) {
        JSONObject json = new JSONObject(true);
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            DynamicProperty dp = p instanceof DynamicProperty d ? d : new DynamicProperty(p.getName(), null);
            String kind = dp.getType();
            if ((kind == null && binder.isOnlyDbProperty()) || (dp.isImplicit() && p.getName().endsWith("_id"))) {
                continue;
            }
            if ("basedata".equals(kind)) {
                json.put(p.getName(), obj.getLong(p.getName() + "_id"));
            } else if ("mulbasedata".equals(kind)) {
                JSONArray ids = new JSONArray();
                obj.getDynamicObjectCollection(p.getName()).forEach(r -> ids.add(r.getLong("fbasedataid_id")));
                json.put(p.getName(), ids);
            } else if ("entry".equals(kind)) {
                if (serializeComplexProperty) {
                    JSONArray rows = new JSONArray();
                    obj.getDynamicObjectCollection(p.getName()).forEach(r -> rows.add(toJson(r)));
                    json.put(p.getName(), rows);
                }
            } else {
                Object v = obj.get(p.getName());
                json.put(p.getName(), v instanceof DynamicObject d ? d.getPkValue()
                        : v instanceof DynamicObjectCollection ? null : v);
            }
        }
        return json;
    }
}
