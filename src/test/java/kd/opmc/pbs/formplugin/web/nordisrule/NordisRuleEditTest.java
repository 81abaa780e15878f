/*
 * Works the distribution rule form and the ratio-rule child page it embeds. openRule logs in user
 * 7, stores two level sets and picks the four-level one. That pick opens the child page, whose id
 * the parent keeps in its page cache under showPageId. send pushes a lineRatioRules JSON change
 * through the child's custom control, which writes ratioruleentry rows under the first
 * orgperfentry row. Tests then change score or rank fields, save or submit, and check error
 * notifications, confirms, the child control value and stored rows.
 */
package kd.opmc.pbs.formplugin.web.nordisrule;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormRuntime;
import kd.bos.standin.HostData;
import kd.bos.standin.ListRuntime;
import kd.bos.standin.StandinFormView;
import kd.opmc.pbs.PbsTestBase;

/** Distribution rule, its ratio rules, list, sum tip and their rules. */
class NordisRuleEditTest extends PbsTestBase {
    /**
     * Level ids of the four-level set, indexed 0 to 3 for S, A, B and C, so r() can name levels by
     * index.
     */
    private final long[] lv = new long[4];
    private long set1;
    private long set2;

    /**
     * Stores one hbss_perflevelhr per name and an entry row holding its id and name. Only a set of
     * exactly four names writes lv, so the X,Y set and the five-name set leave it as it is.
     */
    private long levelSet(String... names) {
        DynamicObject set = DataStore.newObject("hbss_perflevelset");
        for (int i = 0; i < names.length; i++) {
            long id = (Long) store("hbss_perflevelhr", "name", names[i]).getPkValue();
            if (names.length == 4) {
                lv[i] = id;
            }
            DynamicObject row = set.getDynamicObjectCollection("entryentity").addNew();
            row.set("id", id);
            row.set("levelname", names[i]);
        }
        return (Long) DataStore.save(set);
    }

    /** Level sets S,A,B,C and X,Y; a new rule (new-bill right when granted) with S,A,B,C picked. */
    private StandinFormView openRule(boolean grant) {
        login(7, 1);
        if (grant) {
            // Grants user 7 a permission on pbs_nordisrule. Without it, the rule and its child
            // page open read-only.
            HostData.grantPermission(7, "24BC1SMQXGOE", "pbs_nordisrule", "47156aff000000ac");
        }
        set1 = levelSet("S", "A", "B", "C");
        set2 = levelSet("X", "Y");
        StandinFormView v = open("pbs_nordisrule", null);
        v.f7Click("indperflevel");
        // Picking S,A,B,C fills the level rows and opens the ratio-rule child page.
        v.pick(set1);
        return v;
    }

    private static DynamicObjectCollection sub(StandinFormView v, String entry) {
        // Reads the named entry under row 0 of orgperfentry.
        return v.getModel().getDataEntity(true).getDynamicObjectCollection("orgperfentry").get(0)
            .getDynamicObjectCollection(entry);
    }

