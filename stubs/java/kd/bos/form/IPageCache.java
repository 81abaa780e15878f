// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): per-page string cache.
package kd.bos.form;

/** String values kept for one page between requests. */
public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
