/*
 * Supplies the rows for the node monitor report. query takes the NODE_RU_ID that the form plugin's
 * beforeQuery put into the query parameters and passes it to FlowRuProcApplicationService, whose
 * DataSet becomes the grid data. Columns are those of the base class, unchanged.
 */
package kd.opmc.pbs.formplugin.web.workflow;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.opmc.pbs.business.application.service.workflow.FlowRuProcApplicationService;

/**
 * @Description 节点下的角色及任务监控报表  ListDataPlugin
 */
public final class FlowRuNodeMonitorReportListDataPlugin extends AbstractReportListDataPlugin {

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        return super.getColumns(columns);
    }

    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable {
        Long nodeRuId = (Long) queryParam.getCustomParam().get("NODE_RU_ID");
        FlowRuProcApplicationService flowRuProcApplicationService = new FlowRuProcApplicationService();
        return flowRuProcApplicationService.queryFlowRuntimeNodeReportDataSet(nodeRuId);
    }
}
