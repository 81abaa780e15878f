/*
 * Supplies the left tree of a tree list and turns the clicked node into a list filter. The tree
 * has a root node plus one child per enabled indicator library that is referenced by indicators
 * and that the user may see. Permission is computed once per page in initializeTree and stored in
 * the page cache as a has-all flag and a JSON list of permitted library ids. refreshNode,
 * buildIndicatorLibNodes and nodeClickFilter read only that cache, so initializeTree must run
 * first. Clicking the root filters to all permitted libraries; clicking a library node filters to
 * that library.
 */
package kd.opmc.pbs.formplugin.web.indicatorlib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.authorized.AuthorizedDomainService;
import kd.opmc.pbs.business.domain.indicatorlib.service.IndicatorDomainService;
import kd.opmc.pbs.business.domain.indicatorlib.service.IndicatorLibDomainService;
import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;

/**
 * 树形列表插件
 *
 */
public final class IndicatorTreeListPlugin extends AbstractTreeListPlugin {

    private static final Log LOGGER = LogFactory.getLog(IndicatorTreeListPlugin.class);

    /**
     * 树节点的根节点ID
     */
    private static final String ROOT_NODE_ID = "0";
    /**
     * The field path on the listed rows that ties each row to its indicator library.
     */
    private static final String INDICATOR_LIB_ID_PATH = "indicatorlib.id";
    /**
     * Holds "true" or "false"; the key's presence marks permission as computed for this page.
     */
    private static final String CACHE_HAS_ALL_PERM = "pbs_has_all_org_perm";
    /**
     * Holds a JSON array of permitted library ids; it is written only when the user lacks all-org
     * permission.
     */
    private static final String CACHE_PERM_LIB_IDS = "pbs_perm_lib_ids";

    @Override
    public void initializeTree(EventObject e) {
        // 计算并缓存权限
        computeAndCachePermission();
        // 构建根节点
        TreeNode root = buildRootNode();
        // Making the root the current node means the first nodeClickFilter call applies the
        // permission filter.
        this.getTreeModel().setRoot(root);
        this.getTreeModel().setCurrentNodeId(root.getId());
    }

    private void computeAndCachePermission() {
        IPageCache pageCache = this.getView().getPageCache();

        // 判断pageCache中否有存在数据,有数据就直接返回
        if (pageCache.get(CACHE_HAS_ALL_PERM) != null) {
            return;
        }

        // 查询当前用户有权限的组织
        AuthorizedOrgResult orgResult = this.queryAuthorizedOrgResult();
        LOGGER.info("IndicatorTreeListPlugin.computeAndCachePermission orgResult ={}", orgResult);
        // With all-org permission only the flag is stored; readers check the flag before touching
        // the id list.
        if (orgResult.isHasAllOrgPerm()) {
            pageCache.put(CACHE_HAS_ALL_PERM, Boolean.TRUE.toString());
        } else {
            pageCache.put(CACHE_HAS_ALL_PERM, Boolean.FALSE.toString());

            List<Long> orgIds = orgResult.getHasPermOrgs();
            // With no permitted orgs the empty default is stored as "[]", which later yields an
            // empty id set.
            Set<Long> permLibIds = Collections.emptySet();

            // 存在有权限的组织
            if (orgIds != null && !orgIds.isEmpty()) {
                // 授权数据权限服务类
                permLibIds = new AuthorizedDomainService().getPermittedIdsByOrg("pbs_indicatorlib", orgIds);

            }
            // Stored as a JSON string because the page cache holds strings; the ids {12, 34}
            // become "[12,34]".
            pageCache.put(CACHE_PERM_LIB_IDS,
                    SerializationUtils.toJsonString(new ArrayList<>(permLibIds)));
            LOGGER.info("IndicatorTreeListPlugin.computeAndCachePermission userId={}, permLibIds ={}",
                    RequestContext.get().getCurrUserId(), permLibIds);
        }

    }

    private boolean isHasAllOrgPerm() {
        String val = this.getView().getPageCache().get(CACHE_HAS_ALL_PERM);
        // Any value other than "true", including a missing entry, counts as not having all-org
        // permission.
        return Boolean.TRUE.toString().equals(val);

    }

    private Set<Long> getPermLibIds() {
        String json = this.getView().getPageCache().get(CACHE_PERM_LIB_IDS);
        // A missing or empty entry gives an empty set rather than a parse error.
        if (json == null || json.isEmpty()) {
            return Collections.emptySet();
        }
        List<Long> list = SerializationUtils.fromJsonStringToList(json, Long.class);
        return new HashSet<>(list);
    }

    /**
     * 构建树节点的根节点
     */
    private TreeNode buildRootNode() {
        TreeNode root = new TreeNode();
        root.setId(ROOT_NODE_ID);
        root.setText(ResManager.loadKDString("全部指标库", "IndicatorTreeListPlugin_0", "opmc-pbs-formplugin"));
        root.setParentid("");
        root.setIsOpened(true);
        // Starts with no children; the library nodes are supplied through refreshNode.
        root.setChildren(new ArrayList<>(10));
        return root;
    }

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        super.refreshNode(e);
        String nodeId = e.getNodeId().toString();

