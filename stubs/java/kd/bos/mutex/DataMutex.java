// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): data locks.
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Locks on data objects: one holder per (entity, object id, group). A form opened to edit a
 * stored bill takes the "modify" lock for the current user; closing it frees the lock.
 */
public abstract class DataMutex implements Closeable {
    private static final Map<String, Map<String, String>> LOCKS = new ConcurrentHashMap<>();

    public static DataMutex create() {
        return new DataMutex() {
        };
    }

    private static String lockKey(String dataObjId, String groupId, String entityKey) {
        return entityKey + "|" + dataObjId + "|" + groupId;
    }

    /** Holder info of a lock ("userid", "entitykey", "dataobjid", "groupid"), or null when free. */
    public Map<String, String> getLockInfo(String dataObjId, String groupId, String entityKey) {
        Map<String, String> info = LOCKS.get(lockKey(dataObjId, groupId, entityKey));
        return info == null ? null : new HashMap<>(info);
    }

    /** Takes a lock for a user; false when another user holds it. */
    public boolean require(String dataObjId, String groupId, String entityKey, long userId) {
        Map<String, String> info = new HashMap<>();
        info.put("userid", String.valueOf(userId));
        info.put("entitykey", entityKey);
        info.put("dataobjid", dataObjId);
        info.put("groupid", groupId);
        Map<String, String> held = LOCKS.putIfAbsent(lockKey(dataObjId, groupId, entityKey), info);
        return held == null || held.get("userid").equals(String.valueOf(userId));
    }

    /** Frees a lock held by the user. */
    public void release(String dataObjId, String groupId, String entityKey, long userId) {
        LOCKS.computeIfPresent(lockKey(dataObjId, groupId, entityKey),
                (k, v) -> v.get("userid").equals(String.valueOf(userId)) ? null : v);
    }

    /** Frees every lock (between tests). */
    public static void clearAll() {
        LOCKS.clear();
    }

    @Override
    public void close() throws IOException {
    }
}
