/*
 * Shows the runtime review records of one workflow process, which is picked by the PROC_RU_ID
 * custom parameter passed in when the form is opened. beforeQuery copies that id into the report
 * query, and processRowData then fills in the handler and co-handler text and sorts the rows by
 * node index. The cell-style, merge and packageData hooks control colouring and which adjacent
 * cells are merged. The change-handler flow runs in order: beforeClick checks the selection and
 * the process status, afterDoOperation opens the processor picker, and propertyChanged pauses
 * the process and applies the chosen user. The operation hyperlink opens the detail view of a
 * cross node.
 */
package kd.opmc.pbs.formplugin.web.workflow;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.report.ReportList;
import kd.bos.report.events.CellStyleRule;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.application.service.workflow.FlowRuProcApplicationService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuNodeEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuProcEntityService;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuNodeStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuProcStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuRoleStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuTaskStatusEnum;

/**
 * description: 审签记录视图
 *
 */
public final class FlowRuMonitorReportFormPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {
    private static final Log LOG = LogFactory.getLog(FlowRuMonitorReportFormPlugin.class);

    /**
     * Page-cache key for a JSON snapshot of node id, node status, role id and role status, written
     * whenever an updatestatustime cell is packaged and read by addNoMergeKey for the columns
     * packaged after it.
     */
    private static final String CELL_ROW_PRE_VALUE = "CELL_ROW_PRE_VALUE";
    private static final String CHANGE_HANDLER = "changehandler";
    private static final String PROCESSOR = "processor";
    private static final String REPORT_LIST_AP = "reportlistap";
    private static final String NODE_NAME = "nodename";
    private static final String OPERATION = "operation";
    private static final String ISCROSSNODE = "iscrossnode";

    @Override
    public void initialize() {
        super.initialize();

        // Registers this plugin on the report grid so that hyperLinkClick receives clicks on the
        // operation column.
        ReportList reportList = this.getView().getControl(REPORT_LIST_AP);
        reportList.addHyperClickListener(this);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, beforeClick would not run for the change-handler button, and
        // its checks would be skipped.
        this.addClickListeners(CHANGE_HANDLER);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs the refresh operation during binding so the report queries its data as soon as the
        // form opens.
        this.getView().invokeOperation("refresh");
    }

    @Override
    public void setCellStyleRules(List<CellStyleRule> cellStyleRules) {
        super.setCellStyleRules(cellStyleRules);
        // Adds one foreground-colour rule per status code per column, each matching when the cell
        // equals that code; cotaskstatus reuses the task status colours.
        for (FlowRuNodeStatusEnum value : FlowRuNodeStatusEnum.values()) {
            cellStyleRules.add(getCellStyleForeColor("nodestatus",value.getColour(),"nodestatus = '" + value.getCode() + "'"));
        }
        for (FlowRuRoleStatusEnum value : FlowRuRoleStatusEnum.values()) {
            cellStyleRules.add(getCellStyleForeColor("rolestatus",value.getColour(),"rolestatus = '" + value.getCode() + "'"));
        }
        for (FlowRuTaskStatusEnum value : FlowRuTaskStatusEnum.values()) {
            cellStyleRules.add(getCellStyleForeColor("taskstatus",value.getColour(),"taskstatus = '" + value.getCode() + "'"));
        }
        for (FlowRuTaskStatusEnum value : FlowRuTaskStatusEnum.values()) {
            cellStyleRules.add(getCellStyleForeColor("cotaskstatus",value.getColour(),"cotaskstatus = '" + value.getCode() + "'"));
        }
    }

    /**
     * Builds one rule that colours the text of column fieldKey when the condition string matches
     * the row.
     */
    private CellStyleRule getCellStyleForeColor(String fieldKey,String foreColor,String condition){
        CellStyleRule cellStyleRule = new CellStyleRule();
        cellStyleRule.setFieldKey(fieldKey);
        cellStyleRule.setForeColor(foreColor);
        cellStyleRule.setCondition(condition);
        return cellStyleRule;
    }

    @Override
    public void setMergeColums(List<String> columns) {
        // Marks these columns as mergeable across equal adjacent rows; packageData then opts
        // individual cells out.
        super.setMergeColums(columns);
        columns.add(NODE_NAME);
        columns.add("nodestatus");
        columns.add("roletype");
        columns.add("rolestatus");
        columns.add("taskhandler");
        columns.add("taskstatus");
        columns.add("updatestatustime");
    }

