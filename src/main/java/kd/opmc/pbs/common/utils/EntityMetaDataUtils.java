package kd.opmc.pbs.common.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.field.ComboItem;

/**
 * 实体元数据工具: reads the items of combo fields from entity metadata.
 */
public final class EntityMetaDataUtils {

    private EntityMetaDataUtils() {
    }

    /**
     * Returns the items of combo field fieldKey of entity entityNumber as filter combo items, in
     * metadata order; empty when the field is absent or not a combo.
     */
    public static List<ComboItem> getEntityComboFieldItems(String entityNumber, String fieldKey) {
        List<ComboItem> items = new ArrayList<>(10);
        for (ValueMapItem option : getComboOptions(entityNumber, fieldKey)) {
            items.add(new ComboItem(option.getName(), option.getValue()));
        }
        return items;
    }

    /**
     * Maps each value of combo field fieldKey of entity entityNumber to its caption, in metadata
     * order; empty when the field is absent or not a combo.
     */
    public static Map<String, String> getEntityComboItemsMap(String entityNumber, String fieldKey) {
        Map<String, String> map = new LinkedHashMap<>(16);
        for (ValueMapItem option : getComboOptions(entityNumber, fieldKey)) {
            map.put(option.getValue(), option.getName().getLocaleValue());
        }
        return map;
    }

    private static List<ValueMapItem> getComboOptions(String entityNumber, String fieldKey) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityNumber);
        Object property = type == null ? null : type.getProperty(fieldKey);
        if (!(property instanceof ComboProp)) {
            return Collections.emptyList();
        }
        List<ValueMapItem> options = ((ComboProp) property).getComboItems();
        return options == null ? Collections.emptyList() : options;
    }
}
