/*
 * Backs a list of running flow instances that fills extra display columns on each fetched page and
 * controls pausing. The wrapped data provider batch-loads the page's instances, workflow schemes,
 * activity names and evaluated-object details. It writes these into dynamically added row
 * properties, which packageData then shows. Rows whose instance or evaluated object can't be found
 * are dropped from the page. The pause button opens a modal dialog, and its returned pause type
 * and description are passed to the real "pause" operation, followed by a refresh. Any operation
 * is cancelled when the parent view is gone.
 */
package kd.opmc.pbs.formplugin.web.workflow;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.opmc.pbs.business.application.service.workflow.FlowRuProcApplicationService;
import kd.opmc.pbs.business.domain.workflow.entityservice.WorkFlowEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuProcStatusEnum;
import kd.opmc.pbs.business.external.epa.IEPAActevalobjService;
import kd.opmc.pbs.business.external.epa.impl.EPAActevalobjServiceImpl;
import kd.opmc.pbs.common.constants.WorkFlowRuConstants;

/**
 * @Description 流程运行监控-列表界面插件
 */
public final class FlowRuntimeMonitorList extends HRDataBaseList implements WorkFlowRuConstants {
    /**
     * Key of the toolbar item intercepted in beforeItemClick; the operation actually run after the
     * dialog closes is invoked by the same literal in closedCallBack.
     */
    private static final String PAUSE = "pause";

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);

        // 在列表插件中设置固定列
        List<String> fixedColumnList = Arrays.asList("fseq", "number");
        // Pins the sequence and number columns so they stay in place when the list scrolls
        // horizontally.
        fixedColumnList.forEach(column -> args.getListColumn(column).setFixed(true));
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // 初始化流程实例应用服务
        final FlowRuProcApplicationService flowRuProcApplicationService = new FlowRuProcApplicationService();
        // Wraps the default provider so every page it fetches is post-processed; all lookups are
        // batched once per page rather than once per row.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                // An empty page is returned as is, so no service is called with empty id lists.
                if (rows.isEmpty()) {
                    return rows;
                }
                // A row's id is the flow instance id, so it is used directly to load the
                // instances.
                List<Long> procIds = rows.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
                // 查询流程实例
                DynamicObject[] flowRuProcs = flowRuProcApplicationService.queryProcByProcIds(procIds);
                // Distinct definition ids feed the scheme lookup and the definition-to-scheme map.
                Set<Long> flowDefProcId =
                    Arrays.stream(flowRuProcs).map(proc -> proc.getLong("defproc.id")).collect(Collectors.toSet());
                // 根据流程定义id查询流程方案
                DynamicObject[] workflows = new WorkFlowEntityService().getWorkFlowsByDefProcId(flowDefProcId);
                // 流程定义id和流程方案的映射
                Map<Long, DynamicObject> workFlowAndProcIdMap = getWorkFlowAndProcIdMap(flowDefProcId, workflows);
                // 查询活动信息
                List<Long> actIds =
                    Arrays.stream(flowRuProcs).map(flow -> flow.getLong("activity")).distinct().collect(Collectors.toList());

                Map<Long, String> activityNameMap = flowRuProcApplicationService.queryActivityNameByIds(actIds);
                // The merge function keeps the later instance on a duplicate id, so toMap does not
                // throw IllegalStateException.
                Map<Long, DynamicObject> procMap = Arrays.stream(flowRuProcs).collect(Collectors.toMap(k -> k.getLong("id"), v -> v, (oldValue, newValue) -> newValue));
                IEPAActevalobjService iepaActevalobjService = new EPAActevalobjServiceImpl();
                // Keyed by evaluated-object id; each inner map is read below for its "name" and
                // "empnumber" entries.
                Map<Long, Map<String, String>> actevalObjPerffileInfo = iepaActevalobjService.queryActEvalObjPerffilePersonInfo(
                        Arrays.stream(flowRuProcs).map(proc -> proc.getLong("actevalobj")).distinct().collect(Collectors.toList()));

                // 流程实例id和是否矩阵流程的映射
                Map<Long, Boolean> flowRuMatrixMap = new HashMap<>(16);
                for (DynamicObject flowRuProc : flowRuProcs) {
                    flowRuMatrixMap.put(flowRuProc.getLong("id"), flowRuProc.getBoolean("ismatrixproc"));
                }
                // 流程实例id和活动名称的映射
                Map<Long, String> flowActNameMap = new HashMap<>(16);
                for (DynamicObject flowRuProc : flowRuProcs) {
                    flowActNameMap.put(flowRuProc.getLong("id"), activityNameMap.get(flowRuProc.getLong("activity")));
                }
                DynamicObjectCollection delDynCollection = new DynamicObjectCollection();

                for (DynamicObject row : rows) {
                    // A row is dropped when its instance wasn't returned or its evaluated object
                    // has no details. Such rows are gathered here and removed after the loop,
                    // because removing while iterating would throw
                    // ConcurrentModificationException.
                    if (procMap.get(row.getLong("id")) == null || actevalObjPerffileInfo.get(procMap.get(row.getLong("id")).getLong("actevalobj")) == null) {
                        delDynCollection.add(row);
                        continue;
                    }
                    setPropertyValue(row, "acteavobjname", actevalObjPerffileInfo.get(procMap.get(row.getLong("id")).getLong("actevalobj")).get("name"));
                    setPropertyValue(row, "acteavobjbillno", actevalObjPerffileInfo.get(procMap.get(row.getLong("id")).getLong("actevalobj")).get("empnumber"));
                    setPropertyValue(row, "activityname", flowActNameMap.get(row.getLong("id")));
                    // 设置流程方案名称
                    DynamicObject workFlow = workFlowAndProcIdMap.get(procMap.get(row.getLong("id")).getLong("defproc.id"));
                    // The process name joins the object name and the scheme name with no
                    // separator. For example, object "A" with scheme "B" gives "AB", and a missing
                    // scheme gives just "A".
                    setPropertyValue(row, "procname", actevalObjPerffileInfo.get(procMap.get(row.getLong("id")).getLong("actevalobj")).get("name") + (workFlow == null ? "" : workFlow.getString("name")));
                    // 考核对象
                    Boolean isMatrix = flowRuMatrixMap.get(row.getLong("id"));
                    // Non-matrix instances show "-" in the object column, and matrix instances
                    // show an empty string.
                    if (!isMatrix) {
                        setPropertyValue(row, "moobjname", "-");
                    } else {
                        setPropertyValue(row, "moobjname", "");
                    }
                }
                // After removal, a page can hold fewer rows than the requested limit.
                rows.removeAll(delDynCollection);
                return rows;
            }
        });
    }

    /**
     * Maps each flow definition id to the first scheme, in array order, whose entry rows reference
     * it; later schemes citing the same definition are ignored. The id set is used only to size
     * the map, and an empty scheme array yields an empty map.
     */
    private Map<Long, DynamicObject> getWorkFlowAndProcIdMap(Set<Long> flowDefProcId,
        DynamicObject[] workflows) {
        Map<Long, DynamicObject> retMap = new HashMap<>(flowDefProcId.size());
        if (ObjectUtils.isEmpty(workflows)) {
            return retMap;
        }
        Arrays.stream(workflows).forEach(workflow -> {
            DynamicObjectCollection entryEntities = workflow.getDynamicObjectCollection("entryentity");
            if (ObjectUtils.isEmpty(entryEntities)) {
                // This return exits only the lambda, skipping a scheme without entries while the
                // others are still processed.
                return;
            }
            entryEntities.stream().forEach(entry -> {
                if (!retMap.containsKey(entry.getLong("flowdefproc"))) {
                    retMap.put(entry.getLong("flowdefproc"), workflow);
                }
            });
        });
        return retMap;
    }

    /**
     * The columns filled by setPropertyValue have their display value copied from the row data. An
     * empty current-node name is shown as "-".
     */
    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        String key = ((AbstractColumnDesc) evt.getSource()).getKey();
        DynamicObject rowData = evt.getRowData();
        switch (key) {
            case "activityname":
                evt.setFormatValue(rowData.get("activityname"));
                break;
            case "moobjname":
                evt.setFormatValue(rowData.get("moobjname"));
                break;
            case "currentnode.name":
                if (evt.getFormatValue() == null) {
                    evt.setFormatValue("-");
                }
                break;
            case "acteavobjname":
                evt.setFormatValue(rowData.get("acteavobjname"));
                break;
            case "acteavobjbillno":
                evt.setFormatValue(rowData.get("acteavobjbillno"));
                break;
            case "procname":
                evt.setFormatValue(rowData.get("procname"));
                break;
            default:
                break;
        }
    }

    /**
     * Adds the property to the row's entity type when it is absent, then sets the value. Later
     * rows of that same type find it present and only get the value set.
     */
    private void setPropertyValue(DynamicObject row, String propertyName, Object value) {
        if (!row.getDataEntityType().getProperties().containsKey(propertyName)) {
            DynamicProperty property = new DynamicProperty();
            property.setName(propertyName);
            row.getDataEntityType().getProperties().add(property);
        }
        row.set(propertyName, value);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String opKey = evt.getOperationKey();
        if (PAUSE.equals(opKey)) {
            // 只支持“执行中”的流程操作“暂停”
            ListSelectedRowCollection rows = this.getSelectedRows();
            // The status check runs only when exactly one row is selected; with zero or several
            // rows the dialog opens unchecked.
            if (rows.size() == 1) {
                Long ruProcId = (Long)rows.get(0).getPrimaryKeyValue();
                FlowRuProcApplicationService flowRuProcApplicationService = new FlowRuProcApplicationService();
                String procStatus = flowRuProcApplicationService.queryProcStatus(ruProcId);
                if (!FlowRuProcStatusEnum.RUNNING.getCode().equals(procStatus)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("仅支持“执行中”的流程操作“暂停”。", "FlowRuntimeMonitorList_2", "opmc-pbs-formplugin"));
                    // Cancelling stops the default pause operation; pausing happens only through
                    // closedCallBack once the dialog returns data.
                    evt.setCancel(true);
                    return;
                }
            }
            // 弹出暂停界面
            showPause();
            // 取消后续控件
            evt.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();
        // Refreshes after a restart so the list shows the new status.
        if ("restart".equals(key)) {
            this.getView().invokeOperation("refresh");
        }
    }

    private void showPause() {
        final FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("pbs_pauseflow");
        showParameter.setStatus(OperationStatus.EDIT);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // This action id is what closedCallBack matches to recognise the dialog's return.
        showParameter.setCloseCallBack(new CloseCallBack(this, "pbs_pauseflow"));
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // Closing the dialog without return data does nothing. The map is expected to carry the
        // keys that PauseFlowEdit puts in it.
        if ("pbs_pauseflow".equals(closedCallBackEvent.getActionId()) && !HRObjectUtils.isEmpty(returnData)) {
            Map<String, String> returnDataMap = (Map<String, String>)returnData;
            // 回调函数中调用"暂停"操作
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("pausetype", returnDataMap.get("pausetype"));
            operateOption.setVariableValue("describe", returnDataMap.get("describe"));
            // 调用暂停操作
            this.getView().invokeOperation("pause", operateOption);
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // 不显示未激活状态的流程
        setFilterEvent.addCustomQFilter(new QFilter("procstatus", "!=", FlowRuProcStatusEnum.NOTACTIVE.getCode()));

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object flowType = formShowParameter.getCustomParam("flowType");
        // The extra filters apply only when the list was opened with flowType "targetformulate";
        // they then restrict workflowtype and match the activity id passed in the custom params.
        if ("targetformulate".equals(flowType)) {
            setFilterEvent.addCustomQFilter(new QFilter("workflowtype", "=", "1"));
            Long activity = (Long)formShowParameter.getCustomParam("activityid");
            setFilterEvent.addCustomQFilter(new QFilter("activity", "=", activity));
        }
    }

    @Override
    public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
        if ("procstatus".equals(args.getListFieldKey())) {
            // Drops the first entry of the combo items offered for the process status column
            // before the base class handles the event.
            args.getComboItems().remove(0);
        }
        super.listColumnCompareTypesSet(args);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Every operation is cancelled when the parent page cache is empty; getParentViewPageCache
        // has already asked the user to close the page.
        if (ObjectUtils.isEmpty(this.getParentViewPageCache())) {
            args.setCancel(true);
            return;
        }
    }

    protected IPageCache getParentViewPageCache() {
        IFormView parentView = getView().getParentView();
        if (parentView == null) {
            // 数据发生了变化，请重新打开页面。
            getView().showConfirm(
                ResManager.loadKDString("“考核活动>执行过程管理”中的数据发生了变化，请重新打开页面。", "FlowRuntimeMonitorList_1",
                    "opmc-pbs-formplugin"),
                MessageBoxOptions.OKCancel,
                ConfirmTypes.Default, new ConfirmCallBackListener("closeView", this));
            return null;
        }

        return parentView.getPageCache();
    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // 消息框回调标识
        final String callBackId = messageBoxClosedEvent.getCallBackId();

        if (HRStringUtils.equals(callBackId, "closeView")) {
            final MessageBoxResult result = messageBoxClosedEvent.getResult();
            // Only a Yes result closes the view; any other result leaves it open.
            if (MessageBoxResult.Yes == result) {
                getView().close();
            }
            return;
        }
    }

}
