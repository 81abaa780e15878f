/*
 * Edit form showing the runtime state of one workflow process instance for an evaluated person.
 * preOpenForm picks the record to load from an "id" custom parameter. beforeBindData then fills
 * the header labels, builds the node-status entry rows and embeds the process monitor report,
 * after which the model is marked unchanged. beforeClosed also turns off the change check, so
 * closing never prompts. afterBindData adds the person's name, employee number and the composed
 * form title. Person and organisation data come from EPAActevalobjServiceImpl, and node and
 * activity data from FlowRuProcApplicationService.
 */
package kd.opmc.pbs.formplugin.web.workflow;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.report.ReportShowParameter;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.opmc.pbs.business.application.service.workflow.FlowRuProcApplicationService;
import kd.opmc.pbs.business.domain.workflow.constants.FlowRuntimeConstants;
import kd.opmc.pbs.business.domain.workflow.entityservice.WorkFlowEntityService;
import kd.opmc.pbs.business.domain.workflow.enums.FlowRuProcStatusEnum;
import kd.opmc.pbs.business.external.epa.IEPAActevalobjService;
import kd.opmc.pbs.business.external.epa.impl.EPAActevalobjServiceImpl;

public final class FlowRuntimeMonitorEdit extends HRDataBaseEdit {
    private static final String HEAD_SCULPTURE = "headsculpture";
    private static final String OBJ_NAME = "objname";
    private static final String OBJ_NUMBER = "objnumber";
    private static final String COMPANY = "companylabel";
    private static final String CENTER = "adminorglabel";
    private static final String POSITION = "positionlabel";
    private static final String MOFLOWTYPE = "moflowtype";
    private static final String STR_IS_MATRIX = "20";
    private static final String CUR_NODE_NAME = "curnodename";
    /**
     * Prefix of the border values built in setProcStatusColour, with the status colour appended to
     * it.
     */
    private static final String PX_SOLID = "1px_solid_";


    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        Object id = args.getFormShowParameter().getCustomParams().get("id");
        if (!HRObjectUtils.isEmpty(id)) {
            // 以传入的id作为单据主键打开
            ((BillShowParameter) args.getSource()).setPkId(id);
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        initDetailHead();
        initNodeCarEntryEntity();
        showFlowRuMonitorReport();
        // This runs last because the three steps above write into the model. Resetting the flag
        // afterwards keeps those writes from counting as user edits.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Closing skips the unsaved-changes check, since the values on this form are set by code
        // during binding.
        e.setCheckDataChange(Boolean.FALSE);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject proc = this.getView().getModel().getDataEntity();
        IEPAActevalobjService iepaActevalobjService = new EPAActevalobjServiceImpl();
        // Person info is looked up by the process's actevalobj id and read back under that same id
        // for name and empnumber.
        Map<Long, Map<String, String>> actevalObjPerffileInfo = iepaActevalobjService.queryActEvalObjPerffilePersonInfo(Collections.singletonList(proc.getLong("actevalobj")));
        DynamicObject[] workflows = new WorkFlowEntityService().getWorkFlowsByDefProcId(
                new HashSet<>(Collections.singleton(proc.getLong("defproc.id"))));
        // The title is the person's name followed directly, with no separator, by the name of the
        // first workflow found for the process definition, or by the definition's own name when
        // none is found. For example, A and Flow give "AFlow".
        getModel().setValue("name", actevalObjPerffileInfo.get(proc.getLong("actevalobj")).get("name")
                + (workflows.length != 0 ? workflows[0].getString("name") : proc.getString("defproc.name")));
        // Passing the label key as the icon argument makes setLabelText hide the label itself when
        // the value is empty.
        setLabelText(OBJ_NAME, actevalObjPerffileInfo.get(proc.getLong("actevalobj")).get("name"), OBJ_NAME);
        setLabelText(OBJ_NUMBER, actevalObjPerffileInfo.get(proc.getLong("actevalobj")).get("empnumber"), OBJ_NUMBER);
    }

