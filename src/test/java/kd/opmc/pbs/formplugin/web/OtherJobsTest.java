/*
 * Runs several pbs pages end to end through FormRuntime and ListRuntime, with data seeded in
 * DataStore and HostData. The pages are the app-parameter page, the message log list, the batch
 * result pop-up and its Excel export, the certificate batch tool, the role type list delete, and
 * the batch data config form. Each test builds its records and acts as a user would by setting
 * values and clicking toolbar items or buttons. It then checks notifications, client actions and
 * what the store holds afterwards.
 */
package kd.opmc.pbs.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.utils.LocalCacheUtils;
import kd.bos.log.api.AppLogInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormRuntime;
import kd.bos.standin.HostData;
import kd.bos.standin.ListRuntime;
import kd.bos.standin.StandinFormView;
import kd.bos.standin.StandinListView;
import kd.opmc.pbs.PbsTestBase;
import kd.opmc.pbs.business.domain.msg.service.MsgLogDomainService;

/** App parameters, message log list, batch result pop-up, certificate tool, role types, HR field check, batch data config. */
class OtherJobsTest extends PbsTestBase {

    /**
     * Opens a form of app pbs and passes each map entry as a custom parameter; with Map.of() the
     * form gets none.
     */
    private static StandinFormView openForm(String formId, Map<String, Object> params) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        p.setAppId("pbs");
        params.forEach(p::setCustomParam);
        return FormRuntime.open(p);
    }

    /**
     * Parameters are seeded under the app id APP-PBS, which addApp ties to the number pbs. A cache
     * entry for account acct is set beforehand so the test can see the save remove it.
     */
    @Test
    void appParametersLoadSaveClearCacheAndLog() {
        long root = store("bos_org", "number", "root", "name", "HR root").getLong("id");
        store("bos_org", "number", "sub", "name", "HR sub", "parent", root);
        HostData.addApp("pbs", "APP-PBS");
        login(7L, root);
        RequestContext.get().setAccountId("acct");
        HostData.saveAppParameter("APP-PBS", root, "15", "{\"retrymaxcount\":7,\"enablemsgnotify\":false}");
        LocalCacheUtils.put("acct_commonparameters", "old");

        StandinFormView page = openForm("pbs_paramconfig", Map.of());
        // The parameter page shows pbs_appconfig as its first child form, filled from the seeded
        // JSON (7 and false).
        StandinFormView params = page.getShownForms().get(0);
        assertEquals("pbs_appconfig", params.getFormShowParameter().getFormId());
        assertEquals(7, params.getModel().getValue("retrymaxcount"));
        assertEquals(false, params.getModel().getValue("enablemsgnotify"));
        params.setValueByUser("retrymaxcount", 9);
        // Save is clicked on the outer page, yet the value 9 set on the child form is the one
        // stored.
        page.clickToolbarItem("bar_save");

        Map<String, Object> saved = HostData.loadAppParameter("APP-PBS", root, "15");
        assertEquals(9, saved.get("retrymaxcount"));
        assertEquals(false, saved.get("enablemsgnotify"));
        // The seeded JSON has no allowchangehandler, so this true comes from the form's own value
        // and is written along with the rest.
        assertEquals(true, saved.get("allowchangehandler"));
        assertNull(LocalCacheUtils.get("acct_commonparameters"));
        assertEquals(List.of("保存成功。"), page.getNotifications("success"));
        // One app log records the saving user 7, the app id, the page's form id and the org root.
        AppLogInfo log = HostData.getAppLogs().get(0);
        assertEquals(7L, log.getUserID());
        assertEquals("APP-PBS", log.getBizAppID());
        assertEquals("pbs_paramconfig", log.getBizObjID());
        assertEquals(root, log.getOrgID());
        assertNotNull(log.getOpTime());

        // A fresh open of the page reads 9 back, so the save went to the same app, org and key.
        StandinFormView reopened = openForm("pbs_paramconfig", Map.of()).getShownForms().get(0);
        assertEquals(9, reopened.getModel().getValue("retrymaxcount"));
    }

    /**
     * Picks the filter column of the field and returns its combo captions in order; orElseThrow
     * fails the test when no such column exists.
     */
    private static List<String> captions(List<FilterColumn> columns, String field) {
        FilterColumn col = columns.stream().filter(c -> c.getFieldName().equals(field)).findFirst().orElseThrow();
        return col.getComboItems().stream().map(ComboItem::getCaption).map(Object::toString).toList();
    }

    /**
     * Both the common and the scheme filter panels must offer seven channel captions and four
     * message type captions. Cells show captions for codes and scene names for the comma-joined
     * scene ids.
     */
    @Test
    void msgLogListShowsCaptionsAndSceneNames() {
        long a = store("msg_tplscene", "number", "s1", "name", "任务提醒").getLong("id");
        long b = store("msg_tplscene", "number", "s2", "name", "催办").getLong("id");
        // The value a + ",," + b holds an empty element between the two ids; the cell expects only
        // the two names joined by one comma.
        Object full = store("pbs_msglog", "title", "t1", "msgchannels", "sms", "fmsgtype", "notice",
                "msgtemplatesc", a + ",," + b).getPkValue();
        // Scene id 999 matches no stored scene, and the cell is expected to show it as stored.
        Object gone = store("pbs_msglog", "title", "t2", "msgchannels", "", "fmsgtype", "warning",
                "msgtemplatesc", "999").getPkValue();

        StandinListView list = ListRuntime.openList("pbs_msglog");
        for (List<FilterColumn> cols : List.of(list.getCommonFilterColumns(), list.getSchemeFilterColumns())) {
            assertEquals(7, captions(cols, "msgchannels").size());
            assertEquals("短信", captions(cols, "msgchannels").get(0));
            assertEquals(List.of("消息", "通知", "预警", "流程"), captions(cols, "fmsgtype"));
        }
        assertEquals("短信", list.getCellValue(full, "msgchannels"));
        assertEquals("通知", list.getCellValue(full, "fmsgtype"));
        assertEquals("任务提醒,催办", list.getCellValue(full, "msgtemplatesc"));
        assertEquals("预警", list.getCellValue(gone, "fmsgtype"));
        assertEquals("999", list.getCellValue(gone, "msgtemplatesc"));
    }

    /**
     * sendTaskMsg returns the id the host gave the message, which the log keeps in msgid. Once the
     * host marks it sent, opening the list copies status 1 and the send time onto that log row.
     */
    @Test
    void msgLogListTakesSendStatesOfHandedMessages() {
        DynamicObject eve = store("bos_user", "id", 5L, "number", "E01", "name", "Eve");
        Long handed = new MsgLogDomainService().sendTaskMsg("t1", "c1", eve);
        Date sentAt = new Date(1_700_000_000_000L);
        HostData.markMessageSent(handed, sentAt);
        // The host never handed out msgid 424242, so this row keeps status 0 and no send time.
        Object unknown = store("pbs_msglog", "title", "t2", "msgid", "424242", "sendstatus", "0").getPkValue();

        // Opening the list alone is enough to refresh the rows; nothing on the list is clicked.
        ListRuntime.openList("pbs_msglog");
        DynamicObject sent = DataStore.query("pbs_msglog", new QFilter("msgid", "=", String.valueOf(handed)))[0];
        assertEquals(List.of("1", sentAt), List.of(sent.getString("sendstatus"), sent.get("sendtime")));
        DynamicObject unsent = DataStore.load("pbs_msglog", unknown);
        assertEquals("0", unsent.getString("sendstatus"));
        assertNull(unsent.get("sendtime"));
    }

    /**
     * Six label texts, the file name, the rows and a JSON header list arrive as custom params. The
     * label texts end up as the controls' names, and the export writes the rows under the header
     * captions.
     */
    @Test
    void batchTipsLabelsAndExcelExport() throws Exception {
        Map<String, Object> params = new java.util.HashMap<>();
        String[] labels = {"lbl_allnum", "lbl_fitnum", "lbl_fit", "lbl_nofitnum", "lbl_nofit", "lbl_final"};
        for (String lbl : labels) {
            params.put(lbl, "text of " + lbl);
        }
        params.put("excelname", "批量结果");
        params.put("exportdatalist", List.of(Map.of("name", "张三", "reason", "已禁用"),
                Map.of("name", "李四", "reason", "无权限")));
        params.put("headdatalist", "[{\"fieldKey\":\"name\",\"fieldName\":\"姓名\"},"
                + "{\"fieldKey\":\"reason\",\"fieldName\":\"原因\"}]");
        StandinFormView view = openForm("pbs_batchoptips", params);
        for (String lbl : labels) {
            assertEquals("text of " + lbl, view.getControlMetadata(lbl).get("name"));
        }

        view.clickButton("btnexportexcel");
        // The first client action is a download whose value is the path of the written file.
        Map.Entry<String, Object> action = view.getClientActions().get(0);
        assertEquals("download", action.getKey());
        File file = new File((String) action.getValue());
        assertTrue(file.isFile());
        // Row 0 holds the header captions in headdatalist order. Rows 1 and 2 hold the two
        // exportdatalist maps in list order, read by fieldKey.
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(file))) {
            Sheet sheet = wb.getSheetAt(0);
            assertEquals("姓名", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("原因", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("李四", sheet.getRow(2).getCell(0).getStringCellValue());
            assertEquals("无权限", sheet.getRow(2).getCell(1).getStringCellValue());
            // getLastRowNum is zero-based, so a header plus two data rows gives 2.
            assertEquals(2, sheet.getLastRowNum());
        }
        // Removes the file the export left on disk.
        file.delete();
    }

    @Test
    void licenseToolInsertsInBatchesAndDeletes() {
        // The row kept with id 20,000,000 lies outside the range the batch insert fills and must
        // survive the delete.
        DynamicObject kept = DataStore.newObject("pbs_certdetail");
        kept.set("id", 20_000_000L);
        DataStore.save(kept);
        StandinFormView view = openForm("pbs_licensebatchtool", Map.of());
        view.setValueByUser("addcount", 12001);
        view.clickToolbarItem("tblbatchinsert");

        DynamicObject[] rows = DataStore.query("pbs_certdetail");
        // There are 12001 inserted rows plus the kept one. Ids and pid run from 1 in insert order,
        // so index 12000 holds 12001.
        assertEquals(12002, rows.length);
        assertEquals(12001L, rows[12000].getLong("id"));
        assertEquals(12001L, rows[12000].getLong("pid"));
        assertEquals("662", rows[5000].getString("groupid"));

        // Delete runs with addcount cleared; it removes every inserted row but leaves the kept
        // one. A later insert with no count adds nothing.
        view.setValueByUser("addcount", null);
        view.clickToolbarItem("tbldel");
        rows = DataStore.query("pbs_certdetail");
        assertEquals(1, rows.length);
        assertEquals(20_000_000L, rows[0].getLong("id"));
        view.clickToolbarItem("tblbatchinsert");
        assertEquals(1, DataStore.query("pbs_certdetail").length);
    }

    /**
     * Two bad selections each give a different tip and delete nothing: two preset rows, then a
     * preset row together with a user row. Only a selection holding user rows alone is deleted.
     */
    @Test
    void roleTypeDeleteRefusesPresetRows() {
        Object p1 = store("pbs_perfresultroletype", "number", "P1", "name", "预置1", "issyspreset", true).getPkValue();
        Object p2 = store("pbs_perfresultroletype", "number", "P2", "name", "预置2", "issyspreset", true).getPkValue();
        Object own = store("pbs_perfresultroletype", "number", "U1", "name", "自建").getPkValue();
        StandinListView list = ListRuntime.openList("pbs_perfresultroletype");

        list.selectRows(p1, p2);
        list.clickToolbarItem("tbldel");
        list.selectRows(p1, own);
        list.clickToolbarItem("tbldel");
        assertEquals(List.of("系统预置数据，不支持“删除”操作。", "仅支持选择“非系统预置”的数据进行操作。"),
                list.getNotifications("tip"));
        assertEquals(3, DataStore.query("pbs_perfresultroletype").length);

        list.selectRows(own);
        list.clickToolbarItem("tbldel");
        // After the delete, the list shows the two preset rows in store order.
        assertEquals(Arrays.asList(p1, p2), list.getRowPks());
        assertNull(DataStore.load("pbs_perfresultroletype", own));
    }

    /**
     * Each reference is checked when saving, not when it is picked. The org is disabled after
     * being chosen, then re-enabled while the employee is deleted, so each save fails on a
     * different field.
     */
    @Test
    void hrFieldCheckRefusesDisabledOrMissingReferences() {
        long org = store("bos_adminorg", "number", "o1", "name", "财务部").getLong("id");
        long emp = store("hrpi_employee", "number", "e1", "name", "张三").getLong("id");
        StandinFormView view = openForm("pbs_batchdataconfig", Map.of());
        view.setValueByUser("number", "C1");
        view.setValueByUser("name", "配置");
        view.setValueByUser("adminorg", org);
        view.setValueByUser("employee", emp);

        DynamicObject disabled = DataStore.load("bos_adminorg", org);
        disabled.set("enable", "0");
        DataStore.save(disabled);
        view.clickToolbarItem("bar_save");
        disabled.set("enable", "1");
        DataStore.save(disabled);
        // From here the org is valid again, so the second error names only the missing employee.
        DataStore.deleteByIds("hrpi_employee", emp);
        view.clickToolbarItem("bar_save");
        assertEquals(List.of("“行政组织”引用的数据已禁用，请重新选择。", "“员工”引用的数据已不存在，请重新选择。"),
                view.getNotifications("error"));
        assertEquals(0, DataStore.query("pbs_batchdataconfig").length);

        // Clearing the missing employee lets the same form save, so the employee field is not
        // required.
        view.setValueByUser("employee", null);
        view.clickToolbarItem("bar_save");
        assertEquals(1, DataStore.query("pbs_batchdataconfig").length);
    }

    /**
     * A new form starts with batchsize 5000. Saving without a name fails with the required-name
     * message and stores nothing.
     */
    @Test
    void batchDataConfigOpensEditsAndSaves() {
        long org = store("bos_adminorg", "number", "o1", "name", "财务部").getLong("id");
        StandinFormView view = openForm("pbs_batchdataconfig", Map.of());
        assertEquals(5000, view.getModel().getValue("batchsize"));
        view.setValueByUser("number", "C1");
        view.clickToolbarItem("bar_save");
        assertEquals(List.of("请填写“名称”。"), view.getNotifications("error"));

        view.setValueByUser("name", "配置");
        view.setValueByUser("adminorg", org);
        view.setValueByUser("batchsize", 200);
        view.clickToolbarItem("bar_save");
        // This is the pk of the saved record, taken from the last operation's result; it is used
        // to reopen the record as an existing bill.
        Object pk = view.getLastOperationResult().getSuccessPkIds().get(0);

        StandinFormView again = open("pbs_batchdataconfig", pk);
        // The reopened form holds adminorg as a loaded record, so its name can be read.
        assertEquals("财务部", ((DynamicObject) again.getModel().getValue("adminorg")).getString("name"));
        again.setValueByUser("name", "配置二");
        again.clickToolbarItem("bar_save");
        DynamicObject stored = DataStore.load("pbs_batchdataconfig", pk);
        assertEquals("配置二", stored.getString("name"));
        assertEquals(200, stored.getInt("batchsize"));
        // Saving the reopened form updates the same row and keeps batchsize 200, rather than
        // adding a second row.
        assertEquals(1, DataStore.query("pbs_batchdataconfig").length);
    }
}
