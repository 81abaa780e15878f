/*
 * Backs a child form whose custom control edits the ratio rules of one row of the parent view's
 * orgperfentry entry. On binding, it pushes the parent's performance levels and the saved rules
 * into the control. When the control sends a custom event with the edited rule list, the rules are
 * validated against one another using a per-level index of the rules that reference each level. If
 * validation passes, the parent's ratioruleentry is rebuilt from the list and sent back to the
 * parent view; if it fails, an error is shown and the control is reloaded from the parent model.
 * The rule data itself lives only in the parent model, so nothing is kept between events.
 */
package kd.opmc.pbs.formplugin.web.nordisrule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.opmc.pbs.common.enums.ExpTypeEnum;
import kd.opmc.pbs.common.enums.OpeTypeEnum;

/**
 * @Title: 行规则-比例规则编辑页面
 */
public final class RatioRuleEdit extends HRDataBaseEdit {

    /**
     * 行规则-比例规则
     */
    private static final String LINE_RATIO_RULES = "lineRatioRules";

    /**
     * 修改的行
     */
    private static final String UPDATE_ROW = "updateRow";

    /**
     * 行号
     */
    private static final String ROW = "row";

    /**
     * Keys without the _M suffix name columns of the parent's ratioruleentry; each _M twin is the
     * matching key in the JSON exchanged with the custom control, which the check methods and
     * buildLineRatioRules use.
     */
    private static final String OPE_TWO = "opetwo";

    private static final String OPE_TWO_M = "opeTwo";

    private static final String NUM_TWO = "numtwo";

    private static final String NUM_TWO_M = "numTwo";

    private static final String EXP_TYPE = "exptype";

    private static final String EXP_TYPE_M = "expType";

    private static final String NUM_ONE = "numone";

    private static final String NUM_ONE_M = "numOne";

    private static final String OPE_ONE = "opeone";

    private static final String OPE_ONE_M = "opeOne";

    /**
     * Custom show parameter holding the orgperfentry row whose rules are loaded; when it is
     * missing, row 0 is used.
     */
    private static final String INDEX = "index";

    /**
     * Resource project name passed to every ResManager.loadKDString call for the error messages.
     */
    private static final String HR_PBS_FORMPLUGIN = "opmc-pbs-formplugin";

    /**
     * 组合等级中最多支持的等级数量
     */
    private static final int MAX_COMBO_LEVELS = 3;

    /**
     * 组合等级中的单个等级可以被引用的最大次数
     */
    private static final int MAX_LIMIT_USAGE = 2;

    @Override
    public void registerListener(EventObject ev) {
        super.registerListener(ev);
    }

    /**
     * Handles the payload the custom control posts: a JSON object whose lineRatioRules is the full
     * rule list and whose optional updateRow is the 0-based index of the row just edited. A
     * lineRatioRules that is not an array is ignored. On failed validation the control is reloaded
     * from the parent model, which discards the client edits. On success every rule, including
     * rows with no levels, is written to the parent.
     */
    public void customEvent(CustomEventArgs ce) {
        String eventArgs = ce.getEventArgs();
        // fastjson parses into a plain HashMap, so nested arrays arrive as JSONArray and nested
        // objects as JSONObject, which the instanceof test below relies on.
        @SuppressWarnings("unchecked") Map<String, Object> requestMap = JSON.parseObject(eventArgs, HashMap.class);
        Object lineRatioRules = requestMap.get(LINE_RATIO_RULES);
        Object updateRow = requestMap.get(UPDATE_ROW);
        if (lineRatioRules instanceof JSONArray) {
            JSONArray lineRatioRulesAr = (JSONArray) lineRatioRules;
            if (!checkRatioRule(lineRatioRulesAr, updateRow)) {
                refreshCustomControlAp();
                return;
            }
            // Rewrites ratioruleentry under the orgperfentry row named by the index parameter (row
            // 0 by default), the row buildLineRatioRules loaded, from the validated list.
            Object index = this.getView().getFormShowParameter().getCustomParam(INDEX);
            createRatioRuleEntity(lineRatioRulesAr, index == null ? 0 : Integer.parseInt(index.toString()));
        }
    }