        // Accepts "0" or the model's root id; every other node is a library node and is treated as
        // a leaf with no children.
        boolean isRoot = ROOT_NODE_ID.equals(nodeId) || getTreeModel().getRoot().getId().equals(nodeId);
        if (!isRoot) {
            e.setChildNodes(Collections.emptyList());
            return;
        }
        e.setChildNodes(buildIndicatorLibNodes());
    }

    private List<TreeNode> buildIndicatorLibNodes() {
        // null is passed when the user has all-org permission; otherwise the cached permitted ids
        // are passed.
        Set<Long> permLibIdsForQuery = this.isHasAllOrgPerm() ? null : this.getPermLibIds();
        // 查询指标库ID集合
        Set<Long> libIds = new IndicatorDomainService().queryReferencedLibIds(permLibIdsForQuery);
        LOGGER.info("IndicatorTreeListPlugin.buildIndicatorLibNodes libIds ={}", libIds);
        // When no library ids are found, the second query is skipped and the tree shows only the
        // root.
        if (libIds.isEmpty()) {
            return Collections.emptyList();
        }
        // 查询指标库信息
        DynamicObject[] libDyns = new IndicatorLibDomainService().queryEnabledLibsByIds(libIds);
        if (libDyns == null || libDyns.length == 0) {
            return Collections.emptyList();
        }
        List<TreeNode> nodes = new ArrayList<>(libDyns.length);

        for (DynamicObject dyn : libDyns) {
            TreeNode node = new TreeNode();
            // The node id is the library id as a string, which nodeClickFilter parses back, so
            // 1001 becomes "1001" and then 1001L again.
            node.setId(String.valueOf(dyn.getLong("id")));
            node.setText(dyn.getString("name"));
            node.setParentid(ROOT_NODE_ID);
            nodes.add(node);
        }
        return nodes;
    }

    protected QFilter nodeClickFilter() {
        Object currentNodeId = this.getTreeModel().getCurrentNodeId();
        // 如果当前点击的是根节点,则只显示有权限的指标库相关的数据
        if (currentNodeId == null || ROOT_NODE_ID.equals(currentNodeId.toString())) {
            return this.buildPermFilter();
        }

        try {
            // A library node filters only by its own id; the permission set is not added here. A
            // non-numeric id falls back to the permission filter.
            long clickedLibId = Long.parseLong(currentNodeId.toString());
            return new QFilter(INDICATOR_LIB_ID_PATH, "=", clickedLibId);
        } catch (NumberFormatException ex) {
            LOGGER.warn("IndicatorTreeListPlugin.nodeClickFilter invalid nodeId={}", currentNodeId);
            return this.buildPermFilter();
        }

    }

    private QFilter buildPermFilter() {
        // 判断当前界面缓存数据: 若是有全部组织数据权限,则不过滤,否则按有权限的指标库过滤
        if (this.isHasAllOrgPerm()) {
            // Returning null adds no extra filter, so all libraries' data is listed.
            return null;
        }
        Set<Long> permIds = this.getPermLibIds();
        if (permIds.isEmpty()) {
            // When no libraries are permitted, a filter on id equal to -1 is used instead of an
            // "in" filter over an empty set.
            return new QFilter("id", "=", -1L);
        }
        return new QFilter(INDICATOR_LIB_ID_PATH, "in", permIds);
    }

    private AuthorizedOrgResult queryAuthorizedOrgResult() {
        // 来自平台任务时,只使用传入的绩效档案组织
        if (this.getView().getFormShowParameter().getCustomParam("isFromPlatformTask") != null) {
            AuthorizedOrgResult authorizedOrgResult = new AuthorizedOrgResult(Boolean.FALSE);
            List<Long> hasPermOrgs = authorizedOrgResult.getHasPermOrgs();
            String authorizedPerfFileOrg = (String) this.getView().getFormShowParameter().getCustomParam("authorizedPerfFileOrg");
            if (HRStringUtils.isEmpty(authorizedPerfFileOrg)) {
                return authorizedOrgResult;
            }
            // The org id is added to the result's own org list, which computeAndCachePermission
            // then reads.
            hasPermOrgs.add(Long.parseLong(authorizedPerfFileOrg));
            return authorizedOrgResult;
        }
        // 参数authorizedHasAllOrgPerm为true时, 将不进行数据权限过滤
        Object authorizedHasAllOrgPerm = this.getView().getFormShowParameter().getCustomParams().get("authorizedHasAllOrgPerm");
        // The value is parsed from toString, so both Boolean.TRUE and the string "true" grant
        // all-org permission.
        if (authorizedHasAllOrgPerm != null && Boolean.parseBoolean(authorizedHasAllOrgPerm.toString())) {
            return new AuthorizedOrgResult(Boolean.TRUE);
        }

        // Otherwise, the current user's admin orgs come from HRPermissionServiceHelper, using the
        // app, entity and property key from the custom params.
        long currUserId = RequestContext.get().getCurrUserId();

        String authorizedAppId = (String) this.getView().getFormShowParameter().getCustomParams().get("authorizedAppId");
        String authorizedEntityNumber =
                (String) this.getView().getFormShowParameter().getCustomParams().get("authorizedEntityNumber");

        String authorizedPropKey = (String) this.getView().getFormShowParameter().getCustomParams().get("authorizedPropKey");

        // 查询授权组织结果
        return HRPermissionServiceHelper.getUserAdminOrgs(currUserId, authorizedAppId, authorizedEntityNumber, "47150e89000000ac",
                authorizedPropKey, new HashMap<>(16));

    }
}