    private void showFlowRuMonitorReport() {
        ReportShowParameter showParameter = new ReportShowParameter();
        Object pkValue = getModel().getDataEntity().getPkValue();
        // The report form receives this process's primary key as PROC_RU_ID and is rendered inside
        // this form's monitorreport container, not in a new window.
        showParameter.setCustomParam("PROC_RU_ID", pkValue);
        showParameter.setFormId("pbs_flowrumonitorreport");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("monitorreport");
        getView().showForm(showParameter);
    }

    /**
     * 初始化详情头部
     */
    private void initDetailHead() {
        DynamicObject dynamicObject = getView().getModel().getDataEntity();
        Image image = getControl(HEAD_SCULPTURE);
        String headSculpture = dynamicObject.getString("employee.headsculpture");
        // An empty avatar path leaves the image control at its default.
        if (!HRStringUtils.isEmpty(headSculpture)) {
            image.setUrl(HRImageUrlUtil.getImageFullUrl(headSculpture));
        }
        //公司、行政组织、岗位
        long actEvalObjId = dynamicObject.getLong("actevalobj");
        IEPAActevalobjService iepaActevalobjService = new EPAActevalobjServiceImpl();
        Map<Long, Map<String, Object>> actEvalObjPerfFileInfoMap = iepaActevalobjService.
                getActevaobjPerfFileInfo(Collections.singletonList(actEvalObjId));
        // The three organisation labels are set only when the service returns info for this id;
        // otherwise they keep their designed text.
        if (actEvalObjPerfFileInfoMap != null && actEvalObjPerfFileInfoMap.get(actEvalObjId) != null) {
            Map<String, Object> actEvalObjPerfFileInfo = actEvalObjPerfFileInfoMap.get(actEvalObjId);
            // Each call lists an icon key and the label key, so an empty name hides both.
            setLabelText(COMPANY, (String) actEvalObjPerfFileInfo.get("companyName"), "companyicon", COMPANY);
            setLabelText(CENTER, (String) actEvalObjPerfFileInfo.get("adminOrgName"), "adminorgicon", CENTER);
            setLabelText(POSITION, (String) actEvalObjPerfFileInfo.get("positionName"), "positionicon", POSITION);
        }
        //工作流类型为1时显示指标制定
        if (HRStringUtils.equals("1", dynamicObject.getString("workflowtype"))) {
            String text = ResManager.loadKDString("指标制定", "FlowRuntimeMonitorEdit_0", "opmc-pbs-formplugin");
            setLabelText(MOFLOWTYPE, text, MOFLOWTYPE);
        }
        //过程对象类型：20为指标
        setLabelText("moobjtype", "20".equals(dynamicObject.getString("refobjtype"))
                ? FlowRuntimeConstants.getMetricEnumValue() : FlowRuntimeConstants.getNotMetricEnumValue(), "refobjtype", "moobjtype");
        //任务对象情况 过程对象类型  指标才替换
        boolean isMatrixProc = dynamicObject.getBoolean("ismatrixproc");
        if (isMatrixProc) {
            // Non-matrix processes get an empty text, which hides the moobjname label through
            // setLabelText.
            setLabelText("moobjname", FlowRuntimeConstants.getMetricEnumValue(), "moobjname");
        } else {
            setLabelText("moobjname", "", "moobjname");
        }

        Long activityId = getModel().getDataEntity().getLong("activity");
        FlowRuProcApplicationService flowRuProcApplicationService = new FlowRuProcApplicationService();
        Map<Long, String> activityNameMap = flowRuProcApplicationService.queryActivityNameByIds(Collections.singletonList(activityId));
        // A missing or blank activity name is shown as "-".
        String activityName = activityNameMap.get(activityId);
        setLabelText("activityname", HRStringUtils.isBlank(activityName) ? "-" : activityName, "activityname");

        DynamicObject curNode = dynamicObject.getDynamicObject("currentnode");
        if (!HRObjectUtils.isEmpty(curNode)) {
            setLabelText(CUR_NODE_NAME, dynamicObject.getDynamicObject("currentnode").getString("name"), CUR_NODE_NAME);
        } else {
            setLabelText(CUR_NODE_NAME, "-", CUR_NODE_NAME);
        }
        String procStatus = dynamicObject.getString("procstatus");
        // 流程运行状态颜色
        FlowRuProcStatusEnum flowRuProcStatusByCode = FlowRuProcStatusEnum.getFlowRuProcStatusByCode(procStatus);
        if (!HRObjectUtils.isEmpty(flowRuProcStatusByCode)) {
            setProcStatusColour(flowRuProcStatusByCode.getColour(), flowRuProcStatusByCode.getBackColour());
        }
    }

