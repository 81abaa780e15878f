/*
 * Walks the indicator library form, the indicator type form and their lists through the way a user
 * would use them, then checks the model, notifications and stored DataStore rows. Each test starts
 * from the data of IndicatorTestBase: orgs O1 and O2, seven area fields, and user 1 logged in
 * under O1. It then clicks toolbar items, picks F7 candidates and sets values in the order the
 * form needs, such as adding an org before saving. Later assertions read state that earlier steps
 * left behind, so the step order inside each test matters.
 */
package kd.opmc.pbs.formplugin.web.indicatorlib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.standin.DataStore;
import kd.bos.standin.HostData;
import kd.bos.standin.ListRuntime;
import kd.bos.standin.StandinFormView;
import kd.bos.standin.StandinListView;

/** Library fields, applicable orgs, view indicators, indicator type edit and list. */
class IndicatorLibJobsTest extends IndicatorTestBase {
    @Test
    void libraryFields() {
        // A new library starts with the five area fields stored with isdefault, in their stored
        // index order, so the last two of FIELDS are missing.
        StandinFormView v = open("pbs_indicatorlib", null);
        assertEquals(List.of(FIELDS).subList(0, 5), numbers(v));
        // The create org defaults to the org of the login, O1.
        assertEquals(o1, ((DynamicObject) v.getModel().getValue("createorg")).getLong("id"));
        assertEquals("A", v.getModel().getValue("status"));
        // The area field of an existing row stays locked. The must-input switch is locked on row 0
        // (indctrname, stored as required) but open on row 4 (indctrdesc, not required).
        assertFalse(v.isEnabled("areafield", 3) || v.isEnabled("ismustinput", 0));
        assertTrue(v.isEnabled("ismustinput", 4));
        v.clickToolbarItem("tbladdfield");
        // The add-field F7 offers only area fields not already in the grid: af indexes 5 and 6,
        // unit and qualitytarget.
        assertEquals(af.subList(5, 7), ids(v.getF7Candidates()));
        // Picking qualitytarget appends it as row 5.
        v.pick(af.get(6));
        v.selectEntryRows("entryentity", 5);
        // Trace: moving row 5 to the top gives qualitytarget first and pushes indctrname to row 1;
        // moving row 1 to the bottom then gives the order asserted below.
        v.clickToolbarItem("tblmovetop");
        v.selectEntryRows("entryentity", 1);
        v.clickToolbarItem("tblmovebottom");
        assertEquals(List.of("qualitytarget", "indctrnumber", "indctrtype", "evaltype", "indctrdesc", "indctrname"),
            numbers(v));
        // Rows 0 and 3 are qualitytarget and evaltype. evaltype is one of the four fields the
        // message calls required, so the whole delete is refused and all six rows remain.
        v.selectEntryRows("entryentity", 0, 3);
        v.clickToolbarItem("tbldeleteentry");
        assertEquals(List.of("“指标名称”、“指标编码”、“指标分类”、“定性/定量”为必选字段，不可删除。"), v.getNotifications("error"));
        assertEquals(6, numbers(v).size());
        // qualitytarget on its own is not required, so deleting row 0 alone succeeds.
        v.selectEntryRows("entryentity", 0);
        v.clickToolbarItem("tbldeleteentry");
        assertEquals(5, numbers(v).size());
        v.setValueByUser("number", "L1");
        v.setValueByUser("name", "库");
        // An applicable org is needed before the save can go through, as the next test shows.
        v.clickToolbarItem("tblneworgentry");
        v.pick(o2);
        v.clickToolbarItem("bar_save");
        DynamicObject saved = DataStore.query("pbs_indicatorlib")[0];
        assertEquals(saved.getPkValue(), v.getReturnData());
        assertEquals(5, saved.getDynamicObjectCollection("entryentity").size());
        // Once the library is saved, its admin org can no longer be edited.
        assertFalse(v.isEnabled("adminorgbo"));
    }