    @Override
    public void packageData(PackageDataEvent packageDataEvent) {
        super.packageData(packageDataEvent);
        DynamicObject rowData = packageDataEvent.getRowData();
        ReportColumn reportColumn = (ReportColumn)packageDataEvent.getSource();
        String fieldKey = reportColumn.getFieldKey();
        // Every row stores its node and role ids and statuses here for the later comparisons, and
        // this column itself is never merged.
        if ("updatestatustime".equals(fieldKey)) {
            Map<String, Object> preRowValue = new HashMap<>(16);
            preRowValue.put("runodebasedata.id",rowData.getLong("runodebasedata.id"));
            preRowValue.put("nodestatus",rowData.getString("nodestatus"));
            preRowValue.put("rurolebasedata.id",rowData.getLong("rurolebasedata.id"));
            preRowValue.put("rolestatus",rowData.getString("rolestatus"));
            getPageCache().put(CELL_ROW_PRE_VALUE, JSONObject.toJSONString(preRowValue));
            packageDataEvent.getNoMergeKey().add(reportColumn.getFieldKey());
        } else if ("nodestatus".equals(fieldKey) || "roletype".equals(fieldKey) || "rolestatus".equals(fieldKey)){
            addNoMergeKey(packageDataEvent);
        } else if ("taskhandler".equals(fieldKey) || "taskstatus".equals(fieldKey) ) {
            // Handler and task status always stay unmerged, so each task row shows its own values.
            packageDataEvent.getNoMergeKey().add(reportColumn.getFieldKey());
        }
    }

