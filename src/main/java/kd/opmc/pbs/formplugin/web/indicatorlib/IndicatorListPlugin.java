/*
 * Customizes the indicator list that IndicatorLibListPlugin opens with an indicatorLibId custom
 * param. Clicking an indicator name is cancelled while another user holds that library's modify
 * mutex. The new operation is cancelled if the library no longer exists. The indicatorcategory
 * operation opens a modal, single-select picker of enabled pbs_indicatortype rows. Its close
 * callback assigns the chosen type to every selected indicator in one batch update, then refreshes
 * the view. INDICATOR_CATEGORY links the operation to its callback, so both must keep the same
 * value.
 */
package kd.opmc.pbs.formplugin.web.indicatorlib;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.opmc.pbs.business.domain.indicatorlib.entityservice.IndicatorLibEntityService;
import kd.opmc.pbs.business.domain.indicatorlib.service.IndicatorDomainService;

/**
 * 指标列表插件
 *
 */
public final class IndicatorListPlugin extends HRDataBaseList {

    private static final Log LOGGER = LogFactory.getLog(IndicatorListPlugin.class);

    /**
     * Serves both as the operate key that opens the picker and as the callback action id that
     * handles its result.
     */
    private static final String INDICATOR_CATEGORY = "indicatorcategory";

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Only clicks on indctrname are handled here; clicks on other fields skip both the lock
        // check and the super call.
        String fieldName = args.getHyperLinkClickEvent().getFieldName();

