/*
 * Edit form that, before binding data, opens the node monitor report inside its
 * "nodemonitorreport" container. It forwards the NODE_RU_ID custom parameter it was opened with.
 * It then clears the model's changed flag, so opening the page does not count as an edit.
 */
package kd.opmc.pbs.formplugin.web.workflow;

import java.util.EventObject;

import kd.bos.form.ShowType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.report.ReportShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description 流程节点运行监控编辑类
 */
public final class FlowRuntimeNodeMonitorEdit extends HRDataBaseEdit {

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
    }

    @Override
    public void beforeBindData(final EventObject evt) {
        super.beforeBindData(evt);
        //展示节点监控报表
        showNodeDetailMonitorReport();
        //清除模型数据变化状态
        this.getModel().setDataChanged(false);
    }

    /** 在容器中展示节点监控报表 **/
    private void showNodeDetailMonitorReport() {
        ReportShowParameter showParameter = new ReportShowParameter();
        Object nodeId = this.getView().getFormShowParameter().getCustomParams().get("NODE_RU_ID");
        // The node id is passed on unchanged, so it is null when the caller supplied none.
        showParameter.setCustomParam("NODE_RU_ID", nodeId);
        showParameter.setFormId("pbs_crossnodemonitor");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("nodemonitorreport");
        this.getView().showForm(showParameter);
    }
}