    /**
     * 获取等级id和名称的映射
     *
     * @return
     */
    private Map<String, String> getLevelIdNameMap() {
        // 所有的等级id和名称（保证顺序）
        Map<String, String> levelIdNameMap = new LinkedHashMap<>(16);
        // Levels come from the parent's indperflevel reference and its entryentity. Without a
        // parent view, or with no level reference or no entries, the map stays empty.
        if (this.getView().getParentView() != null) {
            DynamicObject model = this.getView().getParentView().getModel().getDataEntity();
            DynamicObject indPerfLevel = model.getDynamicObject("indperflevel");
            if (indPerfLevel != null && indPerfLevel.getDynamicObjectCollection("entryentity") != null) {
                DynamicObjectCollection indPerfLevelEntry = indPerfLevel.getDynamicObjectCollection("entryentity");
                for (DynamicObject entry : indPerfLevelEntry) {
                    // Keys are the entry ids as decimal strings, the same string form the control
                    // uses in mulScoreLevels; the LinkedHashMap keeps entry order.
                    levelIdNameMap.put(String.valueOf(entry.getLong("id")), entry.getString("levelname"));
                }
            }
        }
        return levelIdNameMap;
    }

    /**
     * 校验规则
     *
     * @param lineRatioRules
     * @param updateRow 修改的行号
     * @return
     */
    private boolean checkRatioRule(JSONArray lineRatioRules, Object updateRow) {
        // 所有的等级id和名称（保证顺序）
        Map<String, String> levelIdNameMap = getLevelIdNameMap();
        // With no configured levels, validation fails here without showing any notification, and
        // customEvent then just reloads the control.
        if (ObjectUtils.isEmpty(levelIdNameMap)) {
            return false;
        }
        // 保存所有等级关联的比例规则
        Map<String, Object> levelMixData = new HashMap<>(16);
        // Seeds every known level with null. handleLevelMixData replaces the null with a list on
        // first use, and the check methods treat null as a level not yet referenced. A level id
        // not in this map still gets an entry once a rule uses it.
        levelIdNameMap.forEach((levelId, levelName) -> {
            levelMixData.put(levelId, null);
        });
        // 保存修改的比例规则
        JSONObject updateRatioRule = null;
        // Validates rules incrementally: each row is checked only against the rows before it and
        // is then added to the index, so the first conflicting row stops the loop. Example: rows
        // {S,A,B} and {S,A} pass, then a third row {B} fails in checkLevel because the rules
        // around B already hold two distinct level sets.
        for (int i = 0; i < lineRatioRules.size(); i++) {
            JSONObject ratioRule = lineRatioRules.getJSONObject(i);
            JSONArray mulScoreLevels = ratioRule.getJSONArray("mulScoreLevels");
            // Rows with no levels are neither checked nor indexed, but createRatioRuleEntity still
            // writes them.
            if (mulScoreLevels == null || mulScoreLevels.size() == 0) {
                continue;
            }
            // 行号和修改的行号相同，不进行check
            if (!ObjectUtils.isEmpty(updateRow) && (int) updateRow == i) {
                updateRatioRule = ratioRule;
                // Remembers the edited row index in this view's page cache under updateRow.
                this.getView().getPageCache().put(UPDATE_ROW, Integer.toString(i));
                continue;
            }
            if (!checkRatioRuleItem(ratioRule, levelMixData)) {
                return false;
            }
            // 行号
            ratioRule.put(ROW, i + 1);
            // 等级关联的比例规则数据
            handleLevelMixData(ratioRule, levelMixData);
        }
        // 校验修改行的等级
        if (updateRatioRule != null && !checkRatioRuleItem(updateRatioRule, levelMixData)) {
            return false;
        }
        return true;
    }

    /**
     * 校验规则
     *
     * @param ratioRule
     * @param levelMixData
     * @return
     */
    private boolean checkRatioRuleItem(JSONObject ratioRule, Map<String, Object> levelMixData) {
        // 最多支持三个等级组合
        JSONArray mulScoreLevels = ratioRule.getJSONArray("mulScoreLevels");
        // The size counts array entries, not distinct ids, so a repeated id still counts toward
        // MAX_COMBO_LEVELS.
        if (mulScoreLevels.size() > MAX_COMBO_LEVELS) {
            this.getView().showErrorNotification(ResManager.loadKDString("仅支持三个等级组合设置。（例如：不支持设置A+B+C+D≤10%。）。", "RatioRuleEdit_13", HR_PBS_FORMPLUGIN));
            return false;
        }
        // Order matters: the usage and duplicate check runs before checkLevel, so checkLevel only
        // sees levels used by at most one stored rule, and never a stored rule with exactly the
        // same level set.
        if (!uniqueLimitCheck(mulScoreLevels, levelMixData)) {
            return false;
        }
        if (!checkLevel(ratioRule, levelMixData)) {
            return false;
        }
        return true;
    }