        if (HRStringUtils.equals(fieldName, "indctrname")) {
            // 先获取所属指标库,并判断是否被人锁定,如果被人锁定就不让跳转
            Long indicatorLibId = (Long) this.getView().getFormShowParameter().getCustomParam("indicatorLibId");

            StringBuilder errMsg = new StringBuilder();
            DataMutex dataMutex = DataMutex.create();
            try {
                // 获取锁定信息
                Map<String, String> map = dataMutex.getLockInfo(String.valueOf(indicatorLibId),
                        MutexHelper.getMutexGroupId("pbs_indicatorlib", "modify"), "pbs_indicatorlib");
                // Non-null lock info means another session holds the library's modify lock, so the
                // click is refused with a message.
                if (map != null) {
                    MainEntityType dt = EntityMetadataCache.getDataEntityType("bos_user");
                    long userId = Long.parseLong(map.get("userid"));
                    Map<Object, DynamicObject> cacheUserObjs =
                            BusinessDataReader.loadFromCache(new Object[] {userId}, dt);
                    DynamicObject userObj = cacheUserObjs.get(userId);
                    if (userObj != null) {
                        errMsg.append(ResManager.loadKDString("%1$s正在PC端编辑该记录，请稍后再试或联系系统管理员。",
                                "IndicatorListPlugin_0", "opmc-pbs-formplugin", userObj.getString("name")));
                    } else {
                        errMsg.append(ResManager.loadKDString("正在PC端编辑该记录，请稍后再试或联系系统管理员。", "IndicatorListPlugin_1",
                                "opmc-pbs-formplugin"));
                    }
                    this.getView().showErrorNotification(errMsg.toString());
                    // Cancelling the args blocks the jump; super is still called afterwards with
                    // the cancelled args.
                    args.setCancel(true);
                }
            } finally {
                try {
                    // Closed in finally so the mutex is released whether or not a lock was found;
                    // close failures are only logged.
                    dataMutex.close();
                } catch (IOException e) {
                    LOGGER.error(e);
                }
            }
            super.billListHyperLinkClick(args);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operation source is cast to FormOperate to read its key.
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        // 新建操作的校验: 从指标库进来,是否存在该指标库
        if ("new".equals(operateKey)) {
            // 获取所属指标库
            Long indicatorLibId = (Long) this.getView().getFormShowParameter().getCustomParam("indicatorLibId");
            // When the list was opened without a library id, no existence check is made and new
            // proceeds.
            if (indicatorLibId == null) {
                return;
            }
            // Guards against a library deleted after this list was opened; in that case new is
            // cancelled with an error.
            boolean exists = new IndicatorLibEntityService().isExists(indicatorLibId);
            if (!exists) {
                this.getView().showErrorNotification(ResManager
                        .loadKDString("当前数据已不存在或已被删除，请关闭页面后重新打开。", "IndicatorListPlugin_4", "opmc-pbs-formplugin"));
                args.setCancel(true);
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();

        if (INDICATOR_CATEGORY.equals(operateKey)) {
            // 指标分类选择器
            ListShowParameter showParameter = new ListShowParameter();
            // The pbs_indicatortype rows are shown through the bos_templatetreelistf7 form in
            // lookup mode, so the chosen row is returned to closedCallBack.
            showParameter.setBillFormId("pbs_indicatortype");
            showParameter.setFormId("bos_templatetreelistf7");

            showParameter.setLookUp(true);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setShowTitle(false);
            showParameter.setMultiSelect(false);

            StyleCss styleCss = new StyleCss();
            styleCss.setWidth("960px");
            styleCss.setHeight("580px");
            showParameter.getOpenStyle().setInlineStyleCss(styleCss);

            // 只显示已启用的指标分类
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("enable", "=", "1"));
            // The action id lets closedCallBack tell this picker's result apart from other
            // callbacks.
            showParameter.setCloseCallBack(new CloseCallBack(this, INDICATOR_CATEGORY));

            showParameter.getCustomParams().put("organizationScopePermFlag", Boolean.TRUE.toString());
            String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();
            // authorizedAppId, authorizedEntityNumber and authorizedPropKey are the same keys that
            // IndicatorTreeListPlugin.queryAuthorizedOrgResult reads to find the user's admin
            // orgs.
            showParameter.getCustomParams().put("authorizedAppId", checkRightAppId);
            showParameter.getCustomParams().put("authorizedEntityNumber", "pbs_indicatortype");
            showParameter.getCustomParams().put("authorizedPropKey", "adminorgbo");

            this.getView().showForm(showParameter);

        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        /* 回调监听 */
        String actionId = event.getActionId();
        if (INDICATOR_CATEGORY.equals(actionId)) {
            Object returnData = event.getReturnData();
            // Closing the picker without choosing leaves no usable return data, and nothing is
            // changed.
            if (returnData == null) {
                return;
            }
            if (!(returnData instanceof ListSelectedRowCollection)) {
                return;
            }
            // 指标类型的值
            ListSelectedRowCollection indicatorTypeSelectRows = (ListSelectedRowCollection) returnData;

            // The picker is single-select, so only the first row is used.
            ListSelectedRow listSelectedRow = indicatorTypeSelectRows.get(0);
            Long indicatorTypeId = (Long) listSelectedRow.getPrimaryKeyValue();

            // 从指标列表中获取到选择的指标数据
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            // The indicators to update are the rows selected in this list; if none are selected,
            // nothing is updated and no message is shown.
            Object[] pkValues = selectedRows.getPrimaryKeyValues();
            if (pkValues == null || pkValues.length == 0) {
                return;
            }
            // 指标ID集合
            List<Long> indicatorIds = Arrays.stream(pkValues)
                    .map(pk -> Long.parseLong(pk.toString()))
                    .collect(Collectors.toList());
            // 批量更新
            IndicatorDomainService indicatorDomainService = new IndicatorDomainService();
            // Primary keys go through toString and parseLong, so a Long 1001 or a string "1001"
            // both become 1001. All selected indicators get the same type in one call.
            indicatorDomainService.batchUpdateIndctrType(indicatorIds, indicatorTypeId);
            // 页面更新
            this.getView().showSuccessNotification(
                    ResManager.loadKDString("维护指标分类成功。", "IndicatorListPlugin_3", "opmc-pbs-formplugin"));
            // Reloads the list so the new categories are visible.
            this.getView().updateView();

        }

    }

}
