/*
 * Supplies the rows for the review-record report: query reads the PROC_RU_ID that the form
 * plugin's beforeQuery placed in the custom parameters and returns the service's dataset for that
 * process. Columns stay as configured.
 */
package kd.opmc.pbs.formplugin.web.workflow;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.opmc.pbs.business.application.service.workflow.FlowRuProcApplicationService;

/**
 * description: 流程审签记录视图
 *
 */
public final class FlowRuMonitorReportListDataPlugin extends AbstractReportListDataPlugin {

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        return super.getColumns(columns);
    }


    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable {
        // A null id here means the form was opened without PROC_RU_ID.
        Long procRuId = (Long)queryParam.getCustomParam().get("PROC_RU_ID");
        FlowRuProcApplicationService flowRuProcApplicationService = new FlowRuProcApplicationService();
        return flowRuProcApplicationService.queryFlowRuntimeReportDataSet(procRuId);
    }

}