    /**
     * Keeps a cell unmerged when merging would join rows that belong to different nodes or roles;
     * nothing is added while the cache is empty. For nodestatus it applies only when the status
     * equals the cached one but the node id differs, e.g. two adjacent nodes 10 and 11 with the
     * same status stay apart. For roletype and rolestatus it applies whenever the role id differs.
     */
    private void addNoMergeKey(PackageDataEvent packageDataEvent) {
        DynamicObject rowData = packageDataEvent.getRowData();
        ReportColumn reportColumn = (ReportColumn)packageDataEvent.getSource();
        String cellPreValueStr = getPageCache().get(CELL_ROW_PRE_VALUE);
        if (HRStringUtils.isNotEmpty(cellPreValueStr)) {
            Map<String, Object> cellPreValueMap = JSONObject.parseObject(cellPreValueStr, Map.class);
            if ("nodestatus".equals(reportColumn.getFieldKey()) && cellPreValueMap.get("nodestatus").equals(rowData.getString("nodestatus"))
                    && !cellPreValueMap.get("runodebasedata.id").equals(rowData.getLong("runodebasedata.id"))) {
                packageDataEvent.getNoMergeKey().add(reportColumn.getFieldKey());
            } else if ("roletype".equals(reportColumn.getFieldKey())
                    && !cellPreValueMap.get("rurolebasedata.id").equals(rowData.getLong("rurolebasedata.id"))) {
                packageDataEvent.getNoMergeKey().add(reportColumn.getFieldKey());
            } else if ("rolestatus".equals(reportColumn.getFieldKey())
                    && !cellPreValueMap.get("rurolebasedata.id").equals(rowData.getLong("rurolebasedata.id"))) {
                packageDataEvent.getNoMergeKey().add(reportColumn.getFieldKey());
            }
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // The value is cast straight from the show parameters, so a missing PROC_RU_ID reaches the
        // data plugin as null.
        Long procRuId = (Long)getView().getFormShowParameter().getCustomParams().get("PROC_RU_ID");
        Map<String, Object> customParam = queryParam.getCustomParam();
        customParam.put("PROC_RU_ID", procRuId);
    }

    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        super.processRowData(gridPK, rowData, queryParam);

        Long procRuId = (Long)getView().getFormShowParameter().getCustomParams().get("PROC_RU_ID");
        // Loads the process only to read workflowtype, which decides the role formatting below.
        DynamicObject ruProc = new FlowRuProcEntityService().queryRuProcByPk(procRuId);
        String workflowType = ruProc.getString("workflowtype");
        //节点名称格式化

        if (CollectionUtils.isNotEmpty(rowData)) {
            int index = 0;
            Map<Long,List<DynamicObject>> coopTaskMap = new HashMap<>(16);
            List<Long> mainTaskIdList = new ArrayList<>(10);
            // Collects the main task ids so that all co-tasks are fetched in one batch call
            // instead of one call per row.
            for (DynamicObject row:rowData) {
                DynamicObject task = row.getDynamicObject("rutaskbasedata");
                if (null != task) {
                    mainTaskIdList.add(task.getLong("id"));
                }
            }
            DynamicObject[] coopTaskDyns = new FlowRuTaskEntityService().loadCoopTasksByMainTaskIds(mainTaskIdList);
            if (null != coopTaskDyns && coopTaskDyns.length > 0) {
                // Groups co-tasks under their host task id, e.g. co-tasks 7 and 8 hosted by task 3
                // give 3 -> [7, 8].
                for (DynamicObject coopTask:coopTaskDyns) {
                    List<DynamicObject> coopTaskList = coopTaskMap.get(coopTask.getLong("hosttask.id"));
                    if (CollectionUtils.isEmpty(coopTaskList)) {
                        coopTaskList = new ArrayList<>(10);
                    }
                    coopTaskList.add(coopTask);
                    coopTaskMap.put(coopTask.getLong("hosttask.id"),coopTaskList);
                }
            }

            for (DynamicObject row:rowData) {
                DynamicObject task = row.getDynamicObject("rutaskbasedata");
                DynamicObject nodeRu = row.getDynamicObject("runodebasedata");

                // Reloads the node by id to read iscrossnode, which costs one lookup per row.
                nodeRu = new FlowRuNodeEntityService().queryRuNodeByPk(nodeRu.getLong("id"));

                DynamicObject roleRu = row.getDynamicObject("rurolebasedata");

                if (!HRObjectUtils.isEmpty(roleRu)) {
                    String roleName = roleRu.getString("name");
                    if (!HRStringUtils.isEmpty(roleName)) {
                        // For workflow types "1" and "2", roletype becomes the role name; any
                        // other type leaves the row's role text unchanged.
                        if (workflowType.equals("2")){
                            row.set(NODE_NAME,row.get(NODE_NAME));
                            row.set("roletype",roleName);
                        }else if(workflowType.equals("1")){
                            row.set(NODE_NAME,row.get(NODE_NAME));
                            row.set("roletype",roleName);
                        }
                    }
                }

                // Rows without a task, or whose task is itself a co-task, show "-" and skip the
                // handler, cross-node and co-handler steps.
                if (HRObjectUtils.isEmpty(task) || task.getBoolean("iscotask")) {
                    row.set("taskhandler","-");
                    row.set("taskstatus","-");
                    continue;
                }
                DynamicObject handler = task.getDynamicObject("handler");
                if (null != handler) {
                    String number = handler.getString("number");
                    // The handler name is followed by the number in parentheses when one exists,
                    // e.g. name A and number 001 give "A   (001)".
                    row.set("taskhandler",handler.get("name") + " " + (HRStringUtils.isEmpty(number)?"" : "  (" + number + ")"));
                } else {
                    row.set("taskhandler","");
                }
                // Cross nodes get the link text in the operation column; hyperLinkClick handles a
                // click on it.
                if (nodeRu.getBoolean(ISCROSSNODE)) {
                    row.set(OPERATION,ResManager.loadKDString("查看交叉节点", "FlowRuMonitorReportPlugin_0", "opmc-pbs-formplugin"));
                }
                List<DynamicObject> coopTaskList = coopTaskMap.get(task.getLong("id"));
                // Lists co-handlers whose status is not EXPIRED. Each entry is prefixed with a
                // comma that replaceFirst later strips from the front, e.g. "A   (001-status
                // text),B   (002-status text)".
                if (!CollectionUtils.isEmpty(coopTaskList)) {
                    StringBuilder coopHandlerSb = new StringBuilder();
                    for (DynamicObject coopTask:coopTaskList) {
                        DynamicObject coopHandler = coopTask.getDynamicObject("handler");
                        if (null != coopHandler && !coopTask.getString("taskstatus").equals(FlowRuTaskStatusEnum.EXPIRED.getCode())) {
                            String number = coopHandler.getString("number");
                            coopHandlerSb.append(",");
                            coopHandlerSb.append(coopHandler.get("name")).append(" ");
                            coopHandlerSb.append(HRStringUtils.isEmpty(number)?"  (" :"  (" + number + "-");
                            coopHandlerSb.append(FlowRuTaskStatusEnum.getFlowRuTaskStatusByCode(coopTask.getString("taskstatus")).getText()).append(")");
                        }
                    }
                    row.set("taskcohandler",coopHandlerSb.toString().replaceFirst(",",""));
                } else {
                    row.set("taskcohandler","");
                }
            }
            // Sorts ascending by node index; Collections.sort is stable, so rows of the same node
            // keep their query order.
            Collections.sort(rowData, new SortByIndex());
        }
    }

    /**
     * Compares rows by runodebasedata.index only.
     */
    private static class SortByIndex implements Comparator<DynamicObject>{

