/*
 * Edits an indicator library whose entryentity grid lists area fields, each row holding the area
 * field, its proptype, a custom name and a required flag. New libraries are filled with the
 * default area fields and get the current org as createorg; saved ones lock adminorgbo. Fields are
 * added by clearing and clicking the multi-select areaclickfield, after which propertyChanged
 * appends one row per picked field. Rows whose area field number is in CANNOT_DEL_FIELD_SET cannot
 * be deleted, and their area field and required flag cannot be edited; lockMandatoryEntryFields
 * reapplies this lock after binding and after every operation.
 */
package kd.opmc.pbs.formplugin.web.indicatorlib;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.opmc.pbs.business.application.service.indicatorlib.IndicatorLibApplicationService;
import kd.opmc.pbs.business.domain.indicatorlib.service.IndicatorLibDomainService;

/**
 * 指标库编辑
 */
public final class IndicatorLibEditPlugin extends BaseIndicatorLibEditPlugin {
	/**
	 * 指标名称、指标编码、指标分类、定量/定性字段无法删除
	 */
	private static final Set<String> CANNOT_DEL_FIELD_SET = Collections.unmodifiableSet(Sets.newHashSet(
			"indctrname",
			"indctrnumber",
			"indctrtype",
			"evaltype"
	));

	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		// 分录新增选择区域字段时过滤插件
		final BasedataEdit areaField = getControl("areaclickfield");
		// This plugin receives the before-F7 event of areaclickfield, the field used to pick area
		// fields to add.
		areaField.addBeforeF7SelectListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject eventObject) {
		super.afterCreateNewData(eventObject);

		// createorg is filled only when empty, so a value already set on the new data is kept.
		if (getModel().getValue("createorg") == null) {
			String createOrgId = Long.toString(RequestContext.getOrCreate().getOrgId());
			// The org id from the request context is set as its string form.
			getModel().setValue("createorg", createOrgId);
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		// An id of 0 means the record has not been saved, so only then are the default rows
		// loaded.
		if (getModel().getDataEntity().getLong("id") == 0L) {
			// 新建时，初始化分录页签下数据
			initIndicatorLibEntryEntity();
		}
		else {
			// 编辑时，管理组织不可修改
			getView().setEnable(Boolean.FALSE, "adminorgbo");
		}
		// 锁定必选字段
		lockMandatoryEntryFields();
		// 设置指标库数据状态
		if (getModel().getDataEntityType().getAllFields().containsKey("status")) {
			// Whenever the entity has a status field, status is set to "A" on every bind, whatever
			// the stored value is.
			getModel().setValue("status", "A");
		}

		// 设置分录显示选择框
		Map<String, Object> orgEntryProp = new HashMap<>(16);
		// The property key selchexkbox is used as it stands, to show row check boxes in
		// orgentryentity.
		orgEntryProp.put("selchexkbox", Boolean.TRUE);
		this.getView().updateControlMetadata("orgentryentity", orgEntryProp);

		// Clearing the dirty flag stops the default rows, status and metadata changes from
		// counting as unsaved user edits.
		getModel().setDataChanged(false);
	}

	private void initIndicatorLibEntryEntity() {
		// 初始化区域字段
		IndicatorLibDomainService indicatorLibDomainService = new IndicatorLibDomainService();
		// The order of the returned default area fields becomes the row order of the grid.
		DynamicObject[] defaultAreaFields = indicatorLibDomainService.queryDefaultAreaFields();

		AbstractFormDataModel model = (AbstractFormDataModel)getModel();
		// The batch creation is wrapped in beginInit and endInit so the rows are loaded as
		// initialisation; updateView afterwards redraws the grid.
		model.beginInit();

		// The four columns are added in the same order as each addRow array: area field id,
		// proptype, the area field's name as the custom name, and the required flag.
		TableValueSetter setter = new TableValueSetter();
		setter.addField("areafield");
		setter.addField("proptype");
		setter.addField("fieldcustname");
		setter.addField("ismustinput");

		for (int i = 0; i < defaultAreaFields.length; i++) {
			DynamicObject areaField = defaultAreaFields[i];
			setter.addRow(new Object[] {
					areaField.getLong("id"),
					areaField.getString("proptype"),
					areaField.getString("name"),
					areaField.getBoolean("ismustinput")
			});
		}

		model.batchCreateNewEntryRow("entryentity", setter);
		model.endInit();
		getView().updateView("entryentity");
	}

	@Override
	public DynamicObject getObjectById(Long id) {
		// Returns whatever the application service returns for the id via queryOrgEntryById.
		return new IndicatorLibApplicationService().queryOrgEntryById(id);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate op = (AbstractOperate) args.getSource();
		// Before deleteentry runs, every selected row is checked against the protected field
		// numbers.
		if ("deleteentry".equals(op.getOperateKey())) {
			// 判断选中的指标是否能删除
			EntryGrid entryGrid = this.getControl("entryentity");
			int[] rowsIndex = entryGrid.getSelectRows();
			DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
			for (int index : rowsIndex) {
				// One protected row cancels the whole deletion. For example, selecting rows 2 and
				// 5, where row 5 is evaltype, deletes neither row, and only one notification is
				// shown.
				if (CANNOT_DEL_FIELD_SET.contains(entryEntity.get(index).getString("areafield.number"))) {
					getView().showErrorNotification(ResManager.loadKDString("“指标名称”、“指标编码”、“指标分类”、“定性/定量”为必选字段，不可删除。",
							"IndicatorLibEditPlugin_1", "opmc-pbs-formplugin"));
					args.setCancel(true);
					return;
				}
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String key = args.getOperateKey();
		switch (key) {
			// 新增字段：弹出区域字段选择
			case "addfield":
				// 先清空选择区域字段的值
				DynamicObjectCollection selectFields = (DynamicObjectCollection)getModel().getValue("areaclickfield");
				// Clearing the current selection first means the next pick starts empty, so
				// propertyChanged appends only the newly picked fields.
				selectFields.clear();
				BasedataEdit areaField = getControl("areaclickfield");
				areaField.click();
				break;
			case "movetop":
				// moveTop and moveBottom are inherited and act on the selected entryentity rows.
				moveTop(getView(), "entryentity");
				break;
			case "movebottom":
				moveBottom(getView(), "entryentity");
				break;
			case "save":
				// The primary key is returned to the parent before the result is checked, so the
				// parent receives it even if the save failed.
				getView().returnDataToParent(getModel().getDataEntity().getPkValue());
				if (args.getOperationResult().isSuccess()) {
					// 保存新增成功后管理组织不可编辑
					getView().setEnable(Boolean.FALSE, "adminorgbo");
					getView().updateView("adminorgbo");
				}
				break;
			// Every operation then reaches the lock below, because moves and added rows shift row
			// indexes and the lock is applied per index.
			default: break;
		}
		// 锁定必选字段
		lockMandatoryEntryFields();
	}

	@Override
	public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
		super.propertyChanged(propertyChangedArgs);
		String fieldKey = propertyChangedArgs.getProperty().getName();
		// Only the first change in the set is examined; a null new value, as when the field is
		// cleared, is ignored.
		Object newValue = propertyChangedArgs.getChangeSet()[0].getNewValue();
		if (newValue == null) {
			return;
		}
		if ("areaclickfield".equals(fieldKey)) {
			// Each selected row of the multi-select value holds its area field in fbasedataid. A
			// field that is already in the grid is appended again as another row.
			for (DynamicObject selectRow : (DynamicObjectCollection)newValue) {
				DynamicObject areaField = selectRow.getDynamicObject("fbasedataid");
				this.addFields(areaField);
			}
		}
	}

	/*
	 * 在分录中添加区域字段行
	 */
	protected void addFields(DynamicObject areaField) {
			// The new row is appended at the end of the grid, and its index is used for every
			// setValue that follows.
			int index = this.getModel().createNewEntryRow("entryentity");
			this.getModel().setValue("areafield", areaField, index);
			// The custom name starts as the area field's name and can then be edited in the row.
			this.getModel().setValue("fieldcustname", areaField.get("name"), index);
			this.getModel().setValue("proptype", areaField.getString("proptype"), index);
			this.getModel().setValue("ismustinput", areaField.getBoolean("ismustinput"), index);
			// 必选字段的是否必填不允许修改
			if (CANNOT_DEL_FIELD_SET.contains(areaField.get("number"))) {
				// Only the required flag of this row is locked here; the area field column is
				// locked later by lockMandatoryEntryFields.
				this.getView().setEnable(Boolean.FALSE, index, "ismustinput");
			}
	}

	// 锁定必选字段
	private void lockMandatoryEntryFields() {
		// Rows are checked by their current index, so the lock follows a row only while its
		// position is unchanged.
		DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
		for (int i = 0; i < entryEntity.size(); i++) {
			String fieldNumber = entryEntity.get(i).getString("areafield.number");
			if (CANNOT_DEL_FIELD_SET.contains(fieldNumber)) {
				// Both the area field and the required flag of protected rows are disabled, so
				// these rows cannot be swapped for another field or made optional.
				getView().setEnable(Boolean.FALSE, i, "areafield", "ismustinput");
			}
		}
	}
}
