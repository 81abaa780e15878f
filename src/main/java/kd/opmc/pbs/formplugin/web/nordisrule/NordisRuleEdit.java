/*
 * Runs the edit form of a distribution rule. It keeps each orgperfentry row's level conversion
 * rows (score segments or ranking shares) in step with the chosen performance level set, default
 * conversion style and score system, and it embeds the pbs_ratiorule child form that edits that
 * row's ratio rules. Changes to the level set or the score system go through an OK/Cancel confirm.
 * A Yes answer sets a page-cache flag and clicks the field again, so the second beforeF7Select
 * lets the picker open and removes the flag. A style change is confirmed the same way, and on
 * Cancel the old style is written back under a flag that makes the next propertyChanged ignore
 * that write. Save-type operations are checked in beforeDoOperation and cancelled on the first
 * broken rule; after they succeed, afterDoOperation redraws the style layout and the embedded
 * ratio control.
 */
package kd.opmc.pbs.formplugin.web.nordisrule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.coderule.opplugin.util.OrgUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.hr.metadata.edit.HisModelBasedataEdit;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.openapi.common.util.Pair;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.opmc.pbs.business.domain.nordisrule.enums.OperatorEnum;
import kd.opmc.pbs.business.tips.ShowConfigTipsUtils;
import kd.opmc.pbs.common.enums.ConvertOperateEnum;
import kd.opmc.pbs.common.enums.DefaultLevelStyleEnum;
import kd.opmc.pbs.common.enums.ExpTypeEnum;
import kd.opmc.pbs.common.enums.OpeTypeEnum;
import kd.opmc.pbs.common.utils.OpmcPermissionUtils;

/**
 * Registered in registerListener as the F7 listener of indperflevel and scoresystem only, so
 * beforeF7Select sees picks from those two fields and no other.
 */