    /**
     * 设置流程运行状态的字体、背景及边框颜色
     */
    private void setProcStatusColour(String colour, String backColour) {
        Map<String, Object> fieldMap = new HashMap<>(16);
        Map<String, Object> style = new HashMap<>(16);
        Map<String, Object> border = new HashMap<>(16);
        // Keys fc and bc carry the font and background colour, and s.b carries the four borders r,
        // l, t and b. With colour C each border becomes "1px_solid_C". The map is applied as
        // metadata of the procstatus control.
        fieldMap.put("fc", colour);
        fieldMap.put("bc", backColour);
        border.put("r", PX_SOLID + colour);
        border.put("l", PX_SOLID + colour);
        border.put("t", PX_SOLID + colour);
        border.put("b", PX_SOLID + colour);
        style.put("b", border);
        fieldMap.put("s", style);
        this.getView().updateControlMetadata("procstatus", fieldMap);
    }


    /**
     * @Description 初始化节点状态分录
     */
    private void initNodeCarEntryEntity() {

        // The process primary key is cast to Long and used to load all runtime nodes of this
        // process.
        Long pkValue = (Long) getModel().getDataEntity().getPkValue();
        FlowRuProcApplicationService flowRuProcApplicationService = new FlowRuProcApplicationService();
        DynamicObject[] ruNodes = flowRuProcApplicationService.queryAllNodeByProcId(pkValue);
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // The rows are inserted between beginInit and endInit, so the batch creation runs while
        // the model is in initialisation.
        model.beginInit();
        TableValueSetter vs = new TableValueSetter();
        vs.addField("step");
        vs.addField("flowrunode");
        vs.addField("nodeweight");
        vs.addField("nodestatus");
        vs.addField("texttail");
        // Steps are 1-based, and every node except the last gets the dashed texttail. Three nodes
        // give steps 1, 2 and 3, with dashes after 1 and 2 only. An empty node array creates no
        // rows.
        for (int i = 0; i < ruNodes.length; i++) {
            if (i >= ruNodes.length - 1) {
                vs.addRow(i + 1, ruNodes[i].getLong("id"), ruNodes[i].getInt("nodeweight"), ruNodes[i].getString("nodestatus"));
            } else {
                vs.addRow(i + 1, ruNodes[i].getLong("id"), ruNodes[i].getInt("nodeweight"), ruNodes[i].getString("nodestatus"), "- - - - - -");
            }
        }
        model.batchCreateNewEntryRow("nodestateentryentity", vs);
        model.endInit();
    }


    private void setLabelText(String key, String text, String... icon) {
        Label label = getControl(key);
        // A key with no matching control on the form is ignored.
        if (ObjectUtils.isEmpty(label)) {
            return;
        }
        if (HRStringUtils.isEmpty(text)) {
            label.setText("");
            // The given icon keys are hidden only when the text is empty. Non-empty text never
            // makes hidden controls visible again.
            if (icon != null && icon.length > 0 && icon[0] != null) {
                getView().setVisible(false, icon);
            }
        } else {
            label.setText(text);
        }
    }
}
