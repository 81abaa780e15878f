/*
 * Controls the indicator-type tree list. It hides the new, edit and delete buttons and the
 * "iscontainnow" control, and labels the tree root with a localized "all categories" text. It also
 * refreshes the list once after each tree node click. A click or double-click only stores "1"
 * under the page-cache key "treeNodeClick". The next afterBindData resets the key to "0" and
 * invokes "refresh".
 */
package kd.opmc.pbs.formplugin.web.indicatorlib;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.opmc.pbs.common.utils.OpmcLogUtils;

/**
 * 指标类型页面
 */
public final class IndicatorTypeListPlugin extends HRDataBaseList implements TreeNodeClickListener {

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        final TreeView groupTree = this.getControl("treeview");
        groupTree.addTreeNodeClickListener(this);
    }
    
    @Override
    public void initialize() {
        super.initialize();
        // These controls are hidden in every mode at initialization; afterBindData hides them
        // again in lookup mode.
        this.getView().setVisible(Boolean.FALSE,"btnnew", "btnedit", "btndel", "iscontainnow");
    }

    public void afterCreateNewData(final EventObject e) {
        // The root node of the list's tree model is relabelled, then the tree view is refreshed so
        // the new text shows.
        final TreeNode root = ((IListView)this.getView()).getTreeListView().getTreeModel().getRoot();
        root.setText(ResManager.loadKDString("全部分类", "IndicatorTypeListPlugin_0", "opmc-pbs-formplugin"));
        this.getView().updateView("treeview");
    }

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        final ListShowParameter parameter = (ListShowParameter)this.getView().getFormShowParameter();
        if (parameter.isLookUp()) {// 查找模式下隐藏按钮
            this.getView().setVisible(Boolean.FALSE,"btnnew", "btnedit", "btndel", "iscontainnow");
            this.getView().updateView("iscontainnow");
        }
        try {
            // The flag is reset to "0" before the refresh, so later binds without a new click do
            // not refresh again.
            if (null != this.getView().getPageCache().get("treeNodeClick")
                && this.getView().getPageCache().get("treeNodeClick").equals("1")) {
                this.getView().getPageCache().put("treeNodeClick", "0");
                this.getView().invokeOperation("refresh");
            }
        } catch (final Exception ex) {
            OpmcLogUtils.error("IndicatorTypeListPlugin.treeNodeDoubleClick",
                "refresh erro,no care.");
        }
    }

    public void treeNodeClick(final TreeNodeEvent evt) {
        // Only the flag is recorded here; the refresh itself happens in afterBindData.
        this.getView().getPageCache().put("treeNodeClick", "1");
    }

    public void treeNodeDoubleClick(final TreeNodeEvent evt) {
        this.getView().getPageCache().put("treeNodeClick", "1");
    }

    @Override
    public void setFilter(final SetFilterEvent e) {
        e.getQFilters();
    }

}
