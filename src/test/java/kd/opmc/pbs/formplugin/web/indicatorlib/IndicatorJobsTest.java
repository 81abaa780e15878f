/*
 * Drives the indicator pages through FormRuntime, ImportRuntime and ExportRuntime, using
 * libraries, types and indicators built by store and the lib helper. It covers the indicator list
 * of one library, the library tree, the new-indicator form, the indicator type picker opened from
 * several callers, and import and export. Here o1 and o2 are two orgs. Tests grant the user either
 * admin org o1 alone or all-org permission, and expect types and libraries of o2 only in the
 * latter case.
 */
package kd.opmc.pbs.formplugin.web.indicatorlib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;
import kd.bos.standin.ExportRuntime;
import kd.bos.standin.FormRuntime;
import kd.bos.standin.HostData;
import kd.bos.standin.ImportRuntime;
import kd.bos.standin.StandinFormView;
import kd.bos.standin.StandinListView;

/** Indicator list, tree, edit, type picker, import and export. */
class IndicatorJobsTest extends IndicatorTestBase {

    /**
     * Stores an indicator type owned by the org through adminorgbo. The number doubles as the
     * name, which getCellValue compares against.
     */
    static long type(String number, long org) {
        return store("pbs_indicatortype", "number", number, "name", number, "adminorgbo", org).getLong("id");
    }

    /**
     * Stores an indicator in library lib. All indicators share the name i, so tests tell them
     * apart by id.
     */
    static long ind(long lib) {
        return store("pbs_indicator", "indicatorlib", lib, "indctrname", "i").getLong("id");
    }

    /** The indicator list of the library, opened in app "app". */
    static StandinListView indicators(long lib) {
        // indicatorLibId names the library the list shows. The check-right app "app" is what the
        // type F7 later receives as authorizedAppId.
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("pbs_indicator");
        p.setCustomParam("indicatorLibId", lib);
        p.setCheckRightAppId("app");
        return (StandinListView) FormRuntime.open(p);
    }

    @Test
    void indicatorList() {
        long lib = lib("库A", o1);
        long t1 = type("T1", o1);
        long t2 = type("T2", o2);
        // T3 is stored disabled and without an org, and it is not expected in the picker.
        store("pbs_indicatortype", "number", "T3", "name", "T3", "enable", "0");
        long i1 = ind(lib);
        long i2 = ind(lib);
        // With all-org permission, user 1 sees both T1 of o1 and T2 of o2 in the picker.
        HostData.setAllOrgPerm(1, true);
        login(2, o1);
        // User 2 opens the library and keeps it in edit, so user 1's click on an indicator name
        // below is refused and opens nothing.
        StandinFormView other = open("pbs_indicatorlib", lib);
        login(1, o1);
        StandinListView list = indicators(lib);
        list.clickHyperLink("indctrname", i1);
        assertEquals(List.of("user2正在PC端编辑该记录，请稍后再试或联系系统管理员。"), list.getNotifications("error"));
        assertTrue(list.getShownForms().isEmpty());
        // Closing user 2's form frees the library for the bulk type change.
        other.close();
        list.selectRows(i1, i2);
        list.clickToolbarItem("tblindicatorcategory");
        StandinListView picker = (StandinListView) list.getLastShownForm();
        assertEquals(List.of(t1, t2), picker.getRowPks());
        picker.selectRows(t2);
        // Confirming T2 sets indctrtype on both selected indicators, and the list cell shows the
        // type's name.
        picker.confirmLookup();
        assertEquals(List.of(t2, t2), Stream.of(DataStore.query("pbs_indicator")).map(o -> o.getLong("indctrtype.id"))
            .toList());
        assertEquals("T2", list.getCellValue(i1, "indctrtype.name"));
        assertEquals(List.of("维护指标分类成功。"), list.getNotifications("success"));
        // With the library gone, tblnew reports that the data no longer exists as the second
        // error. The type picker stays the only form shown.
        DataStore.deleteByIds("pbs_indicatorlib", lib);
        list.clickToolbarItem("tblnew");
        assertEquals("当前数据已不存在或已被删除，请关闭页面后重新打开。", list.getNotifications("error").get(1));
        assertEquals(1, list.getShownForms().size());
    }

    /** The indicator tree of libraries, opened by its own form id. */
    static StandinListView libraryTree() {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("pbs_indicatortreelist");
        return (StandinListView) FormRuntime.open(p);
    }