    private static StandinFormView child(StandinFormView v) {
        return StandinFormView.getPage(v.getPageCache().get("showPageId"));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> controlRules(StandinFormView child) {
        // Returns the rules the child control currently holds, so tests can check it agrees with
        // ratioruleentry.
        return (List<Object>) ((Map<String, Object>) child.getControlValue("customcontrolap")).get("lineRatioRules");
    }

    /** A rule of the ratio control: formula, operators, values and level indexes. */
    private String r(String exp, String ope1, Integer n1, String ope2, Integer n2, int... levels) {
        JSONObject o = new JSONObject();
        o.put("expType", exp);
        o.put("opeOne", ope1);
        o.put("numOne", n1);
        o.put("opeTwo", ope2);
        o.put("numTwo", n2);
        o.put("mulScoreLevels", Arrays.stream(levels).mapToObj(i -> String.valueOf(lv[i])).toList());
        return o.toJSONString();
    }

    private String eq(int n, int... levels) {
        // Equality rule with only the second operator set. For example, eq(20, 0) means S is
        // exactly 20%.
        return r("1", null, null, "=", n, levels);
    }

    private static void send(StandinFormView v, String... rules) {
        // All given rules go into one change event, replacing what the control held before.
        child(v).customEvent("customcontrolap", "change", "{\"lineRatioRules\":[" + String.join(",", rules) + "]}");
    }

    private static String lastError(StandinFormView v) {
        List<String> errors = v.getNotifications("error");
        // Gives "" when there is no error, so a contains check fails instead of throwing.
        return errors.isEmpty() ? "" : errors.get(errors.size() - 1);
    }

    private static void style(StandinFormView v, String style) {
        v.setValueByUser("defaultlevelstyle", style);
        // Changing the level style asks for confirmation, and Yes lets the change go through.
        v.answerConfirm(MessageBoxResult.Yes);
    }

    private static void named(StandinFormView v) {
        v.setValueByUser("number", "R1");
        v.setValueByUser("name", "Rule");
    }

    @Test
    void ruleEditJob() {
        StandinFormView v = openRule(true);
        StandinFormView blank = open("pbs_nordisrule", null);
        // A second blank rule takes the end-level switch on its own, without any level set picked.
        blank.setValueByUser("isendeflevelrule", true);
        assertTrue(blank.getModel().getDataEntity().getBoolean("isendeflevelrule"));
        // Convert rows follow the order of set1, so row 3 is C.
        assertEquals(lv[3], sub(v, "levelconvertentry").get(3).getLong("scorelevelid"));
        v.setValueByUser("isendeflevelrule", true);
        style(v, "1");
        // Style 1 scores by points: the score system becomes required and maxrank is hidden.
        assertTrue(v.isMustInput("scoresystem"));
        assertFalse(v.isVisible("maxrank"));
        assertEquals("<=", sub(v, "levelconvertentry").get(1).getString("scoremaxoperation"));
        long ss = (Long) store("hbss_scoresystem", "minscore", 0, "maxscore", 100).getPkValue();
        v.f7Click("scoresystem");
        v.pick(ss);
        // Minimum scores 90, 70 and 50 for rows 0 to 2. The saved check below shows row 3 (C) gets
        // a maximum of 50 from row 2's minimum.
        int[] mins = {90, 70, 50};
        for (int i = 0; i < 3; i++) {
            v.setValueByUser("minscore", new BigDecimal(mins[i]), i);
        }
        // 10 + 20 + 30 + 40 = 100, one rule per level.
        send(v, eq(10, 0), eq(20, 1), eq(30, 2), eq(40, 3));
        named(v);
        v.invokeOperation("save");
        DynamicObject saved = DataStore.query("pbs_nordisrule")[0].getDynamicObjectCollection("orgperfentry").get(0);
        DynamicObjectCollection conv = saved.getDynamicObjectCollection("levelconvertentry");
        assertEquals(0, new BigDecimal(50).compareTo(conv.get(3).getBigDecimal("maxscore")));
        assertEquals(4, saved.getDynamicObjectCollection("ratioruleentry").size());
        assertEquals(4, controlRules(child(v)).size());
    }

    @Test
    void confirmsOfLevelSetScoreSystemAndStyle() {
        StandinFormView v = openRule(true);
        StandinFormView first = child(v);
        // Changing the level set after one is picked first asks for confirmation, so the F7
        // returns null. Cancel leaves no candidates.
        assertNull(v.f7Click("indperflevel"));
        v.answerConfirm(MessageBoxResult.Cancel);
        assertTrue(v.getF7Candidates().isEmpty());
        assertNull(v.f7Click("indperflevel"));
        v.answerConfirm(MessageBoxResult.Yes);
        // After Yes, the F7 offers only set2, not the set already chosen.
        assertEquals(List.of(set2), v.getF7Candidates().stream().map(DynamicObject::getPkValue).toList());
        v.pick(set2);
        assertEquals(2, sub(v, "levelconvertentry").size());
        // Replacing the level set closes the old child page and shows a new one.
        assertTrue(first.isClosed());
        assertNotSame(first, child(v));
        v.setValueByUser("isendeflevelrule", true);
        style(v, "1");
        long ss1 = (Long) store("hbss_scoresystem", "minscore", 0, "maxscore", 100).getPkValue();
        long ss2 = (Long) store("hbss_scoresystem", "minscore", 0, "maxscore", 5).getPkValue();
        v.f7Click("scoresystem");
        v.pick(ss1);
        // Changing the score system also asks for confirmation first.
        assertNull(v.f7Click("scoresystem"));
        v.answerConfirm(MessageBoxResult.Yes);
        v.pick(ss2);
        assertEquals(ss2, v.getModel().getDataEntity().getLong("scoresystem.id"));
        int confirms = v.getConfirms().size();
        v.setValueByUser("defaultlevelstyle", "2");
        v.answerConfirm(MessageBoxResult.Cancel);
        assertEquals("1", v.getModel().getValue("defaultlevelstyle"));
        // A cancelled style change keeps "1", records one more confirm and leaves none pending.
        assertEquals(confirms + 1, v.getConfirms().size());
        assertNull(v.getPendingConfirm());
        style(v, "2");
        // Style 2 ranks by position: the score system is cleared and hidden.
        assertNull(v.getModel().getValue("scoresystem"));
        assertFalse(v.isVisible("scoresystem"));
        // The last row's maxrank is fixed at 100 and locked. With the two-level set2 that is row
        // 1, but with the five-level set3 row 1 opens and row 4 is locked.
        assertEquals(100, sub(v, "levelconvertentry").get(1).getInt("maxrank"));
        assertFalse(v.isEnabled("maxrank", 1));
        long set3 = levelSet("V", "W", "X", "Y", "Z");
        v.f7Click("indperflevel");
        v.answerConfirm(MessageBoxResult.Yes);
        v.pick(set3);
        assertTrue(v.isEnabled("maxrank", 1));
        assertFalse(v.isEnabled("maxrank", 4));
    }

    @Test
    void scoreAndRankOrderRangesAndOperatorMirroring() {
        StandinFormView v = openRule(true);
        v.setValueByUser("isendeflevelrule", true);
        style(v, "1");
        // This score system runs from 10 to 100, so minimum scores are checked against both ends.
        Object ss = store("hbss_scoresystem", "minscore", 10, "maxscore", 100).getPkValue();
        v.f7Click("scoresystem");
        v.pick(ss);
        DynamicObjectCollection rows = sub(v, "levelconvertentry");
        v.setValueByUser("minscore", new BigDecimal(150), 0);
        assertTrue(lastError(v).contains("基准最高分"));
        v.setValueByUser("minscore", new BigDecimal(5), 0);
        // A score below the system minimum is rejected and the cell is cleared.
        assertTrue(lastError(v).contains("基准最低分"));
        assertNull(rows.get(0).get("minscore"));
        v.setValueByUser("minscore", new BigDecimal(90), 0);
        v.setValueByUser("minscore", new BigDecimal(95), 1);
        // Row 1's 95 is above row 0's 90, which breaks the descending order. Row 1's minimum is
        // cleared, and row 2's maximum, taken from it, is empty too.
        assertTrue(lastError(v).contains("降序"));
        assertNull(rows.get(1).get("minscore"));
        assertNull(rows.get(2).get("maxscore"));
        v.setValueByUser("scoreminoperation", "<=", 0);
        // Operators mirror between rows: row 0's minimum "<=" makes row 1's maximum "<".
        assertEquals("<", rows.get(1).getString("scoremaxoperation"));
        v.invokeOperation("save");
        // Rows left without a minimum score block the save.
        assertTrue(lastError(v).contains("最低分"));
        style(v, "2");
        rows = sub(v, "levelconvertentry");
        // In rank style, the first row's minrank starts at 0.
        assertEquals(0, rows.get(0).getInt("minrank"));
        v.setValueByUser("maxrank", 100, 0);
        // A maxrank of 100 on row 0 is rejected with the 0~100 message.
        assertTrue(lastError(v).contains("0~100"));
        v.setValueByUser("maxrank", 30, 0);
        // Row 0's maxrank of 30 becomes row 1's minrank.
        assertEquals(30, rows.get(1).getInt("minrank"));
        v.setValueByUser("maxrank", 20, 1);
        assertTrue(lastError(v).contains("升序"));
        // 20 is below row 1's minrank of 30, which breaks the ascending order, so maxrank resets
        // to 0.
        assertEquals(0, rows.get(1).get("maxrank"));
        v.setValueByUser("maxrank", 101, 1);
        assertTrue(lastError(v).contains("0~100"));
        v.setValueByUser("scoremaxoperation", "<", 0);
        // Mirroring works the other way in rank style: row 0's maximum "<" makes row 1's minimum
        // "<=".
        assertEquals("<=", rows.get(1).getString("scoreminoperation"));
        v.invokeOperation("save");
        assertTrue(lastError(v).contains("0~100"));
        // Both failed saves left nothing stored.
        assertEquals(0, DataStore.query("pbs_nordisrule").length);
    }

    @Test
    void saveChecksOfRatioRules() {
        StandinFormView v = openRule(true);
        named(v);
        // Each case gives the message fragment expected first, then the rules sent. In turn: C has
        // no rule; 20+30+20+20 = 90, which is not 100; every rule is a range; every rule is
        // "unlimited"; row 2 has "=" with no value.
        String[][] cases = {
            {"等级“C”", eq(20, 0), eq(30, 1), eq(50, 2)},
            {"之和须等于100%", eq(20, 0), eq(30, 1), eq(20, 2), eq(20, 3)},
            {"全部设为区间", r("2", ">", 10, "<", 30, 0, 1), r("2", ">", 10, "<", 30, 2, 3)},
            {"全部设为“不限制”", r("3", null, null, null, null, 0, 1), r("3", null, null, null, null, 2, 3)},
            {"第“2”行", eq(20, 0, 1), r("1", null, null, "=", null, 2), eq(20, 3)}};
        for (String[] c : cases) {
            send(v, Arrays.copyOfRange(c, 1, c.length));
            v.invokeOperation("save");
            assertTrue(lastError(v).contains(c[0]), c[0] + " / " + lastError(v));
        }
        assertEquals(0, DataStore.query("pbs_nordisrule").length);
        // A mix of "=", "<=" and ">=" rules covering all four levels saves.
        send(v, eq(20, 0), r("1", null, null, "<=", 30, 1), r("1", null, null, ">=", 10, 2), eq(40, 3));
        v.invokeOperation("save");
        assertTrue(v.getLastOperationResult().isSuccess());
        DynamicObject saved = DataStore.query("pbs_nordisrule")[0];
        // With the end-level switch off, the saved rule stores no convert rows.
        assertTrue(saved.getDynamicObjectCollection("orgperfentry").get(0)
            .getDynamicObjectCollection("levelconvertentry").isEmpty());
        send(v, eq(20, 0), eq(30, 1), eq(50, 2));
        v.invokeOperation("submit");
        assertTrue(v.getLastOperationResult().isSuccess());
    }

    @Test
    void ratioRuleJob() {
        StandinFormView v = openRule(true);
        StandinFormView c = child(v);
        assertSame(v, c.getParentView());
        // The child opens inside the nordisrulesetap container of the parent view.
        assertEquals("nordisrulesetap", c.getFormShowParameter().getOpenStyle().getTargetKey());
        Map<?, ?> data = (Map<?, ?>) c.getControlValue("customcontrolap");
        assertEquals(Boolean.FALSE, data.get("readOnly"));
        // allScoreLevels follows the level order, so entry 3 is C.
        assertEquals("C", ((List<Map<?, ?>>) data.get("allScoreLevels")).get(3).get("title"));
        // S and A together at most 60%, and S alone below 20%. Both rules are stored, and the
        // first keeps 60 with the ids of S and A.
        send(v, r("1", null, null, "<=", 60, 0, 1), r("1", null, null, "<", 20, 0));
        DynamicObjectCollection rules = sub(v, "ratioruleentry");
        assertEquals(60, rules.get(0).getInt("numtwo"));
        assertEquals(List.of(lv[0], lv[1]), rules.get(0).getDynamicObjectCollection("mulscorelevels").stream()
            .map(o -> o.getLong("fbasedataid_id")).toList());
        v.getModel().createNewEntryRow("orgperfentry");
        FormShowParameter p = new FormShowParameter();
        p.setFormId("pbs_ratiorule");
        // A ratio page opened with index 1 writes into the second orgperfentry row. Row 0 keeps
        // its two rules.
        p.setCustomParam("index", 1);
        FormRuntime.open(p, v).customEvent("customcontrolap", "change", "{\"lineRatioRules\":[" + eq(30, 2) + "]}");
        assertEquals(2, sub(v, "ratioruleentry").size());
        assertEquals(30, v.getModel().getDataEntity(true).getDynamicObjectCollection("orgperfentry").get(1)
            .getDynamicObjectCollection("ratioruleentry").get(0).getInt("numtwo"));
    }

    @Test
    void ratioRuleValidation() {
        StandinFormView v = openRule(true);
        // Two baseline rules. Each case below must be refused with one more error on the child,
        // while the entry and the control both keep these two rules.
        send(v, r("1", null, null, "<=", 60, 0, 1), r("1", null, null, "<=", 20, 0));
        // Example: with S+A ≤ 60, S alone may be 1~60, so 70 fails. With S+A < 60 the range
        // becomes 1~59, so 60 fails.
        String[][] cases = {
            {"仅支持三个等级", r("1", null, null, "<", 9, 0, 1, 2, 3)},
            {"最大次数：2", r("1", null, null, "<=", 60, 0, 1), eq(20, 0), eq(30, 0, 2)},
            {"相同组合等级", eq(3, 1, 2), eq(2, 1, 2)},
            {"已单独设置", eq(3, 2), eq(2, 2)},
            {"最低比例＜最高比例", r("2", ">", 10, "<", 10, 2)},
            {"举例说明", eq(30, 0, 1), eq(30, 1, 2)},
            {"1~60", r("1", null, null, "<=", 60, 0, 1), eq(70, 0)},
            {"1~59", r("1", null, null, "<", 60, 0, 1), eq(60, 0)},
            {"设定为“默认”", r("1", null, null, "<=", 60, 0, 1), r("2", ">", 10, "<", 20, 0)}};
        for (String[] c : cases) {
            int errors = child(v).getNotifications("error").size();
            send(v, Arrays.copyOfRange(c, 1, c.length));
            assertEquals(errors + 1, child(v).getNotifications("error").size());
            assertTrue(lastError(child(v)).contains(c[0]), c[0] + " / " + lastError(child(v)));
            assertEquals(2, sub(v, "ratioruleentry").size());
            assertEquals(2, controlRules(child(v)).size());
        }
    }

    @Test
    void rightsAndCodingRuleFromHostData() {
        // With no coding rule and no grant, the number is locked, and the child page opens in VIEW
        // with its control readOnly.
        HostData.setCodeRule("pbs_nordisrule", null);
        StandinFormView v = openRule(false);
        assertFalse(v.isEnabled("number"));
        assertEquals(OperationStatus.VIEW, child(v).getFormShowParameter().getStatus());
        assertEquals(Boolean.TRUE, ((Map<?, ?>) child(v).getControlValue("customcontrolap")).get("readOnly"));
        Object pk = store("pbs_nordisrule", "number", "R2", "name", "R2").getPkValue();
        BillShowParameter p = new BillShowParameter();
        p.setFormId("pbs_nordisrule");
        p.setPkId(pk);
        p.setStatus(OperationStatus.EDIT);
        // Without the edit grant, opening a stored rule in EDIT still gives a VIEW child.
        assertEquals(OperationStatus.VIEW, child(FormRuntime.open(p)).getFormShowParameter().getStatus());
        HostData.grantPermission(7, "24E05ECYZ6K0", "pbs_nordisrule", "4715a0df000000ac");
        FormRuntime.reset();
        // After the second grant and a runtime reset, the child follows the EDIT status.
        assertEquals(OperationStatus.EDIT, child(FormRuntime.open(p)).getFormShowParameter().getStatus());
    }

    @Test
    void ruleListJob() {
        // The list hides the version-compare button.
        assertFalse(ListRuntime.openList("pbs_nordisrule").isVisible("versionchangecomparebtn"));
    }

    @Test
    void ratioTipJob() {
        StandinFormView v = openRule(true);
        named(v);
        // Both rules are "< 10", so the maximum ratios add up to only 20. Save then shows a modal
        // checksum tip instead of storing anything.
        send(v, r("1", null, null, "<", 10, 0, 1), r("1", null, null, "<", 10, 2, 3));
        v.invokeOperation("save");
        StandinFormView tip = v.getLastShownForm();
        assertEquals("pbs_checksumtip", tip.getFormShowParameter().getFormId());
        assertEquals(ShowType.Modal, tip.getFormShowParameter().getOpenStyle().getShowType());
        assertTrue(((String) tip.getControlValue("description")).contains("“最大比例”之和"));
        tip.clickButton("btniknow");
        // The button closes the tip, and nothing has been saved.
        assertTrue(tip.isClosed());
        assertEquals(0, DataStore.query("pbs_nordisrule").length);
    }
}
