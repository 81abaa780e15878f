// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the page of an open list or tree list.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.tree.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * The page of a list (opened by ListRuntime). Opening fires the form events of StandinFormView;
 * its data binding builds the tree (initializeTree, refreshNode of the root), afterCreateNewData,
 * beforeCreateListColumns, the filter panel (filterContainerInit, listColumnCompareTypesSet) and
 * then, on every load: beforeBindData, setFilter, beforeCreateListDataProvider (first load only),
 * the provider's first page, beforePackageData, packageData per cell, afterBindData.
 * Users drive it with selectRows, clickHyperLink, clickTreeNode, refreshNode,
 * clickToolbarItem / invokeOperation (acting on the selected rows) and confirmLookup.
 * Filter panel columns are the list's "filters" (else its plain columns).
 * List metadata may name a tree: "tree": {"entity": group entity, "field": field of the listed
 * entity referring to it}; its records (filtered by the tree filter parameter, nested by their
 * "parent") are the default nodes, and a node filters the rows by that field.
 */
public class StandinListView extends StandinFormView implements IListView, ITreeListView {
    /** Rows of the one page a list shows. */
    public static final int PAGE_SIZE = 100;
    /** Id of the default root node. */
    public static final String ROOT_ID = "0";
    private static final String BILL_LIST = "billlistap";

    private final ListShowParameter listParameter;
    private final String entityName;
    private final boolean tree;
    private final List<ListColumn> columns = new ArrayList<>();
    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();
    private final List<FilterColumn> schemeFilterColumns = new ArrayList<>();
    private final Map<String, List<String>> compareTypes = new LinkedHashMap<>();
    private final TreeModel treeModel = new TreeModel();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private final List<Map<String, Object>> cells = new ArrayList<>();
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private ListDataProvider provider;
    private Object focusPk;
    private boolean initialized;

    /** A list column as plug-ins see it. */
    public static class ListColumn extends AbstractColumnDesc implements IListColumn {
        public ListColumn(String key) {
            super(key);
        }

        /** Pinning only changes how the grid scrolls; nothing here reads it. */
        @Override
        public void setFixed(boolean fixed) {
        }
    }

    /** Root and focused node of the tree. */
    private static final class TreeModel implements ITreeModel {
        private TreeNode root;
        private Object currentNodeId;

        @Override
        public TreeNode getRoot() {
            return root;
        }

        @Override
        public void setRoot(TreeNode root) {
            this.root = root;
        }

        @Override
        public Object getCurrentNodeId() {
            return currentNodeId;
        }

        @Override
        public void setCurrentNodeId(Object nodeId) {
            this.currentNodeId = nodeId;
        }
    }

    /** A list page of the list part of the bill form's metadata (or of a list form itself). */
    public StandinListView(ListShowParameter param, FormMeta meta, StandinFormView parent) {
        super(param, meta, parent, null, meta.getListPart());
        this.listParameter = param;
        this.entityName = meta.getListEntity();
        this.tree = "treelist".equals(section.getString("kind"));
        for (String key : FormMeta.strings(section.getJSONArray("columns"))) {
            columns.add(new ListColumn(key));
        }
        // the grid, and a tree list's tree, exist even when the list part does not declare them
        controlTypes.putIfAbsent(BILL_LIST, "billlist");
        if (tree) {
            controlTypes.putIfAbsent("treeview", "treeview");
        }
    }

    private void fireList(Consumer<HRDataBaseList> callback) {
        fire(HRDataBaseList.class, callback);
    }

    // ---- loading