    @Test
    void indicatorTree() {
        // User 1 sees only L1 in the tree. L2 of o2, disabled L3 and L4 (which has no indicator)
        // are all absent, yet the rows still include i3 of disabled L3.
        long l1 = lib("L1", o1);
        long l2 = lib("L2", o2);
        long l3 = store("pbs_indicatorlib", "name", "L3", "enable", "0", "adminorgbo", o1).getLong("id");
        lib("L4", o1);
        long i1 = ind(l1);
        long i2 = ind(l2);
        long i3 = ind(l3);
        HostData.addUserAdminOrgs(1, null, null, null, o1);
        StandinListView list = libraryTree();
        assertEquals(List.of("L1"), list.getTreeModel().getRoot().getChildren().stream().map(n -> n.getText()).toList());
        assertEquals(List.of(i1, i3), list.getRowPks());
        login(2, o1);
        // User 2 with all-org permission sees L1 and L2. Clicking the node of L2, keyed by its id
        // as text, lists only i2.
        HostData.setAllOrgPerm(2, true);
        list = libraryTree();
        assertEquals(List.of("L1", "L2"), list.getTreeModel().getRoot().getChildren().stream().map(n -> n.getText())
            .toList());
        list.clickTreeNode(String.valueOf(l2));
        assertEquals(List.of(i2), list.getRowPks());
    }

    @Test
    @SuppressWarnings("unchecked")
    void indicatorEdit() {
        // Reads the generated field layout of a new indicator. Keys follow FIELDS order, evaltype
        // offers options 10 and 20, indctrdesc is 90px high, and unit, the field passed to lib, is
        // required text of at most 50 characters.
        long lib = lib("库A", o1, "unit");
        StandinListView list = indicators(lib);
        list.clickToolbarItem("tblnew");
        StandinFormView v = list.getLastShownForm();
        Map<String, Map<String, Object>> aps = new LinkedHashMap<>();
        for (Object ap : (List<Object>) v.getCustomControlMetas().get(0).get("items")) {
            aps.put((String) ((Map<String, Object>) ap).get("key"), (Map<String, Object>) ap);
        }
        assertEquals(List.of(FIELDS), List.copyOf(aps.keySet()));
        Map<String, Object> evaltype = (Map<String, Object>) aps.get("evaltype").get("field");
        assertEquals(List.of("10", "20"), ((List<Map<String, Object>>) evaltype.get("items")).stream()
            .map(i -> i.get("value")).toList());
        assertEquals("90px", aps.get("indctrdesc").get("height"));
        Map<String, Object> unit = (Map<String, Object>) aps.get("unit").get("field");
        assertEquals(List.of(true, 50, "text"), List.of(unit.get("mustinput"), unit.get("maxlength"), unit.get("type")));
        assertEquals(lib, v.getModel().getDataEntity().getLong("indicatorlib.id"));
        assertTrue(v.isVisible("unit") && v.isMustInput("unit") && v.isVisible("indctrdesc"));
        assertFalse(v.isMustInput("indctrdesc") || v.isVisible("remarks") || v.isVisible("evalmode"));
        // The value abc is typed before evaltype is set and raises no error, since only one error
        // is expected below. After evaltype 20, -1.5 passes and only 1.5x in qualitybase is
        // refused.
        v.setValueByUser("qualitytarget", "abc");
        v.setValueByUser("evaltype", "20");
        v.setValueByUser("qualitytarget", "-1.5");
        v.setValueByUser("qualitybase", "1.5x");
        assertEquals(List.of("字段“底线值”：须输入数字。"), v.getNotifications("error"));
        v.f7Click("indctrtype");
        // The type F7 opens with organization-scope parameters naming app, the type entity and its
        // org property adminorgbo.
        Map<String, Object> cp = v.getF7ShowParameter().getCustomParams();
        assertEquals(List.of("true", "app", "pbs_indicatortype", "adminorgbo"), List.of(cp.get("organizationScopePermFlag"),
            cp.get("authorizedAppId"), cp.get("authorizedEntityNumber"), cp.get("authorizedPropKey")));
    }

