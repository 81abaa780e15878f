// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): base of tree list plug-ins.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.tree.ITreeModel;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.StandinListView;

/**
 * Base of the plug-ins of a tree list: they build the tree (initializeTree, refreshNode) and turn
 * the focused node into a filter of the listed rows (nodeClickFilter).
 */
public class AbstractTreeListPlugin extends AbstractFormPlugin {

    public ITreeModel getTreeModel() {
        return ((IListView) getView()).getTreeListView().getTreeModel();
    }

    /** Called once when the list opens; the host has already set its default root. */
    public void initializeTree(EventObject e) {
    }

    /** Called when a node is expanded; the event already holds the host's default children. */
    public void refreshNode(RefreshNodeEvent e) {
    }

    /** The filter of the listed rows for the focused node; by default the host's group filter. */
    protected QFilter nodeClickFilter() {
        return ((StandinListView) getView()).getDefaultNodeFilter();
    }

    /** Gives the runtime this plug-in's node filter (nodeClickFilter is protected). */
    public final QFilter currentNodeFilter() {
        return nodeClickFilter();
    }
}
