// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a list column as plug-ins may adjust it before creation.
package kd.bos.list;

/**
 * A list column that a plug-in may pin.
 */
public interface IListColumn {
    void setFixed(boolean fixed);
}