    /** On the first call builds tree, columns and filter panel; then loads the rows between beforeBindData and afterBindData. */
    @Override
    protected void bindData() {
        if (!initialized) {
            initialized = true;
            if (tree) {
                initTree();
            }
            fire(p -> p.afterCreateNewData(new EventObject(this)));
            BeforeCreateListColumnsArgs columnsArgs = new BeforeCreateListColumnsArgs(columns);
            fireList(p -> p.beforeCreateListColumns(columnsArgs));
            initFilterContainer();
        }
        fire(p -> p.beforeBindData(new EventObject(this)));
        loadRows();
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    private void initFilterContainer() {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<String> keys = section.containsKey("filters") ? FormMeta.strings(section.getJSONArray("filters"))
                : columns.stream().map(ListColumn::getKey).toList();
        for (String key : keys) {
            if (!(type.getProperty(key) instanceof DynamicProperty dp) || dp.isImplicit()) {
                continue;
            }
            List<ComboItem> items = dp instanceof ComboProp combo ? combo.getComboItems().stream()
                    .map(o -> new ComboItem(o.getName(), o.getValue())).toList() : List.of();
            FilterColumn common = new CommonFilterColumn(dp.getName());
            FilterColumn scheme = new SchemeFilterColumn(dp.getName());
            common.setComboItems(new ArrayList<>(items));
            scheme.setComboItems(new ArrayList<>(items));
            commonFilterColumns.add(common);
            schemeFilterColumns.add(scheme);
            ListColumnCompareTypesSetEvent e = new ListColumnCompareTypesSetEvent(dp.getName(),
                    new ArrayList<>(defaultCompareTypes(dp.getType())));
            fireList(p -> p.listColumnCompareTypesSet(e));
            compareTypes.put(dp.getName(), e.getComboItems());
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(commonFilterColumns, schemeFilterColumns);
        fireList(p -> p.filterContainerInit(args));
    }

    private static List<String> defaultCompareTypes(String fieldType) {
        return switch (fieldType == null ? "text" : fieldType) {
            case "combo", "mulcombo", "basedata", "mulbasedata", "boolean" -> List.of("=", "!=", "in", "not in");
            case "integer", "long", "decimal", "date" -> List.of("=", "!=", ">", ">=", "<", "<=");
            default -> List.of("like", "=", "!=");
        };
    }

    private void loadRows() {
        SetFilterEvent filterEvent = new SetFilterEvent(listParameter.getListFilterParameter().getAllFilters());
        fireList(p -> p.setFilter(filterEvent));
        List<QFilter> filters = new ArrayList<>(filterEvent.getQFilters());
        filters.addAll(filterEvent.getCustomQFilters());
        if (tree) {
            filters.addAll(nodeFilters());
        }
        if (listParameter.isLookUp()) {
            // a picker list of basedata: its entity's basedata controller limits the rows
            addControllerFilters(meta, listParameter, filters);
        }
        if (provider == null) {
            BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs();
            fireList(p -> p.beforeCreateListDataProvider(args));
            provider = args.getListDataProvider() != null ? args.getListDataProvider() : new ListDataProvider();
        }
        provider.setQuery(entityName, filters);
        rows = provider.getData(0, PAGE_SIZE);
        BeforePackageDataEvent before = new BeforePackageDataEvent(this, rows);
        fireList(p -> p.beforePackageData(before));
        cells.clear();
        for (DynamicObject row : rows) {
            Map<String, Object> cellRow = new LinkedHashMap<>();
            for (ListColumn column : columns) {
                cellRow.put(column.getKey(), packageCell(column, row, column.getKey()).getFormatValue());
            }
            cells.add(cellRow);
        }
        selected.removeIf(r -> indexOf(r.getPrimaryKeyValue()) < 0);
        if (focusPk != null && indexOf(focusPk) < 0) {
            focusPk = null;
        }
    }

    private List<QFilter> nodeFilters() {
        List<QFilter> out = new ArrayList<>();
        if (plugins.stream().noneMatch(AbstractTreeListPlugin.class::isInstance)) {
            out.add(getDefaultNodeFilter());
        }
        fire(AbstractTreeListPlugin.class, p -> out.add(p.currentNodeFilter()));
        out.removeIf(f -> f == null);
        return out;
    }

    // ---- tree

    private void initTree() {
        TreeNode root = new TreeNode();
        root.setId(ROOT_ID);
        root.setParentid("");
        root.setText("全部");
        root.setIsOpened(true);
        root.setChildren(new ArrayList<>());
        treeModel.setRoot(root);
        treeModel.setCurrentNodeId(ROOT_ID);
        fire(AbstractTreeListPlugin.class, t -> t.initializeTree(new EventObject(this)));
        if (treeModel.getRoot() != null) {
            refreshNode(treeModel.getRoot().getId());
        }
    }

    /** Expands (refreshes) a node: refreshNode on the tree plug-ins, starting from the default children; returns the children. */
    public List<TreeNode> refreshNode(String nodeId) {
        RefreshNodeEvent e = new RefreshNodeEvent(nodeId);
        e.setChildNodes(defaultChildren(nodeId));
        fire(AbstractTreeListPlugin.class, t -> t.refreshNode(e));
        TreeNode node = treeModel.getRoot() == null ? null : treeModel.getRoot().getTreeNode(nodeId);
        if (node != null) {
            node.setChildren(e.getChildNodes());
        }
        return e.getChildNodes();
    }

    private List<TreeNode> defaultChildren(String nodeId) {
        JSONObject treeMeta = section.getJSONObject("tree");
        List<TreeNode> nodes = new ArrayList<>();
        if (treeMeta == null) {
            return nodes;
        }
        String groupEntity = treeMeta.getString("entity");
        DynamicObject[] records = DataStore.query(groupEntity,
                listParameter.getTreeFilterParameter().getAllFilters().toArray(new QFilter[0]));
        boolean nested = EntityMetadataCache.getDataEntityType(groupEntity).getProperty("parent") != null;
        Set<Long> ids = java.util.Arrays.stream(records).map(r -> Values.toLong(r.getPkValue()))
                .collect(Collectors.toSet());
        boolean isRoot = treeModel.getRoot() != null && treeModel.getRoot().getId().equals(nodeId);
        for (DynamicObject r : records) {
            long parentId = nested ? Values.toLong(r.get("parent.id")) : 0L;
            boolean under = isRoot ? parentId == 0 || !ids.contains(parentId)
                    : nested && String.valueOf(parentId).equals(nodeId);
            if (under) {
                TreeNode node = new TreeNode();
                node.setId(String.valueOf(r.getPkValue()));
                node.setParentid(nodeId);
                node.setText(String.valueOf(ListRuntime.displayValue(r, "name")));
                nodes.add(node);
            }
        }
        return nodes;
    }

    /** The host's filter for the focused node: none for the root, else the tree field equal to the node's id. */
    public QFilter getDefaultNodeFilter() {
        JSONObject treeMeta = section.getJSONObject("tree");
        Object current = treeModel.getCurrentNodeId();
        if (treeMeta == null || current == null || ROOT_ID.equals(current.toString())
                || treeModel.getRoot() != null && current.toString().equals(treeModel.getRoot().getId())) {
            return null;
        }
        try {
            return new QFilter(treeMeta.getString("field"), "=", Long.parseLong(current.toString()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A user clicking a tree node: it becomes current, the tree's listeners get treeNodeClick and the list reloads. */
    public void clickTreeNode(String nodeId) {
        if (!tree || treeModel.getRoot() == null || treeModel.getRoot().getTreeNode(nodeId) == null) {
            throw new IllegalArgumentException("No tree node " + nodeId);
        }
        treeModel.setCurrentNodeId(nodeId);
        TreeView treeView = getControl("treeview");
        if (treeView != null) {
            TreeNodeEvent e = new TreeNodeEvent(treeView, nodeId);
            for (TreeNodeClickListener l : new ArrayList<>(treeView.getTreeNodeClickListeners())) {
                l.treeNodeClick(e);
            }
        }
        bindData();
    }

    // ---- user actions

    /** A user selecting listed rows by pk (the last one gets the focus); replaces the selection. */
    public void selectRows(Object... pks) {
        if (pks.length > 1 && listParameter.isLookUp() && !listParameter.isMultiSelect()) {
            throw new IllegalArgumentException("Single-select list");
        }
        ListSelectedRowCollection sel = new ListSelectedRowCollection();
        for (Object pk : pks) {
            int i = indexOf(pk);
            if (i < 0) {
                throw new IllegalArgumentException("Row not listed: " + pk);
            }
            sel.add(selectedRow(rows.get(i)));
        }
        selected.clear();
        selected.addAll(sel);
        focusPk = sel.isEmpty() ? null : sel.get(sel.size() - 1).getPrimaryKeyValue();
    }

    /**
     * A user clicking a hyperlink cell of a listed row: the row is selected, billListHyperLinkClick
     * runs, and unless cancelled the row's bill opens for edit.
     */
    public void clickHyperLink(String fieldKey, Object pk) {
        selectRows(pk);
        int row = indexOf(pk);
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(getControl(BILL_LIST), fieldKey, row));
        fireList(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            showBill(rows.get(row).getPkValue(), OperationStatus.EDIT);
        }
    }

    /** In lookup mode, a user confirming the selection: it is returned to the opener and the list closes. */
    public void confirmLookup() {
        if (!listParameter.isLookUp()) {
            throw new IllegalStateException("Not a lookup list");
        }
        returnDataToParentAndClose(getSelectedRows());
    }

    private void showBill(Object pk, OperationStatus status) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(listParameter.getBillFormId());
        bill.setPkId(pk);
        bill.setStatus(status);
        bill.setAppId(listParameter.getAppId());
        bill.setCheckRightAppId(listParameter.getCheckRightAppId());
        showForm(bill);
    }

    // ---- operations

    /** List effects: refresh reloads, new opens the bill, delete/submit/audit/unsubmit act on the selected rows. */
    @Override
    protected OperationResult executeOperation(FormOperate operate, JSONObject opMeta) {
        String type = operate.getOperateType();
        List<Object> pks = operationPks();
        OperationResult result = new OperationResult();
        switch (type) {
            case "refresh" -> bindData();
            case "new" -> showBill(null, OperationStatus.ADDNEW);
            case "delete", "submit", "audit", "unsubmit" -> {
                if (pks.isEmpty()) {
                    result.fail("请选择要执行的数据。");
                    return result;
                }
                for (Object pk : pks) {
                    if ("delete".equals(type)) {
                        DataStore.deleteByIds(entityName, pk);
                    } else {
                        DynamicObject obj = DataStore.load(entityName, pk);
                        if (obj.getDataEntityType().getProperty("status") != null) {
                            obj.set("status", STATUS_OF.get(type));
                        }
                        DataStore.save(obj);
                    }
                    result.getSuccessPkIds().add(pk);
                }
                bindData();
            }
            case "custom" -> result = super.executeOperation(operate, opMeta);
            default -> {
                // close runs after afterDoOperation; donothing and bill-only types do nothing here
            }
        }
        return result;
    }

    /** The selected rows' pks. */
    @Override
    protected List<Object> operationPks() {
        return new ArrayList<>(List.of(selected.getPrimaryKeyValues()));
    }

    @Override
    protected String operationEntity() {
        return entityName;
    }

    /** A list page redraws its grid: the rows are loaded again. */
    @Override
    public void updateView() {
        loadRows();
    }

    // ---- IListView / ITreeListView

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        int i = focusPk == null ? -1 : indexOf(focusPk);
        return i < 0 ? null : selectedRow(rows.get(i));
    }

    @Override
    public ITreeListView getTreeListView() {
        return tree ? this : null;
    }

    @Override
    public ITreeModel getTreeModel() {
        return treeModel;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection copy = new ListSelectedRowCollection();
        copy.addAll(selected);
        return copy;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusPk;
    }

    // ---- recorded state

    /** The pks of the shown rows. */
    public List<Object> getRowPks() {
        return rows.stream().map(DynamicObject::getPkValue).toList();
    }

    /** The display value of a cell (after packageData). */
    public Object getCellValue(Object pk, String columnKey) {
        int i = indexOf(pk);
        return i < 0 ? null : cells.get(i).get(columnKey);
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    public List<FilterColumn> getSchemeFilterColumns() {
        return schemeFilterColumns;
    }

    /** Compare types offered for a filter column (after listColumnCompareTypesSet). */
    public List<String> getCompareTypes(String fieldKey) {
        return compareTypes.getOrDefault(fieldKey, List.of());
    }

    public ListShowParameter getListShowParameter() {
        return listParameter;
    }

    private int indexOf(Object pk) {
        for (int i = 0; i < rows.size(); i++) {
            if (pk != null && Values.toLong(rows.get(i).getPkValue()) == Values.toLong(pk)) {
                return i;
            }
        }
        return -1;
    }

    private static ListSelectedRow selectedRow(DynamicObject row) {
        String name = row.getDataEntityType().getProperty("name") != null ? Values.text(row.get("name")) : null;
        Long mainOrgId = null;
        for (String key : new String[] {"createorg", "org", "useorg"}) {
            IDataEntityProperty p = row.getDataEntityType().getProperty(key);
            if (p instanceof DynamicProperty dp && "basedata".equals(dp.getType()) && row.getLong(key + "_id") != 0) {
                mainOrgId = row.getLong(key + "_id");
                break;
            }
        }
        return new ListSelectedRow(row.getPkValue(), name, mainOrgId);
    }
}
