// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the model behind a tree list's tree.
package kd.bos.entity.tree;

/**
 * Holds the root of a list tree and the focused node.
 */
public interface ITreeModel {
    TreeNode getRoot();

    void setRoot(TreeNode root);

    Object getCurrentNodeId();

    void setCurrentNodeId(Object nodeId);
}
