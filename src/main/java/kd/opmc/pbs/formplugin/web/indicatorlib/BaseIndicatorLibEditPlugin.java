/*
 * Base edit plugin for indicator-library forms, managing the "orgentryentity" grid of
 * administrative organisations that subclasses share. Choosing organisations in the multi-select
 * "orgf7" field adds one row per organisation with "iscontainlower" set to true. Organisations
 * already in the grid are hidden from the picker, and the total is capped at 1999 rows. Clearing
 * "iscontainlower" on an already-saved row asks for confirmation, and answering Cancel ticks it
 * back. Saving with an empty grid is blocked, except on the "pbs_indicatortype" form. The grid's
 * selection checkbox is shown or hidden from the "status" value, and static helpers move selected
 * rows to the top or bottom of any entry grid.
 */
package kd.opmc.pbs.formplugin.web.indicatorlib;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/*
 * <p>
 * 指标库基础editClass
 *
 */
public abstract class BaseIndicatorLibEditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener, ItemClickListener {
    
    /**
     * These keys must match the field, entry, operation and toolbar keys defined in the form
     * metadata.
     */
    private static final String ORG_ENTRY_ENTITY = "orgentryentity";
    private static final String ORG_F_7 = "orgf7";
    private static final String IS_CONTAIN_LOWER = "iscontainlower";
    private static final String ORGBASEDATA = "orgbasedata";
    private static final String DELETE_ORG_ENTRY = "deleteorgentry";
    private static final String BAR_SAVE = "bar_save";
    
    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);
        // Both F7 listeners are registered only on "orgf7", so the "areaclickfield" branch of
        // beforeF7Select runs only if something else registers this plugin on that field.
        BasedataEdit orgF7 = getView().getControl(ORG_F_7);
        orgF7.addBeforeF7SelectListener(this);
        orgF7.addAfterF7SelectListener(this);
    }
    
    /**
     * <p>
     * 绑定后
     *
     */
    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        
        //界面控制复选框的可见与不可见
        boolean isShowSel = getModel().getValue("status").equals("A");
        Map<String, Object> prop = new HashMap<>(16);
        prop.put("selchexkbox", isShowSel);

        //根据单据状态设置内置复选框的可见性
        this.getView().updateControlMetadata(ORG_ENTRY_ENTITY, prop);
    }
    
    /**
     * <p>
     * 操作前
     *
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        
        FormOperate source = (FormOperate) args.getSource();
        
        // Only "deleteorgentry" gets a pre-check; all other operations go straight through the
        // base class.
        if (DELETE_ORG_ENTRY.equals(source.getOperateKey())) {
            this.checkOrgEntryForDel(args);
        }
    }
    
    /**
     * <p>
     * 条目按钮点击前
     *
     */
    @Override
    public void beforeItemClick(final BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String formId = this.getView().getFormShowParameter().getFormId();
        // A save with an empty organisation grid is cancelled with a tip. The form whose id is
        // "pbs_indicatortype" is exempt from this check.
        if (BAR_SAVE.equals(evt.getItemKey()) && !"pbs_indicatortype".equals(formId)){
            DynamicObjectCollection orgEntity = getModel().getEntryEntity(ORG_ENTRY_ENTITY);
            if (CollectionUtils.isEmpty(orgEntity)){
                getView().showTipNotification(ResManager.loadKDString("请填写“适用行政组织”。", "IndicatorLibBaseEditPlugin_4", "opmc-pbs-formplugin"));
                evt.setCancel(true);
            }
        }
    }
    
    /**
     * <p>
     * 字段值改变后
     *
     */
    @Override
    public void propertyChanged(final PropertyChangedArgs changedArgs) {
        super.propertyChanged(changedArgs);
        String fieldKey = changedArgs.getProperty().getName();
        
        // Only "iscontainlower" changes are handled; all other fields fall to the empty default.
        switch (fieldKey) {
            case IS_CONTAIN_LOWER:
                this.setDefaultValidateOrg(changedArgs);
                break;
            default:
                break;
        }
    }
    
    /**
     * <p>
     * 取消已保存行的“包含下级”时弹出确认
     *
     */
    private void setDefaultValidateOrg(final PropertyChangedArgs changedArgs) {
        ChangeData[] changeSet = changedArgs.getChangeSet();
        // False means the checkbox was just cleared. Only the first change entry is read.
        Boolean containLower = (Boolean) changeSet[0].getNewValue();
        // The changed row is taken to be the grid's current row, and that same index is used again
        // in the confirm callback.
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex(ORG_ENTRY_ENTITY);
        DynamicObject entryRowEntity = getModel().getEntryRowEntity(ORG_ENTRY_ENTITY, entryCurrentRowIndex);
        
        // The prompt appears only for rows already saved. For example, clearing the box on a row
        // with id 123 asks for confirmation, while a newly added row with id 0 does not.
        if (!containLower && entryRowEntity.getLong("id") != 0) {
            // The callback id matches the IS_CONTAIN_LOWER case in confirmCallBack, which routes
            // the answer back to changeOrgIsContainLowerCallBack.
            ConfirmCallBackListener confirmListener = new ConfirmCallBackListener(IS_CONTAIN_LOWER, this);
            this.getView().showConfirm(ResManager.loadKDString("确认关闭？", "IndicatorLibBaseEditPlugin_3", "opmc-pbs-formplugin"), MessageBoxOptions.OKCancel, confirmListener);
        }
    }
    
    /**
     * <p>
     * 移除行政组织之前的检查逻辑
     *
     */
    private void checkOrgEntryForDel(final BeforeDoOperationEventArgs args) {
        EntryGrid entryGrid = this.getView().getControl(ORG_ENTRY_ENTITY);
        int[] selectRows = entryGrid.getSelectRows();
        
        // With no rows selected the operation is cancelled, so nothing is deleted.
        if (selectRows.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "IndicatorLibBaseEditPlugin_5", "opmc-pbs-formplugin"));
            args.setCancel(true);
            return;
        }
        
        // The selected rows are removed here, while the operation is still being checked, rather
        // than after it completes.
        this.deleteOrgEntryCallBack();
    }
    
    /**
     * Subclasses must supply this lookup; nothing in this class calls it.
     */
    public abstract DynamicObject getObjectById(final Long objId);
    
    /**
     * <p>
     * 操作后：提交、保存、新增行政组织
     *
     */
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        if (HRStringUtils.equals(source.getOperateKey(),"neworgentry")){
            // The field is cleared before the picker is opened by click(), so afterF7Select sees
            // only the organisations chosen this time.
            getModel().setValue(ORG_F_7,null);
            BasedataEdit orgF7 = getControl(ORG_F_7);
            orgF7.click();
        }
        if (HRStringUtils.equals(source.getOperateKey(),"save") || HRStringUtils.equals(source.getOperateKey(),"submit")){
            // After save or submit, the model is marked unchanged so the form is not treated as
            // holding unsaved edits.
            getModel().setDataChanged(false);
        }
        //界面控制复选框的可见与不可见
        boolean isShowSel = getModel().getValue("status").equals("A");
        Map<String, Object> prop = new HashMap<>(16);
        prop.put("selchexkbox", isShowSel);
        
        //根据单据状态设置内置复选框的可见性
        this.getView().updateControlMetadata(ORG_ENTRY_ENTITY, prop);
    }
    
    /**
     * <p>
     * 务模型F7字段操作完之后
     *
     */
    @Override
    public void afterF7Select(final AfterF7SelectEvent evt) {
        String fieldKey = ((Control) evt.getSource()).getKey();
        
        if (HRStringUtils.equals(ORG_F_7, fieldKey)) {
            // The multi-select field's value is a collection with one item per chosen
            // organisation.
            DynamicObjectCollection orgDyColl = (DynamicObjectCollection) getModel().getValue(ORG_F_7);
            int existOrgSize = getControl(ORG_ENTRY_ENTITY).getModel().getEntryEntity(ORG_ENTRY_ENTITY).size();
            // The grid's current rows plus the new picks may not go over 1999. For example, 1990
            // rows plus 10 picks make 2000, so the picks are rejected and the field is cleared,
            // while 1989 plus 10 is allowed.
            if (existOrgSize + orgDyColl.size() > 1999) {
                getView().showTipNotification(ResManager.loadKDString("“适用行政组织”可设置数量的最大值：1999，请重新选择。", "IndicatorLibBaseEditPlugin_6", "opmc-pbs-formplugin"));
                getModel().setValue(ORG_F_7, null);
            } else {
                this.addOrgEntry(ORG_F_7, orgDyColl);
            }
        }
    }
    
    /**
     * <p>
     * 务模型F7字段操作之前
     *
     */
    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        
        switch (fieldKey) {
            case ORG_F_7:
                ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                
                List<Long> ids;
                // Rows with no organisation set are dropped first, so collecting ids never reads
                // from an empty organisation.
                DynamicObjectCollection filteredNullObject = getModel().getEntryEntity(ORG_ENTRY_ENTITY).stream()
                        .filter(org -> !HRObjectUtils.isEmpty(org.getDynamicObject(ORGBASEDATA)))
                        .collect(Collectors.toCollection(DynamicObjectCollection::new));
                
                ids = filteredNullObject.stream().map(org -> org.getDynamicObject(ORGBASEDATA).getLong("id")).collect(Collectors.toList());
                
                // The "not in" filter is only applied when the grid already holds organisations;
                // otherwise the picker lists everything.
                if (CollectionUtils.isNotEmpty(ids)) {
                    showParameter.getListFilterParameter().setFilter(new QFilter("id", "not in", ids));
                }
                break;
            case "areaclickfield":
                // For "areaclickfield", every "areafield.number" already in "entryentity" is
                // collected. This filter is added even when the list is empty, and the case then
                // falls through to the empty default.
                DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
                List<String> numberList = new ArrayList<>(entryEntity.size());
                for (DynamicObject row : entryEntity) {
                    numberList.add(row.getString("areafield.number"));
                }
                QFilter qFilter = new QFilter("number", "not in", numberList);
                beforeF7SelectEvent.addCustomQFilter(qFilter);
                
            default:
        }
    }
    
    /**
     * <p>
     * 加入到业务模型
     *
     */
    private void addOrgEntry(final String adminOrg, final DynamicObjectCollection orgDyColl) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Rows are created in bulk between beginInit and endInit. The grid is then refreshed
        // explicitly with updateView so it shows the new rows.
        model.beginInit();
        TableValueSetter vs = new TableValueSetter();
        vs.addField(ORGBASEDATA);
        vs.addField(IS_CONTAIN_LOWER);
        
        for (DynamicObject orgDy : orgDyColl) {
            // For "orgf7", each item is a multi-select link row whose "fbasedataid" holds the
            // organisation. Any other source is treated as the organisation itself and its id is
            // used. This class only ever passes "orgf7".
            if (HRStringUtils.equals(ORG_F_7, adminOrg)) {
                // Every added row starts with "iscontainlower" set to true.
                vs.addRow(orgDy.getDynamicObject("fbasedataid").getPkValue(), Boolean.TRUE);
            } else {
                vs.addRow(orgDy.getLong("id"), Boolean.TRUE);
            }
        }
        model.batchCreateNewEntryRow(ORG_ENTRY_ENTITY, vs);
        model.endInit();
        this.getView().updateView("orgentryentity");
    }
    
    /**
     * <p>
     * 确认弹窗后的回调
     *
     */
    @Override
    public void confirmCallBack(final MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        
        switch (callBackId) {
            case IS_CONTAIN_LOWER:
                this.changeOrgIsContainLowerCallBack(event);
                break;
            default:
        }
    }
    
    /**
     * <p>
     * 修改包含下级行政组织是否选中的确认回调
     *
     */
    private void changeOrgIsContainLowerCallBack(final MessageBoxClosedEvent event) {
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex(ORG_ENTRY_ENTITY);
        
        // Cancel restores the tick on the current row, while OK leaves it cleared.
        if (MessageBoxResult.Cancel == event.getResult()) {
            getModel().setValue("iscontainlower", Boolean.TRUE, entryCurrentRowIndex);
        }
    }
    
    /**
     * <p>
     * 删除选中的行政组织行
     *
     */
    private void deleteOrgEntryCallBack() {
        EntryGrid entryGrid = this.getView().getControl(ORG_ENTRY_ENTITY);
        int[] selectRows = entryGrid.getSelectRows();
        // The selected indices are copied into a list and back into an array, so the deleted rows
        // are exactly the grid's selection in the same order.
        List<Integer> delRows = new ArrayList<>(selectRows.length);
        
        for (int selectRow : selectRows) {
            delRows.add(selectRow);
        }
        
        int[] deleteRows = new int[delRows.size()];
        
        for (int i = 0; i < deleteRows.length; ++i) {
            deleteRows[i] = delRows.get(i);
        }
        
        this.getModel().deleteEntryRows(ORG_ENTRY_ENTITY, deleteRows);
    }
    
    /**
     * <p>
     * 加置顶方法
     *
     */
    public static void moveTop(final IFormView iFormView, final String entryKey) {
        EntryGrid entryGrid = iFormView.getControl(entryKey);
        int[] rows = entryGrid.getSelectRows();
        
        if (rows.length == 0) {
            iFormView.showTipNotification(ResManager.loadKDString("请选择要置顶的字段。",
                    "IndicatorLibBaseEditPlugin_0", "opmc-pbs-common"));
            return;
        }
        
        // The number of upward moves equals the index of the first selected row, and each pass
        // sends the grid's current selection. If every pass shifts the selection up by one, rows 3
        // and 5 end at rows 0 and 2.
        int start = rows[0];
        
        for (int i = 0; i < start; ++i) {
            iFormView.getModel().moveEntryRowsUp(entryKey, entryGrid.getSelectRows());
        }
    }
    
    /**
     * <p>
     * 加置底方法
     *
     */
    public static void moveBottom(final IFormView iFormView, final String entryKey) {
        EntryGrid entryGrid = iFormView.getControl(entryKey);
        int[] rows = entryGrid.getSelectRows();
        if (rows.length == 0) {
            iFormView.showTipNotification(ResManager.loadKDString("请选择要置底的字段。",
                    "IndicatorLibBaseEditPlugin_1", "opmc-pbs-common"));
            return;
        }
        
        // The number of downward moves is the count of rows below the last selected one. For
        // example, with 10 rows and the last selected row at index 6, step is 10 - 6 - 1 = 3,
        // which brings it to index 9.
        int step = iFormView.getModel().getEntryEntity(entryKey).size() - rows[rows.length - 1] - 1;
        
        for (int i = 0; i < step; ++i) {
            iFormView.getModel().moveEntryRowsDown(entryKey, entryGrid.getSelectRows());
        }
    }
}
