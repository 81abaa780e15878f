/*
 * Passes the indicator library and permission settings from the start page to later import stages
 * as a JSON extension-parameter string. The later stages use it to mark required columns, add a
 * required-field validator, narrow the indicator types that can be referenced, and attach imported
 * rows to the library. afterLoadStartPage must run first, because every later handler returns
 * early when the extension parameters are null. All stages share the keys indicatorLibId,
 * authorizedAppId, authorizedEntityNumber and authorizedPropKey.
 */
package kd.opmc.pbs.formplugin.web.indicatorlib.impt;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.opmc.pbs.business.domain.authorized.AuthorizedDomainService;
import kd.opmc.pbs.business.domain.indicatorlib.entityservice.IndicatorLibEntityService;
import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;

/**
 * 指标分录导入扩展插件
 */
public class IndicatorImportPlugin implements HRImportPlugin {

    @Override
    public void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
        // 将指标库及权限参数通过扩展参数传递
        IFormView formView = SessionManager.getCurrent().getViewNoPlugin(args.getPageId());
        Object indicatorLibId = formView.getFormShowParameter().getCustomParam("indicatorLibId");
        // The form's check-right app id becomes authorizedAppId, which beforeQueryRefBd passes as
        // the first permission argument. The export plugin uses a fixed value in that position
        // instead.
        String checkRightAppId = formView.getFormShowParameter().getCheckRightAppId();
        Map<String, Object> p = new HashMap<>(16);
        p.put("authorizedAppId", checkRightAppId);
        p.put("authorizedEntityNumber", "pbs_indicatortype");
        p.put("authorizedPropKey", "adminorgbo");
        // The library id is stored as text; the header and call-operation stages parse it back
        // with Long.valueOf.
        p.put("indicatorLibId", String.valueOf(indicatorLibId));
        args.setExtParams(JSONObject.toJSONString(p));
    }

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        String extParams = args.getExtParams();
        if(extParams == null){
            return;
        }

        // 按指标库分录配置设置字段是否必填
        JSONObject jsonObject = JSONObject.parseObject(extParams);
        Long indicatorLibId = Long.valueOf(jsonObject.getString("indicatorLibId"));
        DynamicObjectCollection indicatorLibEntryColl = new IndicatorLibEntityService().getIndicatorLibEntryColl(indicatorLibId);
        // The entries are keyed by area field number. When two entries share a number, the merge
        // function keeps the first one.
        Map<String, DynamicObject> indicatorLibEntryMap = indicatorLibEntryColl.stream().collect(Collectors.toMap(
                indicatorLibDynObj -> indicatorLibDynObj.getString("areafield.number"),
                indicatorLibDynObj -> indicatorLibDynObj,
                (k1,k2)->k1));

        List<ExportHeaderWriterFormat> headerWriterFormats = args.getHeaderWriterFormats();
        // Headers of other entities pass through untouched, because returning from the lambda only
        // skips that header.
        headerWriterFormats.forEach(h -> {
            // 目前只针对 pbs_indicator 的字段必填项处理
            if (!"pbs_indicator".equals(h.getEnityName())) {
                return;
            }
            Map<String, Map<String, Object>> properties = h.getProperties();
            for (Map.Entry<String, Map<String, Object>> entry : properties.entrySet()) {
                String k = entry.getKey();
                DynamicObject areaFieldDynObj = indicatorLibEntryMap.get(k);
                Map<String, Object> v = entry.getValue();
                // Only header properties whose key matches a library entry have MustInput
                // overwritten with that entry's ismustinput. Unmatched properties keep their
                // existing setting.
                if (areaFieldDynObj != null) {
                    v.put("MustInput", areaFieldDynObj.getBoolean("ismustinput"));
                }
            }
        });
    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        String extParams = args.getExtParams();
        if (extParams == null) {
            return;
        }
        // 扩展参数为 JSON，取出其中的指标库ID
        JSONObject jsonObject = JSONObject.parseObject(extParams);
        // When there is no library id, no validator is added, so the import runs without the
        // custom required-field check.
        String indicatorLibId = jsonObject == null ? null : jsonObject.getString("indicatorLibId");
        if (indicatorLibId == null) {
            return;
        }
        // 设置自定义校验器
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new IndicatorMustInputValidator(indicatorLibId));
    }

    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        if(!"indctrtype".equals(args.getFieldId())){
            return;
        }
        String extParams = args.getExtParams();
        if(extParams == null){
            return;
        }
        JSONObject paramJson = JSONObject.parseObject(extParams);
        // These three values are read back exactly as afterLoadStartPage wrote them. They select
        // the app, entity and org property used for the permission lookup.
        String authorizedAppId = paramJson.getString("authorizedAppId");
        String authorizedEntityNumber = paramJson.getString("authorizedEntityNumber");
        String authorizedPropKey = paramJson.getString("authorizedPropKey");
        long userId = RequestContext.get().getCurrUserId();
        AuthorizedOrgResult userAdminOrgs = HRPermissionServiceHelper.getUserAdminOrgs(userId, authorizedAppId, authorizedEntityNumber, "47150e89000000ac", authorizedPropKey, new HashMap<>(16));
        // Users with all-org permission get the reference query unchanged.
        if (userAdminOrgs.isHasAllOrgPerm()) {
            // 如果有所有组织权限，不处理
            return;
        }
        List<Long> hasPermOrgs = userAdminOrgs.getHasPermOrgs();
        Set<Long> permittedIdsByOrg = new AuthorizedDomainService().getPermittedIdsByOrg(authorizedEntityNumber, hasPermOrgs);

        // The id restriction is appended to the existing filters, so earlier conditions still
        // apply.
        List<QFilter> qFilters = args.arrayToList(args.getFilters());
        qFilters.add(new QFilter("id", "in", permittedIdsByOrg));
        args.setFilters(qFilters.toArray(new QFilter[0]));
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        String extParams = args.getExtParams();
        if (extParams == null) {
            return;
        }
        // 设置导入的指标数据所属的指标库
        JSONObject jsonObject = JSONObject.parseObject(extParams);
        Long indicatorLibId = Long.valueOf(jsonObject.getString("indicatorLibId"));
        // The library is loaded once, and the same object is set on every imported row.
        DynamicObject indicatorLibDynObj = new IndicatorLibEntityService().loadSingle(indicatorLibId);
        for (Object o : args.getDynamicObjects()) {
            DynamicObject dy = (DynamicObject) o;
            // This overrides any indicatorlib value the row already had.
            dy.set("indicatorlib", indicatorLibDynObj);
        }

    }
}
