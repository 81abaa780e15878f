// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): listener of tree node clicks.
package kd.bos.form.control.events;

/**
 * Receives clicks on the nodes of a TreeView.
 */
public interface TreeNodeClickListener {
    default void treeNodeClick(TreeNodeEvent evt) {
    }

    default void treeNodeDoubleClick(TreeNodeEvent evt) {
    }
}