public final class NordisRuleEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Operation keys that run the checks in beforeDoOperation and the layout refresh in
     * afterDoOperation; an operation whose key is not in this set skips both.
     */
    private static final Set<String> CHANGE_DATE_OPERATION = Collections.unmodifiableSet(new HashSet<String>() {
        private static final long serialVersionUID = -380547789045952065L;

        {
            add("save");
            add("saveandnew");
            add("submit");
            add("unsubmit");
            add("audit");
        }
    });

    /**
     * Page-cache flag set once the user confirms a level-set change; while it is present, the
     * reopened picker is let through once, and beforeF7Select removes it so the next change asks
     * again.
     */
    private static final String PERF_LEVEL_CHANGE_CONFIRM = "perf_level_change_confirm";

    /**
     * Callback id of the level-set confirm; confirmCallBack sends its answer to
     * perfLevelMappingChangeConfirm.
     */
    private static final String PERF_LEVEL_MAPPING_CHANGE = "perf_level_mapping_change";

    /**
     * Page-cache flag with the same one-shot role as PERF_LEVEL_CHANGE_CONFIRM, but for the score
     * system picker.
     */
    private static final String SCORE_SYSTEM_CHANGE_CONFIRM = "score_system_change_confirm";

    /**
     * Callback id of the score-system confirm, routed to scoreSystemChangeConfirm.
     */
    private static final String SCORE_SYSTEM_CHANGE = "score_system_change";

    /**
     * Callback id of the default-style confirm, routed to defaultLevelStyleMappingChangeConfirm.
     */
    private static final String DEFAULTLEVELSTYLE_MAPPING_CHANGE = "defaultlevelstyle_mapping_change";

    /**
     * Flag set just before a Cancel writes the old style back; defaultLevelStyleChange removes it
     * and returns, so the code's own revert does not raise a second confirm.
     */
    private static final String SYS_SET_DEFAULTLEVELSTYLE = "sys_set_defaultlevelstyle";

    private static final String RATIO_RULE_ENTRY_CHECK = "ratio_rule_entry_check";

    /**
     * Callback id whose Yes answer makes confirmCallBack invoke the save operation.
     */
    private static final String LEVEL_NOT_CONTAIN_ALL = "level_not_contain_all";

    /**
     * Property path read with getLong to get the selected level set's id for the picker's
     * exclusion filter.
     */
    private static final String IND_PERF_LEVEL_ID = "indperflevel.id";

    /**
     * Property path read with getLong to get the selected score system's id for the same kind of
     * exclusion filter.
     */
    private static final String SCORE_SYSTEM_ID = "scoresystem.id";

    /**
     * Runs on every data bind: it sets the mandatory flags, loads the ratio-rule child form, sets
     * the picker filters, applies the style layout when the default level rule is on, and locks
     * the number field when a coding rule applies.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        setMustInput();
        DynamicObject entity = getModel().getDataEntity();
        ShowConfigTipsUtils.showPanelOrControlTips(getView(), "isenorgrelindlevel", "pbs_nordisrule", entity);
        ShowConfigTipsUtils.showPanelOrControlTips(getView(), "isendeflevelrule", "pbs_nordisrule", entity);
        ShowConfigTipsUtils.showPanelOrControlTips(getView(), "nordisrulesetap", "pbs_nordisrule", entity);
        // Makes sure at least one orgperfentry row exists, then opens the ratio-rule child form
        // for row 0 in its container.
        prepareShowRatioRulePage();
        DynamicObject dataEntity = getModel().getDataEntity();
        BasedataEdit indPerfLevel = this.getControl("indperflevel");
        // Leaves the current level set out of the picker list, so reopening the picker always
        // means choosing a different record.
        QFilter qFilter = new QFilter("id", "!=", dataEntity.getLong(IND_PERF_LEVEL_ID));
        indPerfLevel.setQFilter(qFilter);
        // Layout and filter work happens only while the default level rule is on.
        // initDefaultLevelStyle writes label and cleared values into the model, and
        // setDataChanged(false) afterwards keeps those display writes from marking the freshly
        // loaded bill as modified.
        if (dataEntity.getBoolean("isendeflevelrule")) {
            initDefaultLevelStyle();
            BasedataEdit scoreSys = this.getControl("scoresystem");
            qFilter = new QFilter("id", "!=", dataEntity.getLong(SCORE_SYSTEM_ID));
            scoreSys.setQFilter(qFilter);
            getModel().setDataChanged(false);
        }
        // The number field is locked whenever CodeRuleServiceHelper reports a coding rule for this
        // entity and its main org; otherwise the user can type the number.
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        String entityNum = dynamicObject.getDataEntityType().getName();
        String orgId = OrgUtil.getMainOrgId(dynamicObject);
        boolean exist = CodeRuleServiceHelper.isExist(entityNum, dynamicObject, orgId);
        this.getView().setEnable(!exist, "number");
    }

    /**
     * Derives the mandatory marks from the loaded data. isendeflevelrule is mandatory only when a
     * level set is selected, and defaultlevelstyle only while isendeflevelrule is on.
     * propertyChanged later sets both to mandatory outright when the related fields change.
     */
    private void setMustInput() {
        DynamicObject dataEntity = getModel().getDataEntity();
        DynamicObject indPerfLevel = dataEntity.getDynamicObject("indperflevel");
        FieldEdit isEndeflevelRuleField = this.getView().getControl("isendeflevelrule");
        isEndeflevelRuleField.setMustInput(!ObjectUtils.isEmpty(indPerfLevel));
        ComboEdit defaultLevelStyle = this.getView().getControl("defaultlevelstyle");
        defaultLevelStyle.setMustInput(dataEntity.getBoolean("isendeflevelrule"));
    }

    /**
     * Handles the level-set confirm. On Yes it caches the flag and clicks the field again; the
     * picker then opens because beforeF7Select finds the flag. Any other answer caches nothing and
     * keeps the current level set.
     */
    private void perfLevelMappingChangeConfirm(MessageBoxClosedEvent messageBoxClosedEvent) {
        IPageCache iPageCache = this.getPageCache();
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            iPageCache.put(PERF_LEVEL_CHANGE_CONFIRM, Boolean.TRUE.toString());
            BasedataEdit indPerfLevel = this.getControl("indperflevel");
            indPerfLevel.click();
        }
    }

    /**
     * Same pattern as perfLevelMappingChangeConfirm for the score system: on Yes it caches
     * SCORE_SYSTEM_CHANGE_CONFIRM and reopens the picker; otherwise nothing changes.
     */
    private void scoreSystemChangeConfirm(MessageBoxClosedEvent messageBoxClosedEvent) {
        IPageCache iPageCache = this.getPageCache();
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            iPageCache.put(SCORE_SYSTEM_CHANGE_CONFIRM, Boolean.TRUE.toString());
            BasedataEdit scoreSystem = this.getControl("scoresystem");
            scoreSystem.click();
        }
    }

    /**
     * When this runs the new style is already in the model. Yes keeps it: the conversion rows are
     * rebuilt from the level set, which also clears the score system, and the layout is switched.
     * Cancel restores the style cached by defaultLevelStyleChange. If that cached value is empty,
     * the new style stays in place.
     */
    private void defaultLevelStyleMappingChangeConfirm(MessageBoxClosedEvent messageBoxClosedEvent) {
        IPageCache iPageCache = this.getPageCache();
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            this.initLevelConvertEntry();
            this.initDefaultLevelStyle();
            return;
        }
        if (MessageBoxResult.Cancel.equals(messageBoxClosedEvent.getResult())) {
            if (!HRObjectUtils.isEmpty(iPageCache.get("defaultlevelstyle"))) {
                // The flag must be set before setValue, because the restore triggers
                // defaultLevelStyleChange again and the flag is what makes it return without a new
                // confirm.
                iPageCache.put(SYS_SET_DEFAULTLEVELSTYLE, Boolean.TRUE.toString());
                this.getModel().setValue("defaultlevelstyle", iPageCache.get("defaultlevelstyle"));
            }
        }
    }

    /**
     * Routes each confirm answer by its callback id to the handler for that dialog; unknown ids
     * are ignored after the base class has handled them.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        switch (callBackId) {
            case PERF_LEVEL_MAPPING_CHANGE:
                perfLevelMappingChangeConfirm(messageBoxClosedEvent);
                break;
            case DEFAULTLEVELSTYLE_MAPPING_CHANGE:
                defaultLevelStyleMappingChangeConfirm(messageBoxClosedEvent);
                break;
            case LEVEL_NOT_CONTAIN_ALL:
                // Save is invoked only on a Yes answer; any other answer leaves the bill unsaved.
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    this.getView().invokeOperation("save");
                }
                break;
            case SCORE_SYSTEM_CHANGE:
                scoreSystemChangeConfirm(messageBoxClosedEvent);
                break;
            default:
                break;
        }
    }

    /**
     * Reacts to field edits. Level-set, style and score-system changes rebuild rows or reset
     * filters, while operator, minscore and maxrank edits keep the rows consistent with each
     * other.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        String name = changedArgs.getProperty().getName();
        DynamicObject dataEntity = getModel().getDataEntity();
        switch (name) {
            case "indperflevel": {
                // A new level set replaces every orgperfentry row's conversion rows, reapplies the
                // layout and reloads the ratio-rule child, before the picker filter is moved to
                // exclude the new pick.
                indPerfLevelChange();
                BasedataEdit indPerfLevel = this.getControl("indperflevel");
                QFilter qFilter = new QFilter("id", "!=", dataEntity.getLong(IND_PERF_LEVEL_ID));
                indPerfLevel.setQFilter(qFilter);
                // When the level set is cleared, the default level rule is switched off as well,
                // since the conversion rows depend on the levels.
                ChangeData changeData = changedArgs.getChangeSet()[0];
                if (HRObjectUtils.isEmpty(changeData.getNewValue())) {
                    this.getModel().setValue("isendeflevelrule", Boolean.FALSE);
                }
                break;
            }
            case "isendeflevelrule": {
                // Makes the style mandatory whichever way the box was switched. Rows are rebuilt
                // only when the rule is switched on and isRuleLevelReOpen finds a row count that
                // differs from the level set's level count, so rows that already match keep their
                // values.
                ComboEdit defaultLevelStyle = this.getView().getControl("defaultlevelstyle");
                defaultLevelStyle.setMustInput(true);
                if (dataEntity.getBoolean("isendeflevelrule") && isRuleLevelReOpen()) {
                    this.initLevelConvertEntry();
                }
                this.initDefaultLevelStyle();
                break;
            }
            case "defaultlevelstyle": {
                defaultLevelStyleChange(changedArgs);
                break;
            }
            // In score-segment mode, a row's minimum operator decides the next row's maximum
            // operator (see updateMaxOperation); in ranking mode the opposite pair is linked,
            // handled in the next case.
            case "scoreminoperation": {
                if (HRStringUtils.equals(dataEntity.getString("defaultlevelstyle"),
                    DefaultLevelStyleEnum.SCORE_SEGMENT.getStyle())) {
                    updateMaxOperation(changedArgs);
                }
                break;
            }
            case "scoremaxoperation": {
                if (HRStringUtils.equals(dataEntity.getString("defaultlevelstyle"),
                    DefaultLevelStyleEnum.RANKING.getStyle())) {
                    updateMinOperation(changedArgs);
                }
                break;
            }
            case "minscore": {
                minScoreChange(changedArgs);
                break;
            }
            case "maxrank": {
                maxRankChange(changedArgs);
                break;
            }
            // Moves the score-system picker filter to exclude the newly selected system.
            case "scoresystem": {
                BasedataEdit scoreSys = this.getControl("scoresystem");
                QFilter qFilter = new QFilter("id", "!=", dataEntity.getLong(SCORE_SYSTEM_ID));
                scoreSys.setQFilter(qFilter);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns true when any orgperfentry row holds a different number of conversion rows than the
     * selected level set has levels. For example, a set with 5 levels and a row holding 4
     * conversion rows gives true. If there are no orgperfentry rows, it first creates an empty
     * one. Without a level set it gives false.
     */
    private boolean isRuleLevelReOpen() {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObject dynamicObject = dataEntity.getDynamicObject("indperflevel");
        DynamicObjectCollection orgPerfEntry = dataEntity.getDynamicObjectCollection("orgperfentry");
        IEntryOperate entryOperate = this.getView().getModel();
        if (orgPerfEntry.isEmpty()) {
            entryOperate.createNewEntryRow("orgperfentry");
        }
        if (HRObjectUtils.isEmpty(dynamicObject)) {
            return false;
        }
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
        for (DynamicObject object : orgPerfEntry) {
            // Compares against the level set's own entryentity, so a level added to or removed
            // from the set shows up here as a count mismatch.
            if (object.getDynamicObjectCollection("levelconvertentry").size() != entryEntity.size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens pbs_ratiorule inside the nordisrulesetap tab and passes this page id as parentId plus
     * the orgperfentry row index. The child opens editable only when checkPermission grants the
     * current form status; otherwise it opens in view mode.
     */
    private void showRatioRulePage(int index) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("pbs_ratiorule");
        boolean isEdit = checkPermission(this.getView().getFormShowParameter().getStatus());
        if (isEdit) {
            showParameter.setStatus(OperationStatus.EDIT);
        } else {
            showParameter.setStatus(OperationStatus.VIEW);
        }
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("nordisrulesetap");
        showParameter.setCustomParam("parentId", this.getView().getPageId());
        showParameter.setCustomParam("index", index);
        showParameter.setHasRight(true);
        this.getView().showForm(showParameter);
    }

    /**
     * Resets the ratio rules: it deletes the ratioruleentry rows under the current orgperfentry
     * row, closes the child view whose page id is cached under showPageId, sends that close to the
     * client, and opens a fresh child for row 0.
     */
    private void clearAndShowRatioRulePage() {
        String showPageId = this.getPageCache().get("showPageId");
        AbstractFormDataModel model = (AbstractFormDataModel)this.getView().getModel();
        int cnt = model.getEntryRowCount("ratioruleentry");
        // Deletion is skipped when there are no rows, so a first pick of a level set only reloads
        // the child.
        if (cnt > 0) {
            model.deleteEntryData("ratioruleentry");
        }
        IFormView childView = this.getView().getView(showPageId);
        childView.close();
        this.getView().sendFormAction(childView);
        prepareShowRatioRulePage();
    }

    /**
     * Pushes fresh data into the child form's customcontrolap. The map holds readOnly, the rules
     * of orgperfentry row 0 converted by buildLineRatioRules, and the current time in
     * milliseconds, so each push carries a different value. The child then updates the control and
     * the change is sent to the client.
     */
    private void refreshCustomControlAp() {
        String showPageId = this.getPageCache().get("showPageId");
        IFormView childView = this.getView().getView(showPageId);
        IFormView view = this.getView();
        CustomControl customControlAp = childView.getControl("customcontrolap");
        Map<String, Object> data = new HashMap<>(16);
        boolean checkPermission = checkPermission(this.getView().getFormShowParameter().getStatus());
        String status = this.getModel().getDataEntity().getString("status");
        // Editing is allowed only when the bill's status is "A" and checkPermission passes for the
        // form's status; otherwise the control is read-only.
        boolean isEdit = "A".equals(status) && checkPermission;
        data.put("readOnly", !isEdit);
        List<Map<String, Object>> lineRatioRules = new ArrayList<>(10);
        data.put("lineRatioRules", lineRatioRules);
        data.put("time", System.currentTimeMillis());
        customControlAp.setData(data);
        // Fills the list that is already stored under lineRatioRules in the map passed to setData.
        buildLineRatioRules(lineRatioRules, 0, view);
        childView.updateView("customcontrolap");
        view.sendFormAction(childView);
    }

    /**
     * Returns true only in two cases: ADDNEW status with the first permission item, or EDIT status
     * with the second. Each item is checked under two different ids, and either one is enough.
     * Every other status, VIEW included, gives false.
     */
    private boolean checkPermission(final OperationStatus status) {
        final boolean permitemNew = OpmcPermissionUtils.checkPermission("24BC1SMQXGOE", "pbs_nordisrule", "47156aff000000ac");
        final boolean permitemNew_EPA =
            OpmcPermissionUtils.checkPermission("24E05ECYZ6K0", "pbs_nordisrule", "47156aff000000ac");
        if (OperationStatus.ADDNEW == status && (permitemNew || permitemNew_EPA)) {
            return true;
        }
        final boolean permitemModify = OpmcPermissionUtils.checkPermission("24BC1SMQXGOE", "pbs_nordisrule", "4715a0df000000ac");
        final boolean permitemModify_EPA =
            OpmcPermissionUtils.checkPermission("24E05ECYZ6K0", "pbs_nordisrule", "4715a0df000000ac");
        if (OperationStatus.EDIT == status && (permitemModify || permitemModify_EPA)) {
            return true;
        }
        return false;
    }

    /**
     * Sets the parent's current orgperfentry row to index, which changes the row getEntryEntity
     * reads ratioruleentry from; that current row stays set after the call. Each rule becomes a
     * map for the client. A zero number is sent as an empty string, so numone 0 and numtwo 20 give
     * numOne "" and numTwo 20. Level ids are sent as strings and the unit is always "%".
     */
    private void buildLineRatioRules(List<Map<String, Object>> lineRatioRules, int index, IFormView parentView) {
        IEntryOperate entryOperate = parentView.getModel();
        entryOperate.setEntryCurrentRowIndex("orgperfentry", index);
        DynamicObjectCollection ratioRuleEntry = entryOperate.getEntryEntity("ratioruleentry");
        if (ratioRuleEntry != null && !ratioRuleEntry.isEmpty()) {
            for (int i = 0; i < ratioRuleEntry.size(); i++) {
                DynamicObject ratioRule = ratioRuleEntry.get(i);
                Map<String, Object> ratioRuleMap = new HashMap<>(16);
                ratioRuleMap.put("expType", ratioRule.getString("exptype"));
                ratioRuleMap.put("numOne", ratioRule.getInt("numone") == 0 ? "" : ratioRule.getInt("numone"));
                ratioRuleMap.put("opeOne", ratioRule.getString("opeone"));
                ratioRuleMap.put("opeTwo", ratioRule.getString("opetwo"));
                ratioRuleMap.put("numTwo", ratioRule.getInt("numtwo") == 0 ? "" : ratioRule.getInt("numtwo"));

                DynamicObjectCollection mulScoreLevels = ratioRule.getDynamicObjectCollection("mulscorelevels");
                List<String> mulScoreLevelIds = new ArrayList<>(10);
                // A rule with no level collection yields an empty id list rather than a missing
                // key.
                if (mulScoreLevels != null) {
                    mulScoreLevelIds = mulScoreLevels.stream()
                        .map(scoreLevel -> String.valueOf(scoreLevel.getLong("fbasedataid.id"))).collect(Collectors.toList());
                }
                ratioRuleMap.put("mulScoreLevels", mulScoreLevelIds);
                ratioRuleMap.put("unit", "%");
                lineRatioRules.add(ratioRuleMap);
            }
        }
    }

    /**
     * The ratio-rule child needs an orgperfentry row to bind to, so a row is created when there is
     * none before the form is opened for index 0.
     */
    private void prepareShowRatioRulePage() {
        IEntryOperate entryOperate = this.getView().getModel();
        DynamicObjectCollection orgPerfEntry = entryOperate.getEntryEntity("orgperfentry");
        if (orgPerfEntry.size() == 0) {
            entryOperate.createNewEntryRow("orgperfentry");
        }
        showRatioRulePage(0);
    }

    /**
     * The order matters. Conversion rows are rebuilt and the layout is reapplied first, and only
     * then is the ratio child reloaded, because its rules refer to levels of the old set.
     */
    private void indPerfLevelChange() {
        FieldEdit isEndeflevelRuleField = this.getView().getControl("isendeflevelrule");
        isEndeflevelRuleField.setMustInput(true);
        initLevelConvertEntry();
        initDefaultLevelStyle();
        clearAndShowRatioRulePage();
    }

    /**
     * Skips once when the change is the Cancel revert. Otherwise it caches the previous style
     * under "defaultlevelstyle" and asks for OK/Cancel, while the new value is already in the
     * model. The confirm handler then either keeps the new value and rebuilds the rows, or writes
     * the cached value back.
     */
    private void defaultLevelStyleChange(PropertyChangedArgs changedArgs) {
        IPageCache iPageCache = getPageCache();
        if (HRStringUtils.isNotEmpty(iPageCache.get(SYS_SET_DEFAULTLEVELSTYLE))) {
            iPageCache.remove(SYS_SET_DEFAULTLEVELSTYLE);
            return;
        }
        ChangeData changeData = changedArgs.getChangeSet()[0];
        String oldValue = (String)changeData.getOldValue();
        iPageCache.put("defaultlevelstyle", oldValue);
        this.getView()
            .showConfirm(
                ResManager.loadKDString("切换默认转等级方式后，已配置的内容将被清空，确定切换？",
                    "NordisRuleEdit_15", "opmc-pbs-formplugin"),
                MessageBoxOptions.OKCancel, new ConfirmCallBackListener(DEFAULTLEVELSTYLE_MAPPING_CHANGE, this));
    }

    /**
     * Validates a maxrank typed into row r of the conversion rows under the changed orgperfentry
     * row (getParentRowIndex), and copies it into row r+1's minrank, so each band starts where the
     * band above ends. A value outside 0..100 is cleared along with the next row's minrank. On any
     * row but the last, 0 and 100 are rejected too, which leaves 1..99. Every filled maxrank above
     * must be strictly smaller: with 10 and 30 above, typing 25 in row 2 is cleared and 40 is
     * kept.
     */
    private void maxRankChange(PropertyChangedArgs args) {
        IDataModel model = this.getModel();
        ChangeData changeData = args.getChangeSet()[0];
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("orgperfentry");
        DynamicObjectCollection entryEntities =
            dynamicObjectCollection.get(changeData.getParentRowIndex()).getDynamicObjectCollection("levelconvertentry");
        int size = entryEntities.size();

        Integer inputRank = (Integer)changeData.getNewValue();
        // Clearing the cell returns here, so the next row's minrank keeps its old mirrored value.
        if (HRObjectUtils.isEmpty(inputRank)) {
            return;
        }
        if (inputRank.compareTo(0) < 0 || inputRank.compareTo(100) > 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("“排名占比”可设置的范围：0~100，且应为“整数”。",
                "NordisRuleEdit_9", "opmc-pbs-formplugin"));
            model.setValue("maxrank", null, changeData.getRowIndex());
            // The last row has no following row, so nothing is copied or cleared below it.
            if (size != changeData.getRowIndex() + 1) {
                this.getModel().setValue("minrank", null, changeData.getRowIndex() + 1);
            }
            return;
        }
        if (size != changeData.getRowIndex() + 1) {
            if (inputRank.compareTo(0) == 0 || inputRank.compareTo(100) == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("“排名占比”可设置的范围：0~100，且应为“整数”。",
                    "NordisRuleEdit_9", "opmc-pbs-formplugin"));
                model.setValue("maxrank", null, changeData.getRowIndex());
                this.getModel().setValue("minrank", null, changeData.getRowIndex() + 1);
                return;
            }
            model.setValue("minrank", changeData.getNewValue(), changeData.getRowIndex() + 1);
        }
        if (changeData.getRowIndex() <= 0) {
            return;
        }
        // Walks upward through all earlier rows and skips empty ones, so a gap does not stop the
        // comparison with rows further up.
        for (int index = changeData.getRowIndex() - 1; index >= 0; index--) {
            Integer maxRank = (Integer)this.getModel().getValue("maxrank", index);
            if (HRObjectUtils.isEmpty(inputRank) || HRObjectUtils.isEmpty(maxRank)) {
                continue;
            }
            if (inputRank.compareTo(maxRank) <= 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("排名占比从上往下升序，且为正整数。", "NordisRuleEdit_13",
                    "opmc-pbs-formplugin"));
                model.setValue("maxrank", null, changeData.getRowIndex());
                if (size != changeData.getRowIndex() + 1) {
                    this.getModel().setValue("minrank", null, changeData.getRowIndex() + 1);
                }
                return;
            }
        }
    }

    /**
     * Works like maxRankChange but for score segments, which run downward. When a score system is
     * selected, the typed minscore must lie within that system's minscore..maxscore. The value is
     * copied into row r+1's maxscore, and it must be strictly below every filled minscore above
     * it. With a 0..100 system and minimums 90 and 80 above, typing 85 in row 2 is cleared, while
     * 70 is kept and becomes row 3's maxscore.
     */
    private void minScoreChange(PropertyChangedArgs args) {
        IDataModel model = this.getModel();
        ChangeData changeData = args.getChangeSet()[0];
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("orgperfentry");
        DynamicObjectCollection entryEntities =
            dynamicObjectCollection.get(changeData.getParentRowIndex()).getDynamicObjectCollection("levelconvertentry");
        int size = entryEntities.size();

        BigDecimal inputScore = (BigDecimal)changeData.getNewValue();
        if (HRObjectUtils.isEmpty(inputScore)) {
            return;
        }
        // With no score system selected, both range checks are skipped and only the ordering check
        // applies.
        DynamicObject dynamicObject = dataEntity.getDynamicObject("scoresystem");
        if (!HRObjectUtils.isEmpty(dynamicObject) && inputScore.compareTo(dynamicObject.getBigDecimal("maxscore")) > 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("“最低分值”应小于或等于评分分制的“基准最高分”。",
                "NordisRuleEdit_5", "opmc-pbs-formplugin"));
            this.getModel().setValue("minscore", null, changeData.getRowIndex());
            if (size != changeData.getRowIndex() + 1) {
                model.setValue("maxscore", null, changeData.getRowIndex() + 1);
            }
            return;
        } else if (!HRObjectUtils.isEmpty(dynamicObject)
            && inputScore.compareTo(dynamicObject.getBigDecimal("minscore")) < 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("“最低分值”应大于或等于评分分制的“基准最低分”。",
                "NordisRuleEdit_6", "opmc-pbs-formplugin"));
            this.getModel().setValue("minscore", null, changeData.getRowIndex());
            if (size != changeData.getRowIndex() + 1) {
                model.setValue("maxscore", null, changeData.getRowIndex() + 1);
            }
            return;
        }
        // The copy happens only after the range checks pass, so a rejected value never reaches the
        // next row.
        if (size != changeData.getRowIndex() + 1) {
            model.setValue("maxscore", changeData.getNewValue(), changeData.getRowIndex() + 1);
        }
        if (changeData.getRowIndex() <= 0) {
            return;
        }
        for (int index = changeData.getRowIndex() - 1; index >= 0; index--) {
            BigDecimal minScore = (BigDecimal)this.getModel().getValue("minscore", index);
            if (HRObjectUtils.isEmpty(inputScore) || HRObjectUtils.isEmpty(minScore)) {
                continue;
            }
            if (inputScore.compareTo(minScore) >= 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("最低分从上往下降序。", "NordisRuleEdit_3",
                    "opmc-pbs-formplugin"));
                model.setValue("minscore", null, changeData.getRowIndex());
                if (size != changeData.getRowIndex() + 1) {
                    model.setValue("maxscore", null, changeData.getRowIndex() + 1);
                }
                return;
            }
        }
    }

    /**
     * Returns true at the first orgperfentry row whose conversion rows fail the checker for the
     * current style, and the caller then cancels the operation. Each row is made current first, so
     * the setValue calls inside the checkers clear cells of that row's conversion rows. The result
     * is false when the rule is off or the style is neither score segment nor ranking.
     */
    private boolean checkLevelConvertEntry() {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("orgperfentry");
        if (dataEntity.getBoolean("isendeflevelrule")) {
            for (int index = 0; index < dynamicObjectCollection.size(); index++) {
                IEntryOperate entryOperate = this.getModel();
                entryOperate.setEntryCurrentRowIndex("orgperfentry", index);
                DynamicObjectCollection entryEntities = dynamicObjectCollection.get(index)
                    .getDynamicObjectCollection("levelconvertentry");
                if (HRStringUtils.equals(dataEntity.getString("defaultlevelstyle"),
                    DefaultLevelStyleEnum.SCORE_SEGMENT.getStyle()) && checkLevelScoreMap(entryEntities)) {
                    return true;
                }
                if (HRStringUtils.equals(dataEntity.getString("defaultlevelstyle"),
                    DefaultLevelStyleEnum.RANKING.getStyle()) && checkRankingMap(entryEntities)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every row needs a maxrank, the last row included; apart from that, the last row is exempt
     * because reSetLevelConvertEntry sets it to 100 and locks it. Every other row needs an
     * operator and a value in 1..99, and from row 1 on a value above the previous row's. Maxranks
     * 20, 20, 100 fail at row 1, where that cell and the next minrank are cleared.
     */
    private boolean checkRankingMap(DynamicObjectCollection entryEntities) {
        for (int index = 0; index < entryEntities.size(); index++) {
            if (ObjectUtils.isEmpty(entryEntities.get(index).get("maxrank"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("请填写“最高排名”。", "NordisRuleEdit_8",
                    "opmc-pbs-formplugin"));
                return true;
            }
            int maxRank = entryEntities.get(index).getInt("maxrank");
            if (index == entryEntities.size() - 1) {
                continue;
            }
            if (HRObjectUtils.isEmpty(entryEntities.get(index).get("scoremaxoperation"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择“运算符”。", "NordisRuleEdit_7",
                    "opmc-pbs-formplugin"));
                return true;
            }
            if (maxRank >= 100 || maxRank <= 0) {
                this.getView()
                    .showErrorNotification(ResManager.loadKDString("“排名占比”可设置的范围：0~100，且应为“整数”。",
                        "NordisRuleEdit_9", "opmc-pbs-formplugin"));
                this.getModel().setValue("maxrank", null, index);
                this.getModel().setValue("minrank", null, index + 1);
                return true;
            }
            // Row 0 has no predecessor to compare with, and the last row was already skipped
            // above.
            if (index <= 0 || index == entryEntities.size() - 1) {
                continue;
            }
            int firstMaxRank = entryEntities.get(index - 1).getInt("maxrank");
            if (maxRank <= firstMaxRank) {
                this.getView().showErrorNotification(ResManager.loadKDString("排名占比从上往下升序，且为正整数。", "NordisRuleEdit_30",
                    "opmc-pbs-formplugin"));
                this.getModel().setValue("maxrank", null, index);
                this.getModel().setValue("minrank", null, index + 1);
                return true;
            }
        }
        return false;
    }

    /**
     * Needs a score system first. Then every row except the last (whose minscore is cleared and
     * locked) needs an operator and a minscore inside the system's range, and from row 1 on a
     * minscore strictly below the previous row's. With a 0..100 system, minimums 90, 90 and an
     * empty last row fail at row 1. On range or order failures, the row's minscore and the next
     * row's maxscore are cleared.
     */
    private boolean checkLevelScoreMap(DynamicObjectCollection entryEntities) {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObject dynamicObject = dataEntity.getDynamicObject("scoresystem");
        if (HRObjectUtils.isEmpty(dynamicObject)) {
            this.getView()
                .showErrorNotification(ResManager.loadKDString("请填写“评分分制”。", "NordisRuleEdit_11", "opmc-pbs-formplugin"));
            return true;
        }
        for (int index = 0; index < entryEntities.size(); index++) {
            if (index == entryEntities.size() - 1) {
                continue;
            }
            if (HRObjectUtils.isEmpty(entryEntities.get(index).get("scoreminoperation"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择“运算符”。", "NordisRuleEdit_7",
                    "opmc-pbs-formplugin"));
                return true;
            }
            BigDecimal lastMinScore = entryEntities.get(index).getBigDecimal("minscore");
            // The index test here is always true, because the last row was skipped at the top of
            // the loop.
            if (index != entryEntities.size() - 1 && HRObjectUtils.isEmpty(lastMinScore)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请填写“最低分”。", "NordisRuleEdit_4",
                    "opmc-pbs-formplugin"));
                return true;
            }
            if (index != entryEntities.size() - 1
                && lastMinScore.compareTo(dynamicObject.getBigDecimal("maxscore")) > 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("“最低分值”应小于或等于评分分制的“基准最高分”。",
                    "NordisRuleEdit_5", "opmc-pbs-formplugin"));
                this.getModel().setValue("minscore", null, index);
                this.getModel().setValue("maxscore", null, index + 1);
                return true;
            }
            if (index != entryEntities.size() - 1
                && lastMinScore.compareTo(dynamicObject.getBigDecimal("minscore")) < 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("“最低分值”应大于或等于评分分制的“基准最低分”。",
                    "NordisRuleEdit_6", "opmc-pbs-formplugin"));
                this.getModel().setValue("minscore", null, index);
                this.getModel().setValue("maxscore", null, index + 1);
                return true;
            }
            if (index <= 0 || index == entryEntities.size() - 1) {
                continue;
            }
            BigDecimal frontMinScore = entryEntities.get(index - 1).getBigDecimal("minscore");
            if (HRObjectUtils.isEmpty(frontMinScore)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请填写“最低分”。", "NordisRuleEdit_4",
                    "opmc-pbs-formplugin"));
                return true;
            }
            if (lastMinScore.compareTo(frontMinScore) >= 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("最低分从上往下降序。", "NordisRuleEdit_3",
                    "opmc-pbs-formplugin"));
                this.getModel().setValue("minscore", null, index);
                this.getModel().setValue("maxscore", null, index + 1);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs for the keys in CHANGE_DATE_OPERATION. A failure in the conversion rows cancels at
     * once. When the rule is off, the score system and all conversion rows are wiped so that no
     * stale bands are stored. The ratio rules are then checked; that check cancels through args,
     * and its return value is not used. Finally, empty number cells are set to 0. The last two
     * steps run even when the ratio check has cancelled.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        if (CHANGE_DATE_OPERATION.contains(operate.getOperateKey())) {
            DynamicObject dataEntity = getModel().getDataEntity(true);
            if (dataEntity.getBoolean("isendeflevelrule") && checkLevelConvertEntry()) {
                args.setCancel(true);
                return;
            }
            if (!dataEntity.getBoolean("isendeflevelrule")) {
                deleteCloseLevelRule();
            }
            checkRatioRuleEntry(args, dataEntity, operate.getOperateKey());
            handleEntitySetDefaultValue();
        }
    }

    /**
     * Writes 0 directly onto the data objects for every empty score or rank cell under every
     * orgperfentry row. This bypasses the model's setValue, so none of the change handlers in
     * propertyChanged run for these writes.
     */
    private void handleEntitySetDefaultValue() {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("orgperfentry");
        for (DynamicObject orgPerfEntry : dynamicObjectCollection) {
            DynamicObjectCollection entryEntities = orgPerfEntry.getDynamicObjectCollection("levelconvertentry");
            for (DynamicObject dynamicObject : entryEntities) {
                if (HRObjectUtils.isEmpty(dynamicObject.get("maxscore"))) {
                    dynamicObject.set("maxscore", 0);
                }
                if (HRObjectUtils.isEmpty(dynamicObject.get("minscore"))) {
                    dynamicObject.set("minscore", 0);
                }
                if (HRObjectUtils.isEmpty(dynamicObject.get("minrank"))) {
                    dynamicObject.set("minrank", 0);
                }
                if (HRObjectUtils.isEmpty(dynamicObject.get("maxrank"))) {
                    dynamicObject.set("maxrank", 0);
                }
            }
        }
    }

    /**
     * Cancels with a message on the first broken orgperfentry row. There must be at least one row.
     * On save only, every level of the set must appear in some rule. Each rule is then turned into
     * a lower/upper percentage bound. If the lower sums differ from the upper sums, 100 must lie
     * between them; if they are equal, they must equal 100. For example, "=" 20, "<=" 30 and ">="
     * 10 give (20,20), (0,30) and (10,100), so 30..150 brackets 100 and passes, while "=" 20, "="
     * 30, "=" 40 sum to 90 and fail.
     */
    private boolean checkRatioRuleEntry(BeforeDoOperationEventArgs args, DynamicObject dataEntity, String operateKey) {
        DynamicObjectCollection orgPerfEntry = dataEntity.getDynamicObjectCollection("orgperfentry");
        if (orgPerfEntry.isEmpty()) {
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("请填写“比例规则设置”。", "NordisRuleEdit_29",
                "opmc-pbs-formplugin"));
            return true;
        }
        for (DynamicObject orgPerf : orgPerfEntry) {
            DynamicObjectCollection ratioRuleEntry = orgPerf.getDynamicObjectCollection("ratioruleentry");
            if (simpleCheck(args, ratioRuleEntry)) {
                return true;
            }
            // The coverage check runs only for save, so submit, audit and the other keys skip it.
            // For example, with levels A, B and C and rules that cover only A and C, the message
            // names B. When several levels are missing, their names are joined with commas in the
            // map's iteration order.
            if (HRStringUtils.equals(operateKey, "save")) {
                Set<Object> levelIdSet = new HashSet<>(16);
                for (DynamicObject ratioRule : ratioRuleEntry) {
                    DynamicObjectCollection mulScoreLevels = ratioRule.getDynamicObjectCollection("mulscorelevels");
                    if (mulScoreLevels != null) {
                        mulScoreLevels.forEach(item -> levelIdSet.add(String.valueOf(item.getLong("fbasedataid.id"))));
                    }
                }
                DynamicObject indPerfLevel = dataEntity.getDynamicObject("indperflevel");
                DynamicObjectCollection entryEntity = indPerfLevel.getDynamicObjectCollection("entryentity");
                // If the level set lists the same id twice, the merge function keeps the first
                // name.
                Map<String, String> allLevelIdNameMap = entryEntity.stream().collect(Collectors.toMap(
                    perfLevel -> String.valueOf(perfLevel.getLong("id")), perfLevel -> perfLevel.getString("levelname"),
                    (key1, key2) -> key1));

                StringBuilder notSetStr = new StringBuilder();
                allLevelIdNameMap.forEach((levelId, levelName) -> {
                    if (!levelIdSet.contains(levelId)) {
                        notSetStr.append(levelName);
                        notSetStr.append(",");
                    }
                });
                if (notSetStr.length() > 0) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString("等级“{0}”没有设置等级比例，请设置。",
                        "NordisRuleEdit_27", "opmc-pbs-formplugin",
                        notSetStr.substring(0, notSetStr.length() - 1)));
                    return true;
                }
            }
            // Holds one bound pair per counted rule. A rule whose level set is a strict subset of
            // a rule with two or more levels adds no pair of its own, because the larger rule
            // already counts for it.
            List<Pair<Integer, Integer>> pairNums = new ArrayList<>(10);
            Iterator<DynamicObject> iterator = ratioRuleEntry.iterator();
            // The snapshot holds the same rules, so each rule is compared with every rule, itself
            // included; identical level sets are skipped and never count as covering.
            List<DynamicObject> copiedList = ratioRuleEntry.stream().collect(Collectors.toList());
            while (iterator.hasNext()) {
                DynamicObject current = iterator.next();
                DynamicObjectCollection currentLevels = current.getDynamicObjectCollection("mulscorelevels");
                Set<Long> currentLevelSet = new HashSet<>(16);
                if (currentLevels != null) {
                    currentLevelSet = currentLevels.stream().map(currentItem -> currentItem.getLong("fbasedataid.id"))
                        .collect(Collectors.toSet());
                }
                boolean isContain = false;
                for (DynamicObject other : copiedList) {
                    DynamicObjectCollection otherLevels = other.getDynamicObjectCollection("mulscorelevels");
                    // Only rules with at least two levels can cover another rule.
                    if (otherLevels == null || otherLevels.size() <= 1) {
                        continue;
                    }
                    Set<Long> otherLevelSet = otherLevels.stream()
                        .map(otherItem -> otherItem.getLong("fbasedataid.id")).collect(Collectors.toSet());
                    if (currentLevelSet.equals(otherLevelSet)) {
                        continue;
                    } else {
                        if (otherLevelSet.containsAll(currentLevelSet)) {
                            String otherOpeTwo = other.getString("opetwo");
                            String opeTwo = current.getString("opetwo");

                            // Special case: the covering rule has an upper limit ("<" or "<=") and
                            // the covered rule a lower limit (">" or ">="). If the covering rule's
                            // pair is already in the list, it is replaced by (covered numtwo,
                            // covering numtwo). For example, "<=" 40 on {A,B} followed by ">=" 10
                            // on {A} turns (0,40) into (10,40). If the covering rule comes later
                            // in the entry, its pair is not yet in the list and nothing is
                            // replaced.
                            if ((OperatorEnum.LT.getValue().equals(otherOpeTwo)
                                || OperatorEnum.LTEQ.getValue().equals(otherOpeTwo))
                                && (OperatorEnum.GT.getValue().equals(opeTwo)
                                    || OperatorEnum.GTEQ.getValue().equals(opeTwo))) {
                                for (Pair<Integer, Integer> pair : pairNums) {
                                    Pair<Integer, Integer> otherPair = buildPairNum(other);
                                    if (Objects.equals(pair.getKey(), otherPair.getKey())
                                        && Objects.equals(pair.getValue(), otherPair.getValue())) {
                                        pairNums.remove(pair);
                                        pairNums.add(
                                            new Pair<>(current.getInt("numtwo"), other.getInt("numtwo")));
                                        break;
                                    }
                                }
                            }
                            isContain = true;
                            break;
                        }
                    }
                }
                if (!isContain) {
                    pairNums.add(buildPairNum(current));
                }
            }
            int sumMin =
                pairNums.stream().mapToInt(pairNum -> pairNum.getKey()).sum();
            int sumMax =
                pairNums.stream().mapToInt(pairNum -> pairNum.getValue()).sum();
            // Unequal sums mean some rule has a range. The row passes when 100 lies between the
            // sums, and control moves on to the next orgperfentry row.
            if (sumMin != sumMax) {
                if (sumMin <= 100 && sumMax >= 100) {
                    continue;
                }
                args.setCancel(true);
                // A failed range check shows the pbs_checksumtip dialog instead of an inline
                // message.
                showNordisRuleTip();
                return true;
            } else {
                int sumNum = pairNums.stream().mapToInt(pairNum -> pairNum.getValue())
                    .sum();
                if (sumNum != 100) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString(
                        "当等级比例规则的“公式”都是“默认”且“=”时，各等级比例之和须等于100%。", "NordisRuleEdit_25", "opmc-pbs-formplugin"));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Quick checks on one orgperfentry row's ratio rules, each of which cancels with a message.
     * The list must not be empty, must not be all BETWEEN, and must not be all NOT_LIMIT, and
     * every row must have its required fields. The row number in the message is 1-based.
     */
    private boolean simpleCheck(BeforeDoOperationEventArgs args, DynamicObjectCollection ratioRuleEntry) {
        if (ObjectUtils.isEmpty(ratioRuleEntry)) {
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("请填写“比例规则设置”。", "NordisRuleEdit_29",
                "opmc-pbs-formplugin"));
            return true;
        }
        long count = ratioRuleEntry.stream()
            .filter(ratioRule -> (ratioRule.getString("exptype")).equals(ExpTypeEnum.BETWEEN.getValue())).count();
        if (count == ratioRuleEntry.size()) {
            args.setCancel(true);
            this.getView().showErrorNotification(
                ResManager.loadKDString("不支持比例规则设置全部设为区间。", "NordisRuleEdit_24", "opmc-pbs-formplugin"));
            return true;
        }
        long notLimitCount = ratioRuleEntry.stream()
            .filter(ratioRule -> (ratioRule.getString("exptype")).equals(ExpTypeEnum.NOT_LIMIT.getValue())).count();
        if (notLimitCount == ratioRuleEntry.size()) {
            args.setCancel(true);
            this.getView()
                .showErrorNotification(ResManager.loadKDString("不支持将等级比例规则的“公式”全部设为“不限制”。",
                    "NordisRuleEdit_31", "opmc-pbs-formplugin"));
            return true;
        }
        for (int i = 0; i < ratioRuleEntry.size(); i++) {
            int row = i + 1;
            if (checkRatioRuleMustInput(ratioRuleEntry.get(i))) {
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString(
                    "“比例规则设置”：请填写第“{0}”行的必填项。", "NordisRuleEdit_26", "opmc-pbs-formplugin", row));
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a rule to lower and upper percentage bounds. NOT_LIMIT gives (0,100) and BETWEEN gives
     * (numone,numtwo). For DEFAULT, "<" or "<=" n gives (0,n), "=" n gives (n,n), and ">" or ">="
     * n gives (n,100). Any other operator or type gives (0,0).
     */
    private Pair<Integer, Integer> buildPairNum(DynamicObject ratioRule) {
        Pair<Integer, Integer> result = new Pair<>(0, 0);
        String opeTwo = ratioRule.getString("opetwo");
        int numOne = ratioRule.getInt("numone");
        int numTwo = ratioRule.getInt("numtwo");
        ExpTypeEnum expType = ExpTypeEnum.valueToEnum(ratioRule.getString("exptype"));
        switch (expType) {
            case NOT_LIMIT:
                result = new Pair<>(0, 100);
                break;
            case BETWEEN:
                result = new Pair<>(numOne, numTwo);
                break;
            case DEFAULT:
                if (OpeTypeEnum.LESSTHAN.getValue().equals(opeTwo)
                    || OpeTypeEnum.LESSTHANOREQUAL.getValue().equals(opeTwo)) {
                    result = new Pair<>(0, numTwo);
                } else if (OpeTypeEnum.EQUAL.getValue().equals(opeTwo)) {
                    result = new Pair<>(numTwo, numTwo);
                } else if (OpeTypeEnum.GREATERTHAN.getValue().equals(opeTwo)
                    || OpeTypeEnum.GREATERTHANOREQUAL.getValue().equals(opeTwo)) {
                    result = new Pair<>(numTwo, 100);
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Returns true when a rule is incomplete. A rule needs at least one level. DEFAULT also needs
     * opetwo and numtwo above 0, while BETWEEN needs both operators and both numbers above 0;
     * NOT_LIMIT needs only levels. A value of 0% therefore counts as missing.
     */
    private boolean checkRatioRuleMustInput(DynamicObject ratioRule) {
        DynamicObjectCollection mulScoreLevels = ratioRule.getDynamicObjectCollection("mulscorelevels");
        if (CollectionUtils.isEmpty(mulScoreLevels)) {
            return true;
        }
        int numOne = ratioRule.getInt("numone");
        int numTwo = ratioRule.getInt("numtwo");
        String opeOne = ratioRule.getString("opeone");
        String opeTwo = ratioRule.getString("opetwo");
        String expType = ratioRule.getString("exptype");
        if (expType.equals(ExpTypeEnum.DEFAULT.getValue())) {
            if (HRStringUtils.isEmpty(opeTwo) || numTwo <= 0) {
                return true;
            }
        } else if (expType.equals(ExpTypeEnum.BETWEEN.getValue())) {
            if (HRStringUtils.isEmpty(opeOne) || numOne <= 0 || HRStringUtils.isEmpty(opeTwo) || numTwo <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only when the operation is in CHANGE_DATE_OPERATION and returned a successful result.
     * It reapplies the style layout, refreshes the ratio control in the child, and marks the model
     * as unchanged so the saved state counts as clean.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate)afterDoOperationEventArgs.getSource();
        String operateKey = operate.getOperateKey();
        if (CHANGE_DATE_OPERATION.contains(operateKey) && !HRObjectUtils.isEmpty(
            afterDoOperationEventArgs.getOperationResult()) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            if (dataEntity.getBoolean("isendeflevelrule")) {
                this.initDefaultLevelStyle();
            }
            this.refreshCustomControlAp();
            this.getModel().setDataChanged(false);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        e.setSkipNoField(true);
    }

    /**
     * Called when the default level rule is off. It clears the score system and, for each
     * orgperfentry row, makes the row current and deletes all of its conversion rows.
     */
    private void deleteCloseLevelRule() {
        this.getModel().setValue("scoresystem", null);
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("orgperfentry");
        for (int index = 0; index < dynamicObjectCollection.size(); index++) {
            IEntryOperate entryOperate = this.getModel();
            entryOperate.setEntryCurrentRowIndex("orgperfentry", index);
            entryOperate.deleteEntryData("levelconvertentry");
        }
    }

    /**
     * In score-segment mode, row r's minimum operator decides row r+1's maximum operator. "<="
     * sets "<" and "<" sets "<=", so a shared boundary score falls inside exactly one band. The
     * last row has no successor and changes nothing.
     */
    private void updateMaxOperation(PropertyChangedArgs args) {
        ChangeData changeData = args.getChangeSet()[0];
        String inputOperation = (String)changeData.getNewValue();
        String oldValue = (String)changeData.getOldValue();
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("orgperfentry");
        DynamicObjectCollection levelConvertEntry =
            dynamicObjectCollection.get(changeData.getParentRowIndex()).getDynamicObjectCollection("levelconvertentry");
        int size = levelConvertEntry.size();
        IDataModel model = this.getModel();
        if (size != changeData.getRowIndex() + 1) {
            if (HRStringUtils.equals(inputOperation, ConvertOperateEnum.LESS_THAN_OR_EQUAL.getOperate())) {
                model.setValue("scoremaxoperation", ConvertOperateEnum.LESS_THAN.getOperate(),
                    changeData.getRowIndex() + 1);
            } else if (HRStringUtils.equals(inputOperation, ConvertOperateEnum.LESS_THAN.getOperate())) {
                model.setValue("scoremaxoperation", ConvertOperateEnum.LESS_THAN_OR_EQUAL.getOperate(),
                    changeData.getRowIndex() + 1);
            } else if (HRStringUtils.isEmpty(inputOperation) && HRStringUtils.isNotEmpty(oldValue)) {
                if (HRStringUtils.equals(oldValue, ConvertOperateEnum.LESS_THAN.getOperate())) {
                    model.setValue("scoreminoperation", ConvertOperateEnum.LESS_THAN_OR_EQUAL.getOperate());
                } else {
                    model.setValue("scoreminoperation", ConvertOperateEnum.LESS_THAN.getOperate());
                }
            }
        }
    }

    /**
     * Mirror of updateMaxOperation for ranking mode: row r's maximum operator sets the opposite
     * operator as row r+1's minimum operator, so a boundary rank is counted in one band only.
     */
    private void updateMinOperation(PropertyChangedArgs args) {
        ChangeData changeData = args.getChangeSet()[0];
        String oldValue = (String)changeData.getOldValue();
        String inputOperation = (String)changeData.getNewValue();
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("orgperfentry");
        DynamicObjectCollection levelConvertEntry =
            dynamicObjectCollection.get(changeData.getParentRowIndex()).getDynamicObjectCollection("levelconvertentry");
        int size = levelConvertEntry.size();
        IDataModel model = this.getModel();
        if (size != changeData.getRowIndex() + 1) {
            if (HRStringUtils.equals(inputOperation, ConvertOperateEnum.LESS_THAN_OR_EQUAL.getOperate())) {
                model.setValue("scoreminoperation", ConvertOperateEnum.LESS_THAN.getOperate(),
                    changeData.getRowIndex() + 1);
            } else if (HRStringUtils.equals(inputOperation, ConvertOperateEnum.LESS_THAN.getOperate())) {
                model.setValue("scoreminoperation", ConvertOperateEnum.LESS_THAN_OR_EQUAL.getOperate(),
                    changeData.getRowIndex() + 1);
            } else if (HRStringUtils.isEmpty(inputOperation) && HRStringUtils.isNotEmpty(oldValue)) {
                if (HRStringUtils.equals(oldValue, ConvertOperateEnum.LESS_THAN.getOperate())) {
                    model.setValue("scoremaxoperation", ConvertOperateEnum.LESS_THAN_OR_EQUAL.getOperate());
                } else {
                    model.setValue("scoremaxoperation", ConvertOperateEnum.LESS_THAN.getOperate());
                }
            }
        }
    }

    /**
     * Always clears the score system first, even when no level set is chosen. With a level set, it
     * replaces every orgperfentry row's conversion rows with one row per level, each carrying its
     * scorelevelid, and then applies the style's default operators and locks. A set of 4 levels
     * gives 4 rows under every orgperfentry row.
     */
    private void initLevelConvertEntry() {
        this.getModel().setValue("scoresystem", null);
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObject dynamicObject = dataEntity.getDynamicObject("indperflevel");
        if (HRObjectUtils.isEmpty(dynamicObject)) {
            return;
        }
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("orgperfentry");
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
        IEntryOperate entryOperate = this.getModel();
        IDataModel model = this.getModel();
        for (int index = 0; index < dynamicObjectCollection.size(); index++) {
            entryOperate.setEntryCurrentRowIndex("orgperfentry", index);
            // Old rows are deleted before new ones are added, so rows from an earlier level set
            // never survive.
            model.deleteEntryData("levelconvertentry");
            for (DynamicObject object : entryEntity) {
                int row = entryOperate.createNewEntryRow("levelconvertentry");
                model.setValue("scorelevelid", object.getLong("id"), row);
            }
            reSetLevelConvertEntry(index);
        }
    }

    /**
     * Sets the defaults for one orgperfentry row's conversion rows. Score segment: every row gets
     * "<=" and "<" and the maximum operator is locked; the last row's minimum and the first row's
     * maximum are cleared; and the whole maxscore column is locked because it is filled by
     * copying. Ranking: the minimum side is locked on every row. With 3 rows, row 0 gets minrank 0
     * with "<=", rows 1 and 2 get "<", and row 2 gets maxrank 100, locked.
     */
    private void reSetLevelConvertEntry(int index) {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        IDataModel model = this.getModel();
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("orgperfentry");
        DynamicObjectCollection levelConvertEntry =
            dynamicObjectCollection.get(index).getDynamicObjectCollection("levelconvertentry");
        int size = levelConvertEntry.size();
        switch (DefaultLevelStyleEnum.getDefaultLevelStyleEnum(dataEntity.getString("defaultlevelstyle"))) {
            case SCORE_SEGMENT:
                for (int row = 0; row < size; row++) {
                    model.setValue("scoremaxoperation", ConvertOperateEnum.LESS_THAN_OR_EQUAL.getOperate(), row);
                    model.setValue("scoreminoperation", ConvertOperateEnum.LESS_THAN.getOperate(), row);
                    this.getView().setEnable(false, row, "scoremaxoperation");
                }
                model.setValue("minscore", null, size - 1);
                model.setValue("scoreminoperation", null, size - 1);
                this.getView().setEnable(false, size - 1, "scoreminoperation", "minscore");
                model.setValue("maxscore", null, 0);
                model.setValue("scoremaxoperation", null, 0);
                this.getView().setEnable(false, "maxscore");
                break;
            case RANKING:
                for (int row = 0; row < size; row++) {
                    model.setValue("scoremaxoperation", ConvertOperateEnum.LESS_THAN_OR_EQUAL.getOperate(), row);
                    model.setValue("scoreminoperation", ConvertOperateEnum.LESS_THAN.getOperate(), row);
                    this.getView().setEnable(false, row, "scoreminoperation", "minrank");
                    this.getView().setEnable(true, row, "scoremaxoperation");
                }
                model.setValue("scoreminoperation", ConvertOperateEnum.LESS_THAN_OR_EQUAL.getOperate(), 0);
                model.setValue("scoremaxoperation", ConvertOperateEnum.LESS_THAN_OR_EQUAL.getOperate(), size - 1);
                model.setValue("minrank", 0, 0);
                model.setValue("maxrank", 100, size - 1);
                this.getView().setEnable(false, size - 1, "scoremaxoperation", "maxrank");
                break;
            default:
                break;
        }
    }

    /**
     * Reapplies the style's clears and locks to every orgperfentry row's conversion rows and
     * writes the score or rank label into each row. The view of levelconvertentry is updated and
     * sent to the client after each orgperfentry row.
     */
    private void initEntryText() {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("orgperfentry");
        IDataModel model = this.getModel();
        for (int index = 0; index < dynamicObjectCollection.size(); index++) {
            model.setEntryCurrentRowIndex("orgperfentry", index);
            DynamicObjectCollection collection =
                dynamicObjectCollection.get(index).getDynamicObjectCollection("levelconvertentry");
            int size = collection.size();
            for (int row = 0; row < size; row++) {
                switch (DefaultLevelStyleEnum.getDefaultLevelStyleEnum(dataEntity.getString("defaultlevelstyle"))) {
                    case SCORE_SEGMENT:
                        model.setValue("minscore", null, size - 1);
                        model.setValue("scoreminoperation", null, size - 1);
                        model.setValue("maxscore", null, 0);
                        model.setValue("scoremaxoperation", null, 0);
                        this.getView().setEnable(false, row, "scoremaxoperation");
                        this.getView().setEnable(false, size - 1, "scoreminoperation", "minscore");
                        this.getView().setEnable(false, "maxscore");
                        model.setValue("scoretext",
                            ResManager.getLocaleString("得分", "NordisRuleEdit_12", "opmc-pbs-formplugin"), row);
                        break;
                    case RANKING:
                        this.getView().setEnable(false, row, "scoreminoperation", "minrank");
                        this.getView().setEnable(true, row, "scoremaxoperation");
                        this.getView().setEnable(false, size - 1, "scoremaxoperation", "maxrank");
                        model.setValue("ranktext",
                            ResManager.getLocaleString("排名占比", "NordisRuleEdit_2", "opmc-pbs-formplugin"), row);
                        break;
                    default:
                        break;
                }
            }
            this.getView().updateView("levelconvertentry");
            this.getView().sendFormAction(this.getView());
        }
    }

    /**
     * Switches the layout for the current style. It sets the header text and column group title,
     * shows either the score fields or the rank fields, and makes the score system mandatory only
     * for score segments; then initEntryText labels the rows. For any other style, only an empty
     * text map is pushed.
     */
    private void initDefaultLevelStyle() {
        DynamicObject dataEntity = getModel().getDataEntity();
        IFormView view = this.getView();
        HisModelBasedataEdit hisModelBasedataEdit = view.getControl("scoresystem");
        EntryGrid grid = this.getControl("levelconvertentry");
        Map<String, Object> text = new HashMap<>(16);
        switch (DefaultLevelStyleEnum.getDefaultLevelStyleEnum(dataEntity.getString("defaultlevelstyle"))) {
            case SCORE_SEGMENT:
                text.put("text", ResManager.getLocaleString("根据分数段转等级设置", "NordisRuleEdit_17", "opmc-pbs-formplugin"));
                grid.setColumnProperty("entryfieldgroupap", "header",
                    ResManager.getLocaleString("得分区间", "NordisRuleEdit_1", "opmc-pbs-formplugin"));
                view.setVisible(true, "scoresystem", "minscore", "scoretext", "maxscore", "scoredescription");
                view.setVisible(false, "maxrank", "minrank", "ranktext");
                hisModelBasedataEdit.setMustInput(true);
                break;
            case RANKING:
                text.put("text", ResManager.getLocaleString("根据排名转等级设置", "NordisRuleEdit_16", "opmc-pbs-formplugin"));
                grid.setColumnProperty("entryfieldgroupap", "header",
                    ResManager.getLocaleString("排名区间", "NordisRuleEdit_0", "opmc-pbs-formplugin"));
                view.setVisible(false, "scoresystem", "minscore", "scoretext", "maxscore", "scoredescription");
                view.setVisible(true, "maxrank", "minrank", "ranktext");
                hisModelBasedataEdit.setMustInput(false);
                break;
            default:
                break;
        }
        this.getView().updateControlMetadata("segmentgradeap", text);
        this.initEntryText();
    }

    /**
     * Guards the two pickers. On the first open with a value already set, it shows a confirm and
     * cancels the picker. A Yes answer sets the flag and clicks the field again. On that second
     * open the flag is removed and the picker proceeds. When the field is empty, the picker opens
     * without a prompt.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = ((Control)beforeF7SelectEvent.getSource()).getKey();
        IPageCache iPageCache = getPageCache();
        if (HRStringUtils.equals("indperflevel", fieldKey)) {
                DynamicObject dataEntity = getModel().getDataEntity();
                if (!HRObjectUtils.isEmpty(dataEntity.get("indperflevel")) && HRStringUtils
                    .isEmpty(iPageCache.get(PERF_LEVEL_CHANGE_CONFIRM))) {
                    this.getView()
                        .showConfirm(ResManager.loadKDString("切换绩效等级后，已配置的内容将被清空，确定切换？",
                            "NordisRuleEdit_14", "opmc-pbs-formplugin"),
                            MessageBoxOptions.OKCancel,
                            new ConfirmCallBackListener(PERF_LEVEL_MAPPING_CHANGE, this));
                    beforeF7SelectEvent.setCancel(true);
                } else if (HRStringUtils.isNotEmpty(iPageCache.get(PERF_LEVEL_CHANGE_CONFIRM))) {
                    iPageCache.remove(PERF_LEVEL_CHANGE_CONFIRM);
                }
        }else if (HRStringUtils.equals("scoresystem", fieldKey)){
            DynamicObject dataEntity = getModel().getDataEntity();
            if (!HRObjectUtils.isEmpty(dataEntity.get("scoresystem")) && HRStringUtils
                .isEmpty(iPageCache.get(SCORE_SYSTEM_CHANGE_CONFIRM))) {
                this.getView()
                    .showConfirm(ResManager.loadKDString("重新选择分制，已填写的信息将被清空，确定重新选择？",
                            "NordisRuleEdit_32", "opmc-pbs-formplugin"),
                        MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener(SCORE_SYSTEM_CHANGE, this));
                beforeF7SelectEvent.setCancel(true);
            } else if (HRStringUtils.isNotEmpty(iPageCache.get(SCORE_SYSTEM_CHANGE_CONFIRM))) {
                iPageCache.remove(SCORE_SYSTEM_CHANGE_CONFIRM);
            }
        }
    }

    /**
     * Adds this plugin as the before-F7 listener of both pickers, which is what lets
     * beforeF7Select put a confirm in front of each of them.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit indPerfLevel = this.getControl("indperflevel");
        indPerfLevel.addBeforeF7SelectListener(this);
        BasedataEdit scoreSystem = this.getControl("scoresystem");
        scoreSystem.addBeforeF7SelectListener(this);
    }

    /**
     * Opens the pbs_checksumtip form as a modal; checkRatioRuleEntry calls it when the summed
     * lower and upper bounds of a row do not bracket 100.
     */
    private void showNordisRuleTip() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("pbs_checksumtip");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        this.getView().showForm(parameter);
    }
}
