// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): reads records of the store.
package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.standin.DataStore;

/**
 * Reads records by primary key.
 */
public class BusinessDataReader {

    /** The records of these pks, keyed by the pk as given; absent records are left out. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, MainEntityType type) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (Object pk : pks) {
            DynamicObject obj = DataStore.load(type.getName(), pk);
            if (obj != null) {
                map.put(pk, obj);
            }
        }
        return map;
    }
}