    @Test
    void applicableOrgs() {
        // O3 exists only in this test, so it is the one org left to offer after O1 and O2 are
        // added.
        long o3 = org("O3");
        StandinFormView v = open("pbs_indicatorlib", null);
        v.setValueByUser("number", "L1");
        v.setValueByUser("name", "库");
        // Saving without any applicable org only raises a tip, and nothing is stored.
        v.clickToolbarItem("bar_save");
        assertEquals(List.of("请填写“适用行政组织”。"), v.getNotifications("tip"));
        assertEquals(0, DataStore.query("pbs_indicatorlib").length);
        v.clickToolbarItem("tblneworgentry");
        v.pick(o1, o2);
        v.clickToolbarItem("tblneworgentry");
        // Orgs already in the entry are left out of the F7, so only O3 is offered.
        assertEquals(List.of(o3), ids(v.getF7Candidates()));
        v.clickToolbarItem("tbldeleteorgentry");
        // With no row selected, delete adds a second tip, at index 1 after the save tip.
        assertEquals("请选择一条数据。", v.getNotifications("tip").get(1));
        v.selectEntryRows("orgentryentity", 0);
        // Removes O1, so the entry keeps only O2.
        v.clickToolbarItem("tbldeleteorgentry");
        // 2000 more orgs give enough candidates to go past the limit.
        for (int i = 0; i < 2000; i++) {
            org("N" + i);
        }
        v.clickToolbarItem("tblneworgentry");
        // One row plus 1999 picked would be 2000 rows, one over the maximum of 1999. The pick is
        // refused and the entry keeps its single row.
        v.pick(ids(v.getF7Candidates()).subList(0, 1999).toArray());
        assertEquals("“适用行政组织”可设置数量的最大值：1999，请重新选择。", v.getNotifications("tip").get(2));
        assertEquals(1, v.getModel().getEntryEntity("orgentryentity").size());
        v.clickToolbarItem("bar_save");
        DynamicObject saved = DataStore.query("pbs_indicatorlib")[0];
        DynamicObject row = saved.getDynamicObjectCollection("orgentryentity").get(0);
        assertEquals(o2, row.getLong("orgbasedata.id"));
        // iscontainlower was never set, yet the saved row has it on, so new org rows default to
        // including lower orgs.
        assertTrue(row.getBoolean("iscontainlower"));
        StandinFormView edit = open("pbs_indicatorlib", saved.getPkValue());
        // Turning include-lower off asks for confirmation, and Cancel puts the value back to true.
        edit.setValueByUser("iscontainlower", false, 0);
        assertEquals("确认关闭？", edit.getPendingConfirm().message());
        edit.answerConfirm(MessageBoxResult.Cancel);
        assertEquals(true, edit.getModel().getValue("iscontainlower", 0));
    }

    @Test
    void viewIndicatorsRefusedWhileLocked() {
        // 库A holds i1 of type T1 and i3 of type T2. i2 belongs to 库B, and T3 has no indicator at
        // all.
        long lib = lib("库A", o1);
        long t1 = store("pbs_indicatortype", "number", "T1", "name", "T1").getLong("id");
        long t2 = store("pbs_indicatortype", "number", "T2", "name", "T2").getLong("id");
        store("pbs_indicatortype", "number", "T3", "name", "T3");
        long i1 = store("pbs_indicator", "indicatorlib", lib, "indctrname", "i1", "indctrtype", t1).getLong("id");
        long i3 = store("pbs_indicator", "indicatorlib", lib, "indctrname", "i3", "indctrtype", t2).getLong("id");
        store("pbs_indicator", "indicatorlib", lib("库B", o1), "indctrname", "i2", "indctrtype", t1);
        // User 2 opens 库A for editing first and keeps it open. The login then switches back to
        // user 1.
        login(2, o1);
        StandinFormView other = open("pbs_indicatorlib", lib);
        login(1, o1);
        HostData.setAllOrgPerm(1, true);
        StandinListView list = ListRuntime.openList("pbs_indicatorlib");
        list.selectRows(lib);
        list.clickToolbarItem("tblviewindicator");
        // While user 2's view is open, viewing indicators is refused with an error naming that
        // user, and no form is shown.
        assertEquals(List.of("user2正在PC端编辑该记录，请稍后再试或联系系统管理员。"), list.getNotifications("error"));
        assertTrue(list.getShownForms().isEmpty());
        // Closing user 2's view releases the record, so the same click now opens the indicator
        // list.
        other.close();
        list.clickToolbarItem("tblviewindicator");
        StandinListView shown = (StandinListView) list.getLastShownForm();
        // The caption is the library name followed by "-指标". Rows are only 库A's indicators, and
        // the type tree lists T1 and T2 but not T3.
        assertEquals("库A-指标", shown.getListShowParameter().getCaption());
        assertEquals(List.of(i1, i3), shown.getRowPks());
        assertEquals(List.of("T1", "T2"), shown.getTreeModel().getRoot().getChildren().stream().map(n -> n.getText())
            .toList());
        // Clicking the T2 node narrows the rows to i3.
        shown.clickTreeNode(String.valueOf(t2));
        assertEquals(List.of(i3), shown.getRowPks());
    }

