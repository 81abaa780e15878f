/*
 * Checks the flow-monitoring pages against one stored process graph. Before each test, storeFlow
 * stores an evaluated object with two indicators, a workflow named Plan, four processes, and for
 * p1 two nodes with roles and tasks. Tests open the process list, pause dialog, detail form,
 * review report, node monitor and retry log list, click items, links and buttons, and compare cell
 * values and notifications with rows reloaded from DataStore. update loads a row, sets one field
 * and saves it again, so a test can change a status between two clicks.
 */
package kd.opmc.pbs.formplugin.web.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormRuntime;
import kd.bos.standin.HostData;
import kd.bos.standin.ListRuntime;
import kd.bos.standin.StandinFormView;
import kd.bos.standin.StandinListView;
import kd.bos.standin.StandinReportView;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.opmc.pbs.PbsTestBase;

/** Flow monitoring jobs: process list, pause dialog, process detail, review and node reports, log retry and its messages. */
class FlowMonitorTest extends PbsTestBase {
    private long act;
    private long p1;
    private long p4;
    private long n1;
    private long n2;
    private long t1;
    private long t2;

    private static long id(DynamicObject o) {
        return o.getLong("id");
    }

    private static DynamicObject load(String entity, long pk) {
        return DataStore.load(entity, pk);
    }

    private static void update(String entity, long pk, String key, Object value) {
        DynamicObject o = load(entity, pk);
        o.set(key, value);
        DataStore.save(o);
    }

    /** A running process (p1) of nodes N1 (role Lead, task of Ann with Bob co-handling) and cross node N2. */
    @BeforeEach
    void storeFlow() {
        login(1L, 100L);
        store("bos_user", "id", 2L, "number", "A01", "name", "Ann");
        store("bos_user", "id", 3L, "number", "B01", "name", "Bob");
        store("bos_user", "id", 4L, "number", "C01", "name", "Cat");
        act = id(store("epa_activity", "name", "Act26"));
        DynamicObject obj = DataStore.newObject("epa_actevalobj");
        obj.set("name", "Zhang");
        obj.set("empnumber", "E1");
        obj.set("position", "Dev");
        obj.set("company", store("bos_adminorg", "name", "Co"));
        // Indicator 501 is Sales and 502 is Cost. The N2 task indicators below refer to them.
        for (Object[] ind : new Object[][] {{501L, "Sales"}, {502L, "Cost"}}) {
            DynamicObject row = obj.getDynamicObjectCollection("indicatorentry").addNew();
            row.set("indicator", ind[0]);
            row.set("indctrname", ind[1]);
        }
        long objId = (Long) DataStore.save(obj);
        long def = id(store("pbs_flowdefproc", "name", "Def"));
        DynamicObject wf = DataStore.newObject("pbs_workflow");
        wf.set("name", "Plan");
        wf.getDynamicObjectCollection("entryentity").addNew().set("flowdefproc", def);
        DataStore.save(wf);
        // p1 is running ("20"), with a definition, activity and object. It is the only process
        // with nodes.
        p1 = id(store("pbs_flowruproc", "procstatus", "20", "defproc", def, "activity", act, "actevalobj", objId,
                "refobjtype", "20"));
        // This adds a status-10 process, a running one whose object id 999 was never stored, and
        // p4, paused ("30"), of workflow type 2 and matrix.
        store("pbs_flowruproc", "procstatus", "10", "activity", act, "actevalobj", objId);
        store("pbs_flowruproc", "procstatus", "20", "activity", act, "actevalobj", 999L);
        p4 = id(store("pbs_flowruproc", "procstatus", "30", "workflowtype", "2", "ismatrixproc", true,
                "actevalobj", objId));
        // N2 is stored before N1. The detail and report order them by index, not by storage order.
        n2 = id(store("pbs_flowrunode", "name", "N2", "proc", p1, "index", 2, "iscrossnode", true));
        n1 = id(store("pbs_flowrunode", "name", "N1", "proc", p1, "index", 1, "nodestatus", "20"));
        update("pbs_flowruproc", p1, "currentnode", n1);
        // Lead weighs 60 on N1. On N2, Cross weighs 40 and Idle has no weight, with turnover order
        // 1 and 2.
        long r1 = id(store("pbs_flowrurole", "name", "Lead", "node", n1, "roleweight", 60, "rolestatus", "20"));
        long r2 = id(store("pbs_flowrurole", "name", "Cross", "node", n2, "roleweight", 40, "turnoversort", 1));
        store("pbs_flowrurole", "name", "Idle", "node", n2, "turnoversort", 2);
        // t1 is Ann's task on N1. Bob co-handles it through a co-task with status 40. t2 is Bob's
        // task on N2.
        t1 = id(store("pbs_flowrutask", "proc", p1, "node", n1, "role", r1, "handler", 2L, "taskstatus", "20"));
        store("pbs_flowrutask", "proc", p1, "node", n1, "role", r1, "handler", 3L, "iscotask", true,
                "hosttask", t1, "taskstatus", "40");
        t2 = id(store("pbs_flowrutask", "proc", p1, "node", n2, "role", r2, "handler", 3L));
        // t2's indicators are stored Cost first, then Sales, and the node monitor numbers them in
        // that order.
        store("pbs_flowrutaskind", "task", t2, "indicator", 502L);
        store("pbs_flowrutaskind", "task", t2, "indicator", 501L);
    }

