// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): asks for the children of a tree node.
package kd.bos.form.control.events;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

/**
 * Fired when a tree node is expanded or refreshed; plug-ins set its child nodes.
 */
public class RefreshNodeEvent {
    private final Object nodeId;
    private List<TreeNode> childNodes;

    public RefreshNodeEvent(Object nodeId) {
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public void setChildNodes(List<TreeNode> childNodes) {
        this.childNodes = childNodes;
    }

    /** The children set by the handlers, null when none set any. */
    public List<TreeNode> getChildNodes() {
        return childNodes;
    }
}
