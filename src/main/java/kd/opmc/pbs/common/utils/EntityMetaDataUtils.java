package kd.opmc.pbs.common.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.field.ComboItem;
import kd.bos.standin.ComboOption;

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
        for (ComboOption option : getComboOptions(entityNumber, fieldKey)) {
            items.add(new ComboItem(new LocaleString(option.getCaption()), option.getValue()));
        }
        return items;
    }

    /**
     * Maps each value of combo field fieldKey of entity entityNumber to its caption, in metadata
     * order; empty when the field is absent or not a combo.
     */
    public static Map<String, String> getEntityComboItemsMap(String entityNumber, String fieldKey) {
        Map<String, String> map = new LinkedHashMap<>(16);
        for (ComboOption option : getComboOptions(entityNumber, fieldKey)) {
            map.put(option.getValue(), option.getCaption());
        }
        return map;
    }

    private static List<ComboOption> getComboOptions(String entityNumber, String fieldKey) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityNumber);
        Object property = type == null ? null : type.getProperty(fieldKey);
        if (!(property instanceof DynamicProperty)) {
            return Collections.emptyList();
        }
        List<ComboOption> options = ((DynamicProperty) property).getComboItems();
        return options == null ? Collections.emptyList() : options;
    }
}
