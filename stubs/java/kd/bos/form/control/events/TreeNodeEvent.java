// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a click on a tree node.
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * A (double) click on a tree node; the source is the TreeView.
 */
public class TreeNodeEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Object nodeId;

    public TreeNodeEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }
}