    /**
     * 校验等级
     *
     * @param ratioRule
     * @param levelMixData
     * @return
     */
    private boolean checkLevel(JSONObject ratioRule, Map<String, Object> levelMixData) {
        // A BETWEEN formula needs a strictly larger upper bound. For example, numOne 10 with
        // numTwo 10 fails, while 10 with 11 passes. If either bound is missing, the order check is
        // skipped.
        String expType = ratioRule.getString(EXP_TYPE_M);
        Integer numOne = ratioRule.getInteger(NUM_ONE_M);
        Integer numTwo = ratioRule.getInteger(NUM_TWO_M);
        if (ExpTypeEnum.BETWEEN.getValue().equals(expType) && numOne != null && numTwo != null) {
            if (numTwo <= numOne) {
                this.getView().showErrorNotification(ResManager.loadKDString("“区间”公式应满足：最低比例＜最高比例。", "RatioRuleEdit_26", HR_PBS_FORMPLUGIN));
                return false;
            }
        }

        JSONArray mulScoreLevels = ratioRule.getJSONArray("mulScoreLevels");
        // Level ids are compared as sets of strings, so order and repeats inside mulScoreLevels do
        // not affect the combination tests below.
        Set<String> mulScoreLevelIdSet =
                mulScoreLevels.stream().map(Object::toString).collect(Collectors.toSet());
        JSONObject firstRatioRule = null;
        int count = 0;
        // comboLevelList collects each distinct level set among the stored rules that share a
        // level with this rule, plus the rules sharing a level with those; count is its size.
        // firstRatioRule ends up as the last stored rule that directly shares a level with this
        // one.
        List<Set<String>> comboLevelList = new ArrayList<>(10);
        for (int i = 0; i < mulScoreLevels.size(); i++) {
            String levelId0 = mulScoreLevels.getString(i);
            @SuppressWarnings("unchecked")
            List<JSONObject> scoreLevelList0 = (List<JSONObject>) levelMixData.get(levelId0);
            if (scoreLevelList0 == null || scoreLevelList0.isEmpty()) {
                continue;
            }
            // A level of this rule that is already used by two stored rules is rejected.
            if (scoreLevelList0.size() >= MAX_LIMIT_USAGE) {
                this.getView().showErrorNotification(ResManager.loadKDString(
                        "组合等级中的任意“等级”只能再单独或组合设置另外一次等级比例规则，且设置后等级组合中的其他“等级”不支持再设置等级。"
                                + " 举例说明：已设置“S+A+B≤60”，可再设置“S+A≤20”；已设置“S+A+B≤60”，“S+A≤20”，不可再设置“B≤40”。",
                        "RatioRuleEdit_23", HR_PBS_FORMPLUGIN));
                return false;
            }
            for (JSONObject scoreLevelObj : scoreLevelList0) {
                JSONArray scoreLevel1 = scoreLevelObj.getJSONArray("mulScoreLevels");
                Set<String> scoreLevelSet1 = scoreLevel1.stream().map(Object::toString).collect(Collectors.toSet());
                // Two combinations of two or more levels each may overlap only when one contains
                // the other. For example, {S,A,B} with {S,A} passes, while {S,A} with {A,B} fails.
                // A single level set against a combination skips this test.
                if (mulScoreLevelIdSet.size() >= 2 && scoreLevelSet1.size() >= 2) {
                    if (!mulScoreLevelIdSet.containsAll(scoreLevelSet1) && !scoreLevelSet1.containsAll(mulScoreLevelIdSet)
                            && !mulScoreLevelIdSet.equals(scoreLevelSet1)) {
                        this.getView().showErrorNotification(ResManager.loadKDString(
                                "组合等级中的任意“等级”只能再单独或组合设置另外一次等级比例规则，且设置后等级组合中的其他“等级”不支持再设置等级。"
                                        + " 举例说明：已设置“S+A+B≤60”，可再设置“S+A≤20”；已设置“S+A+B≤60”，“S+A≤20”，不可再设置“B≤40”。",
                                "RatioRuleEdit_23", HR_PBS_FORMPLUGIN));
                        return false;
                    }
                }
                for (int j = 0; j < scoreLevel1.size(); j++) {
                    String levelId1 = scoreLevel1.getString(j);
                    @SuppressWarnings("unchecked")
                    List<JSONObject> scoreLevelList1 = (List<JSONObject>) levelMixData.get(levelId1);
                    // scoreLevelList1 is never null here: levelId1 belongs to a rule already
                    // stored in levelMixData, and handleLevelMixData put that rule under each of
                    // its levels.
                    for (JSONObject itemScoreLevelObj : scoreLevelList1) {
                        JSONArray scoreLevel2 = itemScoreLevelObj.getJSONArray("mulScoreLevels");
                        Set<String> itemScoreLevelSet =
                                scoreLevel2.stream().map(Object::toString).collect(Collectors.toSet());
                        // List.contains uses Set.equals, so a level set reached through several of
                        // its levels is counted once.
                        if (!comboLevelList.contains(itemScoreLevelSet)) {
                            comboLevelList.add(itemScoreLevelSet);
                            count++;
                        }
                    }
                }
                firstRatioRule = scoreLevelObj;
            }
        }
        // 最多可设置两个组合等级，其他的必须设置为单个等级
        if (count >= MAX_LIMIT_USAGE) {
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "组合等级中的任意“等级”只能再单独或组合设置另外一次等级比例规则，且设置后等级组合中的其他“等级”不支持再设置等级。"
                            + " 举例说明：已设置“S+A+B≤60”，可再设置“S+A≤20”；已设置“S+A+B≤60”，“S+A≤20”，不可再设置“B≤40”。",
                    "RatioRuleEdit_23", HR_PBS_FORMPLUGIN));
            return false;
        }

        // 目前只有一个组合等级，其他的必须设置为单个等级，并且单个等级中的公式为默认
        if (count == 1) {
            String firstLevelExpType = firstRatioRule.getString(EXP_TYPE_M);
            // 两条规则的公式都为默认时，校验两者的比例值
            if (ExpTypeEnum.DEFAULT.getValue().equals(firstLevelExpType) && ExpTypeEnum.DEFAULT.getValue().equals(expType)) {
                // Calls the two-rule overload, not the list validator above; it returns true when
                // either operator or either value is missing.
                return checkRatioRule(firstRatioRule, ratioRule);
            }
            // firstRatioRule：mulScoreLevels必定是组合等级
            if (mulScoreLevels.size() == 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前的“等级”已被“组合等级”已使用，等级的“公式”应设定为“默认”。", "RatioRuleEdit_7", HR_PBS_FORMPLUGIN));
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("“组合等级”包含其他已使用等级，请先将其他已使用等级的“公式”设定为“默认”。", "RatioRuleEdit_10", HR_PBS_FORMPLUGIN));
            }
            return false;
        }
        return true;
    }

    /**
     * 校验等级比例规则
     *
     * @param firstRatioRule
     * @param ratioRule
     * @return
     */
    private boolean checkRatioRule(JSONObject firstRatioRule, JSONObject ratioRule) {
        // Compares the numTwo/opeTwo pairs of two overlapping DEFAULT rules. The rule with more
        // levels becomes N and the other becomes M. isSubCombo is true when the stored rule is the
        // larger one, so the current rule's value is the one being limited; a tie puts the current
        // rule in N. The N operator picks the helper: LESSTHAN goes to checkLessThan, the other
        // four listed operators go to checkNotLessThan, and anything else passes.
        Integer compareValN;
        String opeN;
        JSONArray firstLevelArr = firstRatioRule.getJSONArray("mulScoreLevels");
        Integer firstLevelNumTwo = firstRatioRule.getInteger(NUM_TWO_M);
        String firstLevelOpeTwo = firstRatioRule.getString(OPE_TWO_M);

        JSONArray levelArr = ratioRule.getJSONArray("mulScoreLevels");
        Integer numTwo = ratioRule.getInteger(NUM_TWO_M);
        String opeTwo = ratioRule.getString(OPE_TWO_M);
        Integer compareValM;
        String opeM;
        boolean isSubCombo;
        // N取等级更多的规则，M取另一条规则
        if (firstLevelArr.size() > levelArr.size()) {
            compareValN = firstLevelNumTwo;
            opeN = firstLevelOpeTwo;
            compareValM = numTwo;
            opeM = opeTwo;
            isSubCombo = true;
        } else {
            compareValN = numTwo;
            opeN = opeTwo;
            compareValM = firstLevelNumTwo;
            opeM = firstLevelOpeTwo;
            isSubCombo = false;
        }

        if (StringUtils.isNotEmpty(opeN) && StringUtils.isNotEmpty(opeM) && compareValN != null
                && compareValM != null) {
            OpeTypeEnum opeTypeEnumN = OpeTypeEnum.valueToEnum(opeN);
            OpeTypeEnum opeTypeEnumM = OpeTypeEnum.valueToEnum(opeM);
            // firstRatioRule always comes from levelMixData, and rules enter it only after ROW is
            // set, so this value is present.
            int row = firstRatioRule.getInteger(ROW);
            switch (opeTypeEnumN) {
                case LESSTHAN:
                    return checkLessThan(opeTypeEnumM, compareValM, compareValN, row, isSubCombo);
                case LESSTHANOREQUAL:
                case GREATERTHANOREQUAL:
                case EQUAL:
                case GREATERTHAN:
                    return checkNotLessThan(opeTypeEnumM, compareValM, compareValN, row, isSubCombo);
                default:
            }
        }
        return true;
    }

    /**
     * N的运算符为“小于”时，校验比例值M是否满足N的限制
     *
     * @param opeTypeEnumM
     * @param compareValM
     * @param compareValN
     * @param row
     * @param isSubCombo
     * @return
     */
    private boolean checkLessThan(OpeTypeEnum opeTypeEnumM, int compareValM, int compareValN, int row,
            boolean isSubCombo) {
        // Here N is LESSTHAN. With M also LESSTHAN, the two values may be equal. When isSubCombo
        // is true, 1 ≤ M ≤ N is required, so N 30 allows M from 1 to 30. Otherwise the current
        // rule's N must be at least the stored M.
        switch (opeTypeEnumM) {
            case LESSTHAN:
                if (isSubCombo) {
                    if (!(1 <= compareValM && compareValM <= compareValN)) {
                        this.getView().showErrorNotification(ResManager
                                        .loadKDString("当前等级比例设置的“值”受限于第“{0}”行等级比例的“值”，可设置范围为：1~{1}。",
                                                "RatioRuleEdit_24", HR_PBS_FORMPLUGIN, row, compareValN));
                        return false;
                    }
                } else {
                    if (!(compareValN >= compareValM)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("当前等级比例设置的“值”受限于第“{0}”行等级比例的“值”，可设置范围为：值≥{1}。", "RatioRuleEdit_25", HR_PBS_FORMPLUGIN, row, compareValM));
                        return false;
                    }
                }
                break;
            case LESSTHANOREQUAL:
            case GREATERTHANOREQUAL:
            case EQUAL:
            case GREATERTHAN:
                // Any other listed M operator against a LESSTHAN N needs a gap of one. With N 30,
                // isSubCombo allows M from 1 to 29. Otherwise N must be at least M + 1, so a
                // stored M of 20 requires N ≥ 21.
                if (isSubCombo) {
                    if (!(1 <= compareValM && compareValM <= (compareValN - 1))) {
                        this.getView().showErrorNotification(ResManager
                                        .loadKDString("当前等级比例设置的“值”受限于第“{0}”行等级比例的“值”，可设置范围为：1~{1}。",
                                                "RatioRuleEdit_24", HR_PBS_FORMPLUGIN, row, compareValN - 1));
                        return false;
                    }
                } else {
                    if (!(compareValN >= compareValM + 1)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("当前设置等级的“值”受限于第{0}行等级的“值”，可设置范围为：≥{1}。", "RatioRuleEdit_27", HR_PBS_FORMPLUGIN, row, compareValM + 1));
                        return false;
                    }
                }
                break;
            default:
        }
        return true;
    }

    /**
     * N的运算符不为“小于”时，校验比例值M是否满足N的限制
     *
     * @param opeTypeEnumM
     * @param compareValM
     * @param compareValN
     * @param row
     * @param isSubCombo
     * @return
     */
    private boolean checkNotLessThan(OpeTypeEnum opeTypeEnumM, int compareValM, int compareValN, int row,
            boolean isSubCombo) {
        // N here is any listed operator other than LESSTHAN. Every M operator except GREATERTHAN
        // allows equal values. When isSubCombo is true, 1 ≤ M ≤ N is required, so N 60 allows 1 to
        // 60. Otherwise N ≥ M is required.
        switch (opeTypeEnumM) {
            case LESSTHAN:
            case LESSTHANOREQUAL:
            case GREATERTHANOREQUAL:
            case EQUAL:
                if (isSubCombo) {
                    if (!(1 <= compareValM && compareValM <= compareValN)) {
                        this.getView().showErrorNotification(ResManager
                                        .loadKDString("当前等级比例设置的“值”受限于第“{0}”行等级比例的“值”，可设置范围为：1~{1}。",
                                                "RatioRuleEdit_24", HR_PBS_FORMPLUGIN, row, compareValN));
                        return false;
                    }
                } else {
                    if (!(compareValN >= compareValM)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("当前设置等级的“值”受限于第{0}行等级的“值”，可设置范围为：≥{1}。", "RatioRuleEdit_28", HR_PBS_FORMPLUGIN, row, compareValM));
                        return false;
                    }
                }
                break;
            // A GREATERTHAN M needs a strict gap. When isSubCombo is true, M may range from 1 to N
            // - 1. Otherwise N must reach M + 1, so a stored M of 20 requires N ≥ 21.
            case GREATERTHAN:
                if (isSubCombo) {
                    if (!(1 <= compareValM && compareValM <= (compareValN - 1))) {
                        this.getView().showErrorNotification(ResManager
                                        .loadKDString("当前等级比例设置的“值”受限于第“{0}”行等级比例的“值”，可设置范围为：1~{1}。",
                                                "RatioRuleEdit_24", HR_PBS_FORMPLUGIN, row, compareValN - 1));
                        return false;
                    }
                } else {
                    if (!(compareValN >= compareValM + 1)) {
                        this.getView().showErrorNotification(ResManager.loadKDString("当前设置等级的“值”受限于第{0}行等级的“值”，可设置范围为：≥{1}。", "RatioRuleEdit_29", HR_PBS_FORMPLUGIN, row, compareValM + 1));
                        return false;
                    }
                }
                break;
            default:
        }
        return true;
    }

    /**
     * 记录每个等级关联的比例规则
     *
     * @param ratioRule
     * @param levelMixData
     */
    private void handleLevelMixData(JSONObject ratioRule, Map<String, Object> levelMixData) {
        // Appends the rule to the list of every level it names, so a three-level combination is
        // stored under three keys, and a level listed twice in one rule gets the rule twice. A
        // null seed entry is replaced by a new list.
        JSONArray scoreLevels = ratioRule.getJSONArray("mulScoreLevels");
        for (int i = 0; i < scoreLevels.size(); i++) {
            String scoreLevel = scoreLevels.getString(i);
            @SuppressWarnings("unchecked") List<JSONObject> scoreLevelList =
                    (List<JSONObject>) levelMixData.get(scoreLevel);
            if (scoreLevelList == null) {
                scoreLevelList = new ArrayList<>(10);
            }
            scoreLevelList.add(ratioRule);
            levelMixData.put(scoreLevel, scoreLevelList);
        }
    }

    /**
     * 每个“等级”可引用的最大次数：2。
     *
     * @param mulScoreLevels
     * @param levelMixData
     * @return
     */
    private boolean uniqueLimitCheck(JSONArray mulScoreLevels, Map<String, Object> levelMixData) {
        // Rejects a rule when any of its levels is already used by two stored rules, or when a
        // stored rule has exactly the same level set; the message differs for a combination and a
        // single level. For example, with {A,B} stored, a new {A,B} fails, while a new {A} passes
        // here and goes on to checkLevel.
        Set<String> mulScoreLevelIdSet = mulScoreLevels.stream().map(Object::toString).collect(Collectors.toSet());
        for (int i = 0; i < mulScoreLevels.size(); i++) {
            String mulScoreLevelId = mulScoreLevels.getString(i);
            // 相同等级的比例规则
            @SuppressWarnings("unchecked")
            List<JSONObject> mulScoreLevelsList = (List<JSONObject>) levelMixData.get(mulScoreLevelId);
            if (mulScoreLevelsList == null) {
                continue;
            }
            // 每个“等级”可引用的最大次数：2。
            if (mulScoreLevelsList.size() >= MAX_LIMIT_USAGE) {
                this.getView().showErrorNotification(ResManager.loadKDString("每个“等级”可引用的最大次数：2。", "RatioRuleEdit_9", HR_PBS_FORMPLUGIN));
                return false;
            }
            // 不支持重复设置相同的等级或等级组合
            for (JSONObject mulScoreLevelsObj : mulScoreLevelsList) {
                JSONArray itemMulScoreLevels = mulScoreLevelsObj.getJSONArray("mulScoreLevels");
                // Stored rules always have levels, because rows without levels are skipped before
                // indexing.
                if (itemMulScoreLevels == null || itemMulScoreLevels.isEmpty()) {
                    continue;
                }
                Set<String> itemMulScoreLevelIdSet =
                        itemMulScoreLevels.stream().map(Object::toString).collect(Collectors.toSet());
                if (mulScoreLevelIdSet.equals(itemMulScoreLevelIdSet)) {
                    if (mulScoreLevels.size() > 1) {
                        this.getView().showErrorNotification(ResManager.loadKDString("不支持相同组合等级重复设置。（例如：不支持同时设置A+B＜3%和A+B＜2%）。", "RatioRuleEdit_14", HR_PBS_FORMPLUGIN));
                    } else {
                        this.getView().showErrorNotification(ResManager.loadKDString("当前“等级”已单独设置等级比例，不支持重复设置。", "RatioRuleEdit_8", HR_PBS_FORMPLUGIN));
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 重新生成比例规则
     *
     * @param lineRatioRules
     * @param parentRow
     */
    private void createRatioRuleEntity(JSONArray lineRatioRules, int parentRow) {
        // The current orgperfentry row is set first so that the ratioruleentry calls below, which
        // take no parent index, apply under parentRow. An empty orgperfentry first gets one new
        // row to hold the rules.
        IFormView parentView = this.getView().getParentView();
        AbstractFormDataModel parentModel = (AbstractFormDataModel) parentView.getModel();
        parentModel.setEntryCurrentRowIndex("orgperfentry", parentRow);
        DynamicObjectCollection orgPerfEntry = parentModel.getEntryEntity("orgperfentry");
        if (orgPerfEntry.isEmpty()) {
            parentModel.createNewEntryRow("orgperfentry");
        }
        // Used only to create empty hbss_perflevelhr objects that carry a level id for the
        // multi-select field.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbss_perflevelhr");
        //初始化
        parentModel.beginInit();
        // 清空原有的明细
        parentModel.deleteEntryData("ratioruleentry");
        // After the old sub-entry rows are deleted, rows are rebuilt from scratch in list order,
        // so the entry matches the control exactly. All writes happen between beginInit and
        // endInit.
        for (int i = 0; i < lineRatioRules.size(); i++) {
            JSONObject jsonObject = lineRatioRules.getJSONObject(i);
            int row = parentModel.createNewEntryRow("ratioruleentry");
            parentModel.setValue(EXP_TYPE, jsonObject.getString("expType"), row);
            parentModel.setValue(NUM_ONE, jsonObject.getInteger("numOne"), row);
            parentModel.setValue(OPE_ONE, jsonObject.getString("opeOne"), row);
            parentModel.setValue(OPE_TWO, jsonObject.getString("opeTwo"), row);
            parentModel.setValue(NUM_TWO, jsonObject.getInteger("numTwo"), row);
            JSONArray mulScoreLevelsJsonArray = jsonObject.getJSONArray("mulScoreLevels");
            if (mulScoreLevelsJsonArray != null) {
                MulBasedataDynamicObjectCollection mulScoreLevels = (MulBasedataDynamicObjectCollection)
                        parentModel.getEntryEntity("ratioruleentry").get(row).getDynamicObjectCollection("mulscorelevels");
                // Each level id becomes a new item whose fbasedataid holds an empty
                // hbss_perflevelhr object with only its id set, plus the raw id in fbasedataid_id.
                // An id that does not parse as a long makes Long.parseLong throw
                // NumberFormatException.
                mulScoreLevels.clear();
                for (Object fBaseDataIdStr : mulScoreLevelsJsonArray) {
                    DynamicObject addNew = mulScoreLevels.addNew();
                    long perfLevelHrId = Long.parseLong(String.valueOf(fBaseDataIdStr));
                    DynamicObject perfLevelHrDyn = hrBaseServiceHelper.generateEmptyDynamicObject();
                    perfLevelHrDyn.set("id", perfLevelHrId);
                    addNew.set("fbasedataid", perfLevelHrDyn);
                    addNew.set("fbasedataid_id", perfLevelHrId);
                }
                parentModel.setValue("mulscorelevels", mulScoreLevels, row);
            }
        }
        //结束初始化
        parentModel.endInit();
        // After endInit, the parent's ratioruleentry grid is refreshed, and the parent view's
        // pending actions are sent from this child view.
        parentView.updateView("ratioruleentry");
        this.getView().sendFormAction(parentView);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Stores this page's id in the parent view's page cache under showPageId, then gives the
        // control its data before binding.
        this.getView().getParentView().getPageCache().put("showPageId", this.getView().getPageId());
        initCustomControlAp();
    }

    /**
     * 构建自定义控件
     */
    private void initCustomControlAp() {
        CustomControl customControlAp = this.getView().getControl("customcontrolap");
        Map<String, Object> data = new HashMap<>(16);
        // The control is read-only exactly when the form was opened in VIEW status.
        data.put("readOnly", this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW);
        data.put("allScoreLevels", buildAllScoreLevels());
        data.put("lineRatioRules", buildLineRatioRules());
        customControlAp.setData(data);
    }

    /**
     * 获取所有等级
     *
     * @return
     */
    private List<Map<String, String>> buildAllScoreLevels() {
        // Builds the same level list as getLevelIdNameMap, as title/value pairs for the control;
        // unlike that method, it dereferences the parent view without checking for null.
        List<Map<String, String>> allScoreLevels = new ArrayList<>(10);
        DynamicObject model = this.getView().getParentView().getModel().getDataEntity();
        DynamicObject indPerfLevel = model.getDynamicObject("indperflevel");
        if (indPerfLevel != null && indPerfLevel.getDynamicObjectCollection("entryentity") != null) {
            DynamicObjectCollection indPerfLevelEntry = indPerfLevel.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : indPerfLevelEntry) {
                Map<String, String> scoreMap = new HashMap<>(16);
                scoreMap.put("title", entry.getString("levelname"));
                scoreMap.put("value", String.valueOf(entry.getLong("id")));
                allScoreLevels.add(scoreMap);
            }
        }
        return allScoreLevels;
    }

    /**
     * 获取所有等级的规则
     *
     * @return
     */
    private List<Map<String, Object>> buildLineRatioRules() {
        List<Map<String, Object>> lineRatioRules = new ArrayList<>(10);
        Object index = this.getView().getFormShowParameter().getCustomParam(INDEX);
        // Rules are read from the orgperfentry row named by the index parameter, or row 0 by
        // default. An index at or past the entry size yields an empty list, and a non-numeric
        // index throws NumberFormatException.
        int indexN = index == null ? 0 : Integer.parseInt(index.toString());
        DynamicObjectCollection orgPerfEntry = this.getView().getParentView().getModel().getDataEntity(true)
                .getDynamicObjectCollection("orgperfentry");
        if (orgPerfEntry != null && orgPerfEntry.size() > indexN) {
            DynamicObjectCollection ratioRuleEntry =
                    orgPerfEntry.get(indexN).getDynamicObjectCollection("ratioruleentry");
            for (int i = 0; i < ratioRuleEntry.size(); i++) {
                DynamicObject ratioRule = ratioRuleEntry.get(i);
                Map<String, Object> ratioRuleMap = new HashMap<>(16);
                ratioRuleMap.put(EXP_TYPE_M, ratioRule.getString(EXP_TYPE));
                ratioRuleMap.put(NUM_ONE_M,
                        ratioRule.getInt(NUM_ONE) == 0 ? "" : ratioRule.getInt(NUM_ONE));
                ratioRuleMap.put(OPE_ONE_M, ratioRule.getString(OPE_ONE));
                ratioRuleMap.put(OPE_TWO_M, ratioRule.getString(OPE_TWO));
                ratioRuleMap.put(NUM_TWO_M,
                        ratioRule.getInt(NUM_TWO) == 0 ? "" : ratioRule.getInt(NUM_TWO));
                DynamicObjectCollection mulScoreLevels = ratioRule.getDynamicObjectCollection("mulscorelevels");
                // Level ids are taken from fbasedataid.id and turned into strings, the same form
                // getLevelIdNameMap uses for its keys.
                List<String> mulScoreLevelIds = mulScoreLevels.stream()
                        .map(scoreLevel -> String.valueOf(scoreLevel.getLong("fbasedataid.id")))
                        .collect(Collectors.toList());
                ratioRuleMap.put("mulScoreLevels", mulScoreLevelIds);
                // Every rule is sent with a percent unit.
                ratioRuleMap.put("unit", "%");
                lineRatioRules.add(ratioRuleMap);
            }
        }
        return lineRatioRules;
    }

    /**
     * 刷新自定义控件
     */
    private void refreshCustomControlAp() {
        CustomControl customControlAp = this.getView().getControl("customcontrolap");
        // Rebuilding from the parent model drops what the user typed in the control, so after a
        // failed check the control shows the last saved rules again.
        List<Map<String, Object>> lineRatioRules = buildLineRatioRules();
        Map<String, Object> data = new HashMap<>(16);
        data.put("lineRatioRules", lineRatioRules);
        // 不加时间戳不刷新
        data.put("time", System.currentTimeMillis());
        customControlAp.setData(data);
    }
}
