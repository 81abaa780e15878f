// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the tree side of a tree list.
package kd.bos.list;

import kd.bos.entity.tree.ITreeModel;

/**
 * The tree of a tree list.
 */
public interface ITreeListView {
    ITreeModel getTreeModel();
}
