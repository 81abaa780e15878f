// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a list column description.
package kd.bos.entity.list.column;

/**
 * A column of a list, named by its field key (dotted keys such as "currentnode.name" allowed).
 */
public abstract class AbstractColumnDesc {
    private final String key;

    protected AbstractColumnDesc(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