    private static StandinListView list(StandinFormView parent, Object... params) {
        ListShowParameter lp = new ListShowParameter();
        lp.setBillFormId("pbs_flowruproc");
        // params are read as key/value pairs of custom parameters.
        for (int i = 0; i < params.length; i += 2) {
            lp.setCustomParam((String) params[i], params[i + 1]);
        }
        return ListRuntime.open(lp, parent);
    }

    /** A page without plug-ins standing for the page the list is opened from. */
    private static StandinFormView host() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("pbs_host");
        return FormRuntime.open(p);
    }

    private StandinReportView review() {
        // The detail of p1 shows the review report as its last shown form.
        return (StandinReportView) open("pbs_flowruproc", p1).getLastShownForm();
    }

    @Test
    void monitorListFillsColumnsPausesAndRestarts() {
        StandinFormView host = host();
        StandinListView list = list(host);
        // Only p1 and p4 are listed.
        assertEquals(List.of(p1, p4), list.getRowPks());
        // procname is the object name followed by the workflow name. moobjname is "-" for p1 but
        // "" for p4.
        assertEquals(List.of("Zhang", "E1", "Act26", "ZhangPlan", "-", "N1"),
                List.of("acteavobjname", "acteavobjbillno", "activityname", "procname", "moobjname",
                        "currentnode.name").stream().map(k -> list.getCellValue(p1, k)).toList());
        assertEquals("", list.getCellValue(p4, "moobjname"));
        assertEquals("-", list.getCellValue(p4, "currentnode.name"));
        assertEquals("Zhang", list.getCellValue(p4, "procname"));
        assertEquals(List.of("!=", "in", "not in"), list.getCompareTypes("procstatus"));
        // flowType and activityid custom params narrow the list to p1.
        assertEquals(List.of(p1), list(host, "flowType", "targetformulate", "activityid", act).getRowPks());

        list.selectRows(p4);
        list.clickToolbarItem("tblpause");
        // Pausing a process that is already paused is refused, and no dialog opens.
        assertEquals(List.of("仅支持“执行中”的流程操作“暂停”。"), list.getNotifications("error"));
        assertTrue(list.getShownForms().isEmpty());

        list.selectRows(p1);
        list.clickToolbarItem("tblpause");
        StandinFormView dialog = list.getLastShownForm();
        dialog.setValueByUser("pausetype", "2");
        dialog.setValueByUser("describe", "data error");
        dialog.clickButton("btnok");
        DynamicObject paused = load("pbs_flowruproc", p1);
        // The pause dialog's type and description are stored, the status becomes "30", and the
        // list cell shows the new label.
        assertEquals(List.of("30", "2", "data error"),
                List.of(paused.getString("procstatus"), paused.getString("pausetype"), paused.getString("describe")));
        assertEquals("已暂停", list.getCellValue(p1, "procstatus"));

        list.clickToolbarItem("tblrestart");
        // Restart returns p1 to running ("20").
        assertEquals("20", load("pbs_flowruproc", p1).getString("procstatus"));
        assertEquals("执行中", list.getCellValue(p1, "procstatus"));

        // Parent page gone: the operation is cancelled and the user is asked to close the list.
        StandinListView orphan = ListRuntime.openList("pbs_flowruproc");
        orphan.selectRows(p4);
        orphan.clickToolbarItem("tblrestart");
        assertEquals("30", load("pbs_flowruproc", p4).getString("procstatus"));
        orphan.answerConfirm(MessageBoxResult.Yes);
        assertTrue(orphan.isClosed());
    }

    @Test
    void pauseDialogReturnsTypeAndDescription() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("pbs_pauseflow");
        StandinFormView dialog = FormRuntime.open(p);
        dialog.setValueByUser("pausetype", "1");
        dialog.setValueByUser("describe", "holiday");
        dialog.clickButton("btnok");
        // The dialog returns its two fields as a map and closes.
        assertEquals(Map.of("pausetype", "1", "describe", "holiday"), dialog.getReturnData());
        assertTrue(dialog.isClosed());
    }

    @Test
    void detailShowsHeaderNodesAndReport() {
        StandinFormView detail = open("pbs_flowruproc", p1);
        // The company label shows Co. With no admin org, its label stays empty and its icon is
        // hidden.
        assertEquals(List.of("Zhang", "E1", "Co", "", "Dev", "指标制定", "指标", "", "Act26", "N1"),
                List.of("objname", "objnumber", "companylabel", "adminorglabel", "positionlabel", "moflowtype",
                        "moobjtype", "moobjname", "activityname", "curnodename").stream()
                        .map(detail::getControlValue).toList());
        assertFalse(detail.isVisible("adminorgicon"));
        assertFalse(detail.isVisible("moobjname"));
        assertTrue(detail.isVisible("companyicon"));
        assertEquals("ZhangPlan", detail.getModel().getValue("name"));
        Map<String, Object> colour = detail.getControlMetadata("procstatus");
        // The left border of procstatus is built from its own foreground colour as "1px_solid_"
        // plus fc.
        assertEquals("1px_solid_" + colour.get("fc"), ((Map<?, ?>) ((Map<?, ?>) colour.get("s")).get("b")).get("l"));
        assertEquals(2, detail.getModel().getDataEntity().getDynamicObjectCollection("nodestateentryentity").size());
        // Node rows are numbered from "1". Every row except the last has a dashed tail.
        assertEquals(List.of("1", n1, "- - - - - -"), List.of(detail.getModel().getValue("step", 0),
                ((DynamicObject) detail.getModel().getValue("flowrunode", 0)).getLong("id"),
                detail.getModel().getValue("texttail", 0)));
        assertEquals("2", detail.getModel().getValue("step", 1));
        assertEquals(null, detail.getModel().getValue("texttail", 1));
        StandinFormView report = detail.getLastShownForm();
        assertEquals(p1, report.getFormShowParameter().getCustomParam("PROC_RU_ID"));
        // The detail embeds the review report for p1, with one row per role: Lead, Cross and Idle.
        assertEquals(3, ((StandinReportView) report).getReportRows().size());
    }

    @Test
    void reviewReportRowsAndChangeHandler() {
        StandinReportView report = review();
        assertEquals(List.of("N1", "N2", "N2"), List.of(0, 1, 2).stream().map(r -> report.getCellValue(r, "nodename")).toList());
        // Handler cells read "name   (number)". The co-handler adds the label of its status 40,
        // 已提交.
        assertEquals(List.of("Lead", "Ann   (A01)", "Bob   (B01-已提交)", ""),
                List.of("roletype", "taskhandler", "taskcohandler", "operation").stream()
                        .map(k -> report.getCellValue(0, k)).toList());
        assertEquals("查看交叉节点", report.getCellValue(1, "operation"));
        assertEquals("-", report.getCellValue(2, "taskhandler"));
        // Node name and status cells merge across the two N2 rows, but role cells do not.
        assertTrue(report.isMergedWithPrevious(2, "nodename") && report.isMergedWithPrevious(2, "nodestatus"));
        assertFalse(report.isMergedWithPrevious(2, "roletype"));
        // Task status 20 is shown in #FF991C.
        assertEquals("#FF991C", report.getForeColor(0, "taskstatus"));

        report.clickButton("changehandler");
        report.selectReportRows(0, 1);
        report.clickButton("changehandler");
        // Clicking with no row selected and with two rows selected gives one error each.
        assertEquals(List.of("请选择要变更的处理人。", "不支持批量调整处理人。"), report.getNotifications("error"));
        report.selectReportRows(0);
        update("pbs_flowruproc", p1, "procstatus", "40");
        report.clickButton("changehandler");
        update("pbs_flowruproc", p1, "procstatus", "20");
        update("pbs_flowrutask", t1, "taskstatus", "40");
        report.clickButton("changehandler");
        // A process in status 40 is blocked first. Then a task in status 40 is blocked. No F7
        // opens in either case.
        assertEquals(List.of("请先处理流程挂起异常，再调整处理人。", "仅支持“待处理”和“处理中”的数据操作“调整处理人”。"),
                report.getNotifications("tip"));
        assertTrue(report.getF7Candidates().isEmpty());

        update("pbs_flowrutask", t1, "taskstatus", "30");
        report.clickButton("changehandler");
        // Task status 30 is accepted, and the process stays running.
        assertEquals("20", load("pbs_flowruproc", p1).getString("procstatus"));
        report.clickButton("changehandler");
        report.pick(4L);
        assertEquals(4L, load("pbs_flowrutask", t1).getLong("handler.id"));
        assertEquals("20", load("pbs_flowruproc", p1).getString("procstatus"));
        // Picking user 4 moves t1 to that handler, and the report sends one action to its parent
        // view.
        assertEquals(List.of(report.getParentView()), report.getSentFormActions());
    }

    @Test
    void crossNodeLinkOpensNodeMonitor() {
        StandinReportView report = review();
        report.clickReportHyperLink("operation", 0);
        // Row 0 has an empty operation cell, so clicking it opens nothing.
        assertTrue(report.getShownForms().isEmpty());
        report.clickReportHyperLink("operation", 1);
        StandinFormView nodeView = report.getLastShownForm();
        assertEquals("pbs_flowrunodemonitor", nodeView.getFormShowParameter().getFormId());
        StandinReportView nodes = (StandinReportView) nodeView.getLastShownForm();
        // Roles read "name  (weight%)". Indicators are numbered in their stored order, giving
        // "1、Cost\n2、Sales".
        assertEquals(List.of("Cross  (40%)", "未开始", 1, "Bob   (B01)", "未开始", "1、Cost\n2、Sales"),
                List.of("deproletype", "deprolestatus", "depturnoversort", "deptaskhandler", "deptaskstatus",
                        "indicatorinfo").stream().map(k -> nodes.getCellValue(0, k)).toList());
        // Idle has no weight, so it shows 0%, and with no task its handler is "-".
        assertEquals(List.of("Idle  (0%)", "-"), List.of(nodes.getCellValue(1, "deproletype"),
                nodes.getCellValue(1, "deptaskhandler")));
    }

    @Test
    void retryResubmitsOpenTasksAndCountsLogs() {
        // l1 has already been retried once and has consume status "30". l2 is left at its
        // defaults.
        long l1 = id(store("pbs_flowrutaskproclog", "flowrutask", t1, "retrycount", 1, "consumestatus", "30"));
        long l2 = id(store("pbs_flowrutaskproclog", "flowrutask", t2));
        StandinListView logs = ListRuntime.openList("pbs_flowrutaskproclog");
        logs.selectRows(l1, l2);
        logs.clickToolbarItem("tblretry");
        // After one retry, l1 has count 2 and status "20", and l2 has count 1 and status "30". t2
        // becomes "20", and p1's current node moves to N2.
        assertEquals(List.of(2, "20", 1, "30"), List.of(load("pbs_flowrutaskproclog", l1).getInt("retrycount"),
                load("pbs_flowrutaskproclog", l1).getString("consumestatus"),
                load("pbs_flowrutaskproclog", l2).getInt("retrycount"),
                load("pbs_flowrutaskproclog", l2).getString("consumestatus")));
        assertEquals(List.of("40", "20"), List.of(load("pbs_flowrutask", t1).getString("taskstatus"),
                load("pbs_flowrutask", t2).getString("taskstatus")));
        assertEquals(n2, load("pbs_flowruproc", p1).getLong("currentnode.id"));
        DynamicObject[] msgs = DataStore.query("pbs_msglog");
        // Only one message log is written, to Bob (user 3), the handler of the task now open on
        // N2. The host message list holds it under the same msgid.
        assertEquals(1, msgs.length);
        assertEquals(3L, msgs[0].getLong("receiver.id"));
        Map<Long, MessageInfo> handed = HostData.getMessages();
        assertEquals(List.of(msgs[0].getString("msgid")), handed.keySet().stream().map(String::valueOf).toList());
        MessageInfo msg = handed.values().iterator().next();
        assertEquals(List.of(3L), msg.getUserIds());
        assertEquals("您有一条待处理的流程任务：ZhangPlan", msg.getTitle());
        assertEquals("流程“ZhangPlan”已流转到节点“N2”，请及时处理您的任务。", msg.getContent());

        logs.selectRows(l1);
        // A second retry of l1 only sets its status to "30" and its count to 3. No new message is
        // sent.
        logs.clickToolbarItem("tblretry");
        assertEquals("30", load("pbs_flowrutaskproclog", l1).getString("consumestatus"));
        assertEquals(3, load("pbs_flowrutaskproclog", l1).getInt("retrycount"));
        assertEquals(1, DataStore.query("pbs_msglog").length);
        assertEquals(1, HostData.getMessages().size());
    }
}
