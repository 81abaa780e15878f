// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a pair of values.
package kd.bos.openapi.common.util;

/**
 * A key and a value.
 */
public class Pair<K, V> {
    private final K key;
    private final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
