// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the cache of entity types.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;
import kd.bos.standin.MetadataLoader;

/**
 * Entity types by name, loaded once from the metadata JSON on the classpath.
 */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    /** The entity type of this name; throws if the entity has no metadata. */
    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = CACHE.computeIfAbsent(name, MetadataLoader::loadEntity);
        if (type == null) {
            throw new KDBizException("No metadata for entity " + name);
        }
        return type;
    }

    /** Forgets the loaded types (properties added at run time go with them). */
    public static void clear() {
        CACHE.clear();
    }
}
