/*
 * Limits the indicator types that an export may reference to those allowed by the current user's
 * admin-org permission. An id filter is added only when the user lacks all-org permission. The
 * permission app, entity and org property are fixed here rather than read from extension
 * parameters.
 */
package kd.opmc.pbs.formplugin.web.indicatorlib.impt;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.opmc.pbs.business.domain.authorized.AuthorizedDomainService;
import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;

/**
 * 指标导出插件：按管理组织权限过滤可引用的指标类型
 */
public class IndicatorExportPlugin implements HRExportPlugin {

    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        // Only the indctrtype reference field is narrowed; every other reference query keeps its
        // filters unchanged.
        if(!"indctrtype".equals(args.getFieldId())){
            return;
        }

        // 权限体系
        String authorizedAppId = "epa";
        String authorizedEntityNumber = "pbs_indicatortype";
        String authorizedPropKey = "adminorgbo";
        long userId = RequestContext.get().getCurrUserId();
        AuthorizedOrgResult userAdminOrgs = HRPermissionServiceHelper.getUserAdminOrgs(userId, authorizedAppId, authorizedEntityNumber, "47150e89000000ac", authorizedPropKey, new HashMap<>(16));
        if (userAdminOrgs.isHasAllOrgPerm()) {
            // 如果有所有组织权限，不处理
            return;
        }
        List<Long> hasPermOrgs = userAdminOrgs.getHasPermOrgs();
        // The permitted indicator-type ids come from the orgs that the user holds permission on.
        Set<Long> permittedIdsByOrg = new AuthorizedDomainService().getPermittedIdsByOrg(authorizedEntityNumber, hasPermOrgs);

        // The id filter is appended to the existing filters, so any earlier conditions still
        // apply.
        List<QFilter> qFilters = args.arrayToList(args.getFilters());
        qFilters.add(new QFilter("id", "in", permittedIdsByOrg));
        args.setFilters(qFilters.toArray(new QFilter[0]));
    }
}