    @Test
    void indicatorTypePicker() {
        long t1 = type("T1", o1);
        long t2 = type("T2", o2);
        HostData.addUserAdminOrgs(1, null, null, null, o1);
        StandinListView list = indicators(lib("库A", o1));
        list.clickToolbarItem("tblnew");
        // With user 1 limited to o1, the indctrtype F7 on a new indicator lists only T1.
        assertEquals(List.of(t1), ids(list.getLastShownForm().f7Click("indctrtype")));
        // A data rule on the type entity that allows number T2 alone makes the parent F7 of a type
        // bill list T2, even though T2 belongs to o2.
        HostData.setDataRule(1, "pbs_indicatortype", new QFilter("number", "=", "T2"));
        BillShowParameter b = new BillShowParameter();
        b.setFormId("pbs_indicatortype");
        b.setCheckRightAppId("app");
        assertEquals(List.of(t2), ids(FormRuntime.open(b).f7Click("parent")));
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("pbs_indicatortype");
        p.setLookUp(true);
        p.setCheckRightAppId("app");
        // Opened as from a platform task with authorizedPerfFileOrg o1, the lookup lists T1.
        p.setCustomParam("isFromPlatformTask", true);
        p.setCustomParam("authorizedPerfFileOrg", String.valueOf(o1));
        assertEquals(List.of(t1), ((StandinListView) FormRuntime.open(p)).getRowPks());
        lib("库B", o1);
        ListShowParameter scope = new ListShowParameter();
        scope.setBillFormId("pbs_indicatortype");
        scope.setLookUp(true);
        scope.setCheckRightAppId("app");
        // With the org-scope flag and authorizedEntityNumber pbs_indicatorlib but no
        // authorizedAppId, the lookup still lists T1 alone.
        scope.setCustomParam("organizationScopePermFlag", "true");
        scope.setCustomParam("authorizedEntityNumber", "pbs_indicatorlib");
        assertEquals(List.of(t1), ((StandinListView) FormRuntime.open(scope)).getRowPks());
    }

    @Test
    void importIndicators() {
        long lib = lib("库A", o1, "indctrname", "unit");
        long t1 = type("T1", o1);
        type("T2", o2);
        HostData.addUserAdminOrgs(1, "app", "pbs_indicatortype", "adminorgbo", o1);
        // The rows are a (type T1 of o1), b (blank unit) and c (type T2 of o2). Only a is saved,
        // with the library taken from the indicatorLibId param and with type T1.
        List<Map<String, Object>> rows = List.of(
            Map.of("indctrname", "a", "indctrnumber", "a", "unit", "个", "indctrtype", "T1"),
            Map.of("indctrname", "b", "indctrnumber", "b", "unit", " "),
            Map.of("indctrname", "c", "indctrnumber", "c", "unit", "个", "indctrtype", "T2"));
        ImportRuntime.ImportResult r = ImportRuntime.run("pbs_indicator", rows, Map.of("indicatorLibId", lib), "app");
        // The extParams carry the library id as text.
        assertEquals(String.valueOf(lib), JSON.parseObject(r.getExtParams()).getString("indicatorLibId"));
        Map<String, Map<String, Object>> cols = r.getHeaderColumns().get(0).getProperties();
        // unit, named to lib, is must-input in the template header, while indctrnumber is not.
        assertEquals(List.of(true, false), List.of(cols.get("unit").get("MustInput"),
            cols.get("indctrnumber").get("MustInput")));
        // The indctrtype reference filter keeps only the ids of types in the user's org o1.
        assertEquals("(id in [" + t1 + "])", r.getRefFilters().get("indctrtype")[0].toString());
        // Row logs come for zero-based rows 2 and then 1. Row 1, which is b, fails because a
        // single space in unit counts as empty.
        assertEquals(List.of(2, 1), r.getRowLogs().stream().map(l -> l.getStartIndex()).toList());
        assertEquals("单位：请填写必填项。", r.getRowLogs().get(1).getMessage());
        DynamicObject saved = r.getSavedObjects().get(0);
        assertEquals(List.of(1, lib, t1), List.of(r.getSavedObjects().size(), saved.getLong("indicatorlib.id"),
            saved.getLong("indctrtype.id")));
    }

    @Test
    void exportLimitsTypes() {
        long t1 = type("T1", o1);
        long t2 = type("T2", o2);
        // With admin org o1 granted for app epa, export offers only T1 as an indctrtype reference;
        // all-org permission adds T2.
        HostData.addUserAdminOrgs(1, "epa", "pbs_indicatortype", "adminorgbo", o1);
        assertEquals(List.of(t1), ids(ExportRuntime.run("pbs_indicator")
            .getRefRecords().get("indctrtype")));
        HostData.setAllOrgPerm(1, true);
        assertEquals(List.of(t1, t2), ids(ExportRuntime.run("pbs_indicator")
            .getRefRecords().get("indctrtype")));
    }
}