        @Override
        public int compare(DynamicObject o1, DynamicObject o2) {
            Integer a = o1.getInt("runodebasedata.index");
            Integer b = o2.getInt("runodebasedata.index");
            return a.compareTo(b);
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();

        FlowRuProcApplicationService flowRuProcApplicationService = new FlowRuProcApplicationService();
        // The checks run in order: exactly one row selected, the process not in PENDING status,
        // then the task allowed to change. Cancelling stops the operation from running.
        if (CHANGE_HANDLER.equals(key)) {
            ReportList reportList = this.getControl(REPORT_LIST_AP);
            int[] rows = reportList.getEntryState().getSelectedRows();
            if(rows.length == 0){
                this.getView().showErrorNotification(ResManager.loadKDString("请选择要变更的处理人。", "FlowRuMonitorReportPlugin_1", "opmc-pbs-formplugin"));
                evt.setCancel(true);
                return;
            }
            if(rows.length > 1){
                this.getView().showErrorNotification(ResManager.loadKDString("不支持批量调整处理人。", "FlowRuMonitorReportPlugin_2", "opmc-pbs-formplugin"));
                evt.setCancel(true);
                return;
            }
            Long ruProcId = (Long)getView().getFormShowParameter().getCustomParams().get("PROC_RU_ID");
            String procStatus = flowRuProcApplicationService.queryProcStatus(ruProcId);
            if (FlowRuProcStatusEnum.PENDING.getCode().equals(procStatus)) {
                this.getView().showTipNotification(ResManager.loadKDString("请先处理流程挂起异常，再调整处理人。", "FlowRuMonitorReportPlugin_3", "opmc-pbs-formplugin"));
                evt.setCancel(true);
                return;
            }

            DynamicObject rowData = reportList.getReportModel().getRowData(rows[0]);
            DynamicObject task = rowData.getDynamicObject("rutaskbasedata");
            // Rows without a task, or whose task the service refuses, are blocked; the message
            // limits the action to pending and processing tasks.
            if (task == null || !flowRuProcApplicationService.isAllowedChangeHandler((Long)task.getPkValue())){
                this.getView().showTipNotification(ResManager.loadKDString("仅支持“待处理”和“处理中”的数据操作“调整处理人”。", "FlowRuMonitorReportPlugin_4", "opmc-pbs-formplugin"));
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate source = (AbstractOperate)args.getSource();
        String operateKey = source.getOperateKey();
        // Clicks the processor field to open its picker; the user chosen there arrives in
        // propertyChanged, which pauses the process, so a picker closed without a choice leaves it
        // running.
        if (CHANGE_HANDLER.equals(operateKey)) {
            BasedataEdit processor = getView().getControl(PROCESSOR);
            processor.click();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String fieldKey = args.getProperty().getName();
        // Only the first change is read, and clearing the field is ignored.
        Object newValue = args.getChangeSet()[0].getNewValue();
        if (newValue == null) {
            return;
        }
        if (PROCESSOR.equals(fieldKey)) {
            DynamicObject bosUser = (DynamicObject)newValue;
            ReportList reportList = this.getControl(REPORT_LIST_AP);
            int[] rows = reportList.getEntryState().getSelectedRows();
            // Takes the first selected row, which relies on beforeClick having allowed exactly
            // one.
            DynamicObject rowData = reportList.getReportModel().getRowData(rows[0]);
            DynamicObject task = rowData.getDynamicObject("rutaskbasedata");
            FlowRuProcApplicationService flowRuProcApplicationService = new FlowRuProcApplicationService();
            // Pauses the process, reassigns the task (which resumes it), refreshes the parent view
            // and pushes that action to the parent so the change shows there.
            Long ruProcId = (Long)getView().getFormShowParameter().getCustomParams().get("PROC_RU_ID");
            flowRuProcApplicationService.pauseProcessForChangeHandler(ruProcId);
            flowRuProcApplicationService.changeHandler((Long)task.getPkValue(),(Long)bosUser.getPkValue());
            IFormView parentView = getView().getParentView();
            parentView.invokeOperation("refresh");
            getView().sendFormAction(parentView);
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        //查看交叉节点详情
        if (HRStringUtils.equals(hyperLinkClickEvent.getFieldName(), OPERATION)) {
            ReportList reportList = this.getView().getControl(REPORT_LIST_AP);
            DynamicObject row = reportList.getReportModel().getRowData(hyperLinkClickEvent.getRowIndex());
            DynamicObject node = row.getDynamicObject("runodebasedata");
            node = new FlowRuNodeEntityService().queryRuNodeByPk(node.getLong("id"));
            if (node.getBoolean(ISCROSSNODE)){
                this.showFlowRuCrossNodeDetailReport(node.getLong("id"));
            }
        }
    }

    /**
     * Opens pbs_flowrunodemonitor in a new main tab, passing the node id as NODE_RU_ID.
     */
    private void showFlowRuCrossNodeDetailReport(Long nodeId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCustomParam("NODE_RU_ID", nodeId);
        showParameter.setFormId("pbs_flowrunodemonitor");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(showParameter);
    }
}