    @Test
    void indicatorTypeEdit() {
        DynamicObject p1 = DataStore.newObject("pbs_indicatortype");
        p1.set("number", "P1");
        p1.set("name", "P1");
        // P1 gets one applicable-org row for O2 with include-lower off, so copying this row can be
        // checked.
        DynamicObject row = p1.getDynamicObjectCollection("orgentryentity").addNew();
        row.set("orgbasedata", o2);
        row.set("iscontainlower", false);
        Object p1Id = DataStore.save(p1);
        // P5 is stored at level 5, the deepest level allowed.
        long p5 = store("pbs_indicatortype", "number", "P5", "name", "P5", "level", 5).getLong("id");
        StandinFormView v = open("pbs_indicatortype", null);
        assertEquals(o1, ((DynamicObject) v.getModel().getValue("createorg")).getLong("id"));
        v.f7Click("parent");
        v.pick(p1Id);
        // Choosing P1 as parent copies its org rows into the new type, including the false
        // include-lower flag.
        DynamicObject copied = v.getModel().getEntryRowEntity("orgentryentity", 0);
        assertEquals(o2, copied.getLong("orgbasedata.id"));
        assertFalse(copied.getBoolean("iscontainlower"));
        v.f7Click("parent");
        v.pick(p5);
        // A parent at level 5 would put the child at level 6, so the pick is refused with a tip
        // and parent stays empty.
        assertEquals(List.of("指标分类层级最多5级，请重新选择。"), v.getNotifications("tip"));
        assertNull(v.getModel().getValue("parent"));
        StandinFormView fresh = open("pbs_indicatortype", null);
        fresh.setValueByUser("number", "T");
        fresh.setValueByUser("name", "T");
        fresh.clickToolbarItem("bar_save");
        // Three types: P1, P5 and the new T.
        assertEquals(3, DataStore.query("pbs_indicatortype").length);
        // After save, the number and admin org are locked.
        assertFalse(fresh.isEnabled("number") || fresh.isEnabled("adminorgbo"));
    }

    @Test
    void indicatorTypeList() {
        long p1 = store("pbs_indicatortype", "number", "P1", "name", "P1").getLong("id");
        long c1 = store("pbs_indicatortype", "number", "C1", "name", "C1", "parent", p1).getLong("id");
        StandinListView list = ListRuntime.openList("pbs_indicatortype");
        // The new and delete buttons and the iscontainnow switch are hidden on this list.
        assertFalse(list.isVisible("btnnew") || list.isVisible("btndel") || list.isVisible("iscontainnow"));
        assertEquals("全部分类", list.getTreeModel().getRoot().getText());
        // No operation runs until a tree node is clicked.
        assertNull(list.getLastOperationResult());
        list.clickTreeNode(String.valueOf(p1));
        // Clicking P1 stores "0" under treeNodeClick in the page cache, runs an operation that
        // succeeds, and shows only the child C1.
        assertEquals("0", list.getPageCache().get("treeNodeClick"));
        assertTrue(list.getLastOperationResult().isSuccess());
        assertEquals(List.of(c1), list.getRowPks());
    }
}
