/*
 * Adds data-permission filters to the indicator-type ("pbs_indicatortype") base-data picker, after
 * the superclass has built its core filters. Nothing is filtered when the list parameter is
 * missing or has no check-right app id. Otherwise the custom parameters choose one path. A
 * platform task that passes an org id is limited to the ids permitted for that one org. When the
 * "organizationScopePermFlag" parameter is "true", the ids are limited to those permitted for the
 * user's admin orgs. In every other case the user's data rule for the check-right app is applied.
 */
package kd.opmc.pbs.formplugin.web.indicatorlib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kd.bos.base.AbstractBasedataController;
import kd.bos.context.RequestContext;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.authorized.AuthorizedDomainService;
import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;

/**
 * 指标分类基础资料控件控制器，用于控制指标分类选择器的数据权限过滤
 * 根据用户的数据权限，在控件级别过滤指标分类数据
 */
public final class IndicatorTypeBaseDataController extends AbstractBasedataController {

    private static final Log LOGGER = LogFactory.getLog(IndicatorTypeBaseDataController.class);

    @Override
    public void buildBaseDataCoreFilter(final BaseDataCustomControllerEvent event) {
        // The superclass runs first, and each branch below adds its filter to the same event
        // filter list.
        super.buildBaseDataCoreFilter(event);
        final ListShowParameter listShowParameter = event.getListShowParameter();
        // Without a list parameter, no permission filter is added and only the superclass filters
        // apply.
        if (listShowParameter == null) {
            LOGGER.warn("IndicatorTypeBaseDataController.buildBaseDataCoreFilter listShowParameter is null, skip perm filter");
            return;
        }
        // 未设置权限校验应用时不做权限过滤
        final String checkRightAppId = listShowParameter.getCheckRightAppId();
        if (StringUtils.isEmpty(checkRightAppId)) {
            LOGGER.debug("IndicatorTypeBaseDataController.buildBaseDataCoreFilter checkRightAppId is empty, skip perm filter");
            return;
        }
        // The current user id is used only by the org-scope and data-rule paths; the platform-task
        // path ignores it.
        final long currUserId = RequestContext.get().getCurrUserId();
        // 来自平台任务时，按传入的绩效档案组织取得授权的指标分类进行过滤
        if (listShowParameter.getCustomParam("isFromPlatformTask") != null) {
            List<Long> hasPermOrgs = new ArrayList<>(10);
            String authorizedPerfFileOrg = (String) listShowParameter.getCustomParam("authorizedPerfFileOrg");
            if (!HRStringUtils.isEmpty(authorizedPerfFileOrg)) {
                // Long.parseLong throws NumberFormatException on non-numeric text, and it is not
                // caught in this method.
                hasPermOrgs.add(Long.parseLong(authorizedPerfFileOrg));
                Set<Long> permittedIdsByOrg = new AuthorizedDomainService().getPermittedIdsByOrg("pbs_indicatortype", hasPermOrgs);
                // For example, an org of "1001" becomes the list [1001], and the filter keeps only
                // the ids returned as permitted for org 1001.
                QFilter qFilter = new QFilter("id", "in", permittedIdsByOrg);
                event.getQfilters().add(qFilter);
                return;
            }
        }
        final String organizationScopePermFlag = (String) listShowParameter.getCustomParams().get("organizationScopePermFlag");
        // This is an exact, case-sensitive match with the string "true".
        if (Boolean.TRUE.toString().equals(organizationScopePermFlag)) {
            final String authorizedAppId = (String) listShowParameter.getCustomParams().get("authorizedAppId");
            final String authorizedEntityNumber = (String) listShowParameter.getCustomParams().get("authorizedEntityNumber");
            final String authorizedPropKey = (String) listShowParameter.getCustomParams().get("authorizedPropKey");
            final AuthorizedOrgResult userAdminOrgs = HRPermissionServiceHelper.getUserAdminOrgs(currUserId, authorizedAppId, authorizedEntityNumber, "47150e89000000ac", authorizedPropKey, new HashMap<>(16));
            // A user with permission on all orgs gets no extra filter here.
            if (!userAdminOrgs.isHasAllOrgPerm()) {
                List<Long> hasPermOrgs = userAdminOrgs.getHasPermOrgs();
                Set<Long> permittedIdsByOrg = new AuthorizedDomainService().getPermittedIdsByOrg("pbs_indicatortype", hasPermOrgs);
                QFilter qFilter = new QFilter("id", "in", permittedIdsByOrg);
                event.getQfilters().add(qFilter);
                LOGGER.info("IndicatorTypeBaseDataController.buildBaseDataCoreFilter added perm filter ={}", qFilter);
            }
            // This return means the data-rule branch never runs once the org-scope flag is "true",
            // even when no filter was added.
            return;
        }

        try {
            // A null result means the user has no data rule, so no filter is added.
            final QFilter indicatorTypePermFilter = HRPermissionServiceHelper.getDataRule(currUserId, checkRightAppId, "pbs_indicatortype", "47150e89000000ac", null);
            if (indicatorTypePermFilter != null) {
                event.getQfilters().add(indicatorTypePermFilter);
                LOGGER.info("IndicatorTypeBaseDataController.buildBaseDataCoreFilter added perm filter for userId={}, filter={}", currUserId, indicatorTypePermFilter);
            }
        } catch (Exception e) {
            LOGGER.error("IndicatorTypeBaseDataController.buildBaseDataCoreFilter failed to get data rule, userId={}, appId={}", currUserId, checkRightAppId, e);
        }
    }

}
