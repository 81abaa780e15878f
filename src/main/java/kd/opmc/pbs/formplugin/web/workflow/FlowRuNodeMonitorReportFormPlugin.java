/*
 * Form-side plugin for a report of the roles and tasks under one runtime workflow node. Before
 * each query it copies the NODE_RU_ID custom parameter from the form's show parameter into the
 * query's custom parameters, where the list data plugin reads it. After the rows arrive it fills
 * display columns from the referenced role and task objects. It also registers merged columns and
 * per-status font colours, and invokes a refresh before binding so the grid loads when the form
 * opens.
 */
package kd.opmc.pbs.formplugin.web.workflow;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.events.CellStyleRule;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.workflow.entityservice.FlowRuTaskIndEntryService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuRoleStatusEnum;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuTaskStatusEnum;
import kd.opmc.pbs.business.external.epa.impl.EPAActevalobjServiceImpl;

/**
 * @Description 节点下的角色及任务监控报表
 */
public final class FlowRuNodeMonitorReportFormPlugin extends AbstractReportFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Invoking refresh here starts the query chain (beforeQuery, then the data plugin, then
        // processRowData) without the user pressing refresh.
        this.getView().invokeOperation("refresh");
    }

    @Override
    public void setMergeColums(List<String> columns) {
        super.setMergeColums(columns);
        // These keys are added after whatever the base class put into the list, and are the
        // columns the grid treats as mergeable.
        columns.add("roletype");
        columns.add("roleweight");
        columns.add("rolestatus");
        columns.add("turnoversort");
        columns.add("taskhandler");
        columns.add("taskstatus");
        columns.add("updatestatustime");
    }

    @Override
    public void setCellStyleRules(List<CellStyleRule> cellStyleRules) {
        super.setCellStyleRules(cellStyleRules);
        // One rule per enum constant: cells whose value equals the constant's code get the
        // constant's colour, so a code X yields the condition rolestatus = 'X'.
        for (FlowRuRoleStatusEnum value : FlowRuRoleStatusEnum.values()) {
            cellStyleRules.add(getCellStyleForeColor("rolestatus", value.getColour(), "rolestatus = '" + value.getCode()
                    + "'"));
        }
        for (FlowRuTaskStatusEnum value : FlowRuTaskStatusEnum.values()) {
            cellStyleRules.add(getCellStyleForeColor("taskstatus", value.getColour(), "taskstatus = '" + value.getCode()
                    + "'"));
        }
    }

    /**
     * 角色及任务操作状态标记颜色
     */
    private CellStyleRule getCellStyleForeColor(String fieldKey, String foreColor, String condition) {
        CellStyleRule cellStyleRule = new CellStyleRule();
        cellStyleRule.setFieldKey(fieldKey);
        cellStyleRule.setForeColor(foreColor);
        cellStyleRule.setCondition(condition);
        return cellStyleRule;
    }

    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        super.processRowData(gridPK, rowData, queryParam);

        if (CollectionUtils.isNotEmpty(rowData)) {
            for (DynamicObject row : rowData) {
                // Rows without a role reference keep their role display columns unset.
                DynamicObject roleRu = row.getDynamicObject("rurolebasedata");
                if (!HRObjectUtils.isEmpty(roleRu)) {
                    String roleName = roleRu.getString("name");
                    if (!HRStringUtils.isEmpty(roleName)) {
                        // A name R with roleweight 30 gives "R  (30%)". A blank name leaves
                        // deproletype unset, while the status and turnover order below are still
                        // filled.
                        row.set("deproletype", roleName + "  (" + roleRu.getInt("roleweight") + "%)");
                    }
                    // The stored status code is turned into the enum constant's display text.
                    row.set("deprolestatus", FlowRuRoleStatusEnum.getFlowRuRoleStatusByCode(
                            roleRu.getString("rolestatus")).getText());
                    row.set("depturnoversort", roleRu.getInt("turnoversort"));
                }

                DynamicObject task = row.getDynamicObject("rutaskbasedata");
                if (!HRObjectUtils.isEmpty(task)) {
                    DynamicObject handler = task.getDynamicObject("handler");
                    FlowRuTaskIndEntryService flowRuTaskIndEntryService = new FlowRuTaskIndEntryService();
                    // Indicator entries are queried for this task's id alone, so there is one
                    // query per row that has a task.
                    DynamicObject[] taskInds = flowRuTaskIndEntryService.queryRuTaskIndEntrysByTaskIds(Collections
                            .singletonList(task.getLong("id")));
                    if (null != handler) {
                        String number = handler.getString("number");
                        // A name N with number 7 gives "N   (7)" (the separator space plus two
                        // more). An empty number leaves "N " with a trailing space. A null handler
                        // leaves the column unset.
                        row.set("deptaskhandler",  handler.get("name") + " "
                                + (HRStringUtils.isEmpty(number) ? "" : "  (" + number + ")"));
                    }

                    row.set("deptaskstatus", FlowRuTaskStatusEnum.getFlowRuTaskStatusByCode(
                            task.getString("taskstatus")).getText());

                    // Indicator names are numbered from 1 in the map's iteration order and joined
                    // by newlines, so two entries give "1、A" and "2、B" on separate lines. A task
                    // with no indicator entries shows "-".
                    if (taskInds.length != 0) {
                        StringBuilder indicatorInfo = new StringBuilder();
                        List<DynamicObject> taskIndList = Arrays.stream(taskInds).collect(Collectors.toList());
                        List<Long> indicators = taskIndList.stream().map(e -> e.getLong("indicator")).
                                collect(Collectors.toList());
                        Map<Long, DynamicObject> indicatorMap = new EPAActevalobjServiceImpl()
                                .queryObjIndicatorAreaEntry(indicators, indicators);
                        int index = 0;
                        for (Map.Entry<Long, DynamicObject> entry : indicatorMap.entrySet()) {
                            if (index > 0) {
                                indicatorInfo.append("\n");
                            }
                            index++;
                            indicatorInfo.append(index).append("、").append(entry.getValue().getString("indctrname"));
                        }
                        row.set("indicatorinfo", indicatorInfo.toString());
                    } else {
                        row.set("indicatorinfo", "-");
                    }

                } else {
                    // Rows without a task show "-" as handler, and their task status and indicator
                    // columns are left unset.
                    row.set("deptaskhandler", "-");
                }
            }
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // The id must arrive as a Long custom parameter of the opening form, or the cast fails. It
        // is forwarded so the data plugin can query by node.
        Long nodeRuId = (Long) this.getView().getFormShowParameter().getCustomParams().get("NODE_RU_ID");
        Map<String, Object> customParam = queryParam.getCustomParam();
        customParam.put("NODE_RU_ID", nodeRuId);
    }

}
