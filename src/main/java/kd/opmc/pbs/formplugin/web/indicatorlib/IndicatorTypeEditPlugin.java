/*
 * Drives the indicator-type edit form. It keeps the org entry "orgentryentity" in step with the
 * chosen parent, limits parent selection to parents below level 5, and locks "number" and
 * "adminorgbo" once the record is saved. registerListener routes parent F7 picks to afterF7Select.
 * That method rejects a level-5 parent, or else replaces the entry rows with the parent's rows
 * through copyParentOrgEntry. New data gets the current org as "createorg" and copies any preset
 * parent's rows. afterBindData and afterDoOperation both re-show the entry's multi-select checkbox
 * and re-apply the field lock.
 */
package kd.opmc.pbs.formplugin.web.indicatorlib;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.application.service.indicatorlib.IndicatorTypeApplicationService;

/**
 * 指标类型编辑页
 */
public final class IndicatorTypeEditPlugin extends BaseIndicatorLibEditPlugin {
	
	@Override
    public void registerListener(final EventObject eventObject) {
		super.registerListener(eventObject);
		 final BasedataEdit parent = this.getView().getControl("parent");
		// This plugin itself is the listener, so parent selections arrive in afterF7Select.
		parent.addAfterF7SelectListener(this);
    }
	/**
	 * 新增状态下，默认当前组织
	 * @param eventObject eventObject
	 */
	@Override
	public void afterCreateNewData(final EventObject eventObject) {
		super.afterCreateNewData(eventObject);
		// A "createorg" that is already set is kept; only an empty one is filled.
		if (this.getModel().getValue("createorg") == null) {
			// The org id from the request context is set as its string form.
			final String createOrgId = Long.toString(RequestContext.getOrCreate().getOrgId());
			this.getModel().setValue("createorg", createOrgId);
		}
		// 上级分类也是单据体的来源
		final DynamicObject parentDyn = (DynamicObject) this.getModel().getValue("parent");
		// Handles a new record that already carries a parent, so its entry starts with the
		// parent's org rows.
		if (parentDyn != null) {
			 this.copyParentOrgEntry(parentDyn);
		}
	}
	@Override
    public DynamicObject getObjectById(Long id) {
		// copyParentOrgEntry uses this override to load a parent with its org entry rows, creating
		// a new service instance on each call.
		final IndicatorTypeApplicationService indicatorTypeApplicationService =
                new IndicatorTypeApplicationService();
        return indicatorTypeApplicationService.queryOrgEntryById(id);
	}
	/**
	 * 绑定数据后，单据体设置为多选，上级分类为第5级时清空上级分类。
	 * 已保存的数据锁定编号和adminorgbo字段。
	 *
	 * @param e e
	 */
	@Override
	public void afterBindData(final EventObject e) {
		super.afterBindData(e);
		// 单据体改为多选
		setOrgEntryCheckboxVisible(true);
		final DynamicObject parentDyn = (DynamicObject) this.getModel().getValue("parent");
		// A parent at level 5 would put this record at level 6, past the five-level limit, so the
		// parent is cleared when the data is bound.
		if (parentDyn != null && parentDyn.getLong("level") == 5) {
			this.getModel().setValue("parent", null);
		}
		lockFieldsAfterSave();
		// Clearing the parent and locking fields here are not counted as user edits, so the form
		// is not marked as changed.
		this.getModel().setDataChanged(false);
	}

	/**
	 * 操作后显示明细行多选复选框，并锁定已保存数据的字段
	 */
	@Override
	public void afterDoOperation(final AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		setOrgEntryCheckboxVisible(true);
		// 保存后锁定字段
		lockFieldsAfterSave();
	}

	/**
	 * 设置单据体多选复选框的可见性，通过元数据设置
	 *
	 * @param visible visible
	 */
	private void setOrgEntryCheckboxVisible(final boolean visible) {
		final Map<String, Object> prop = new HashMap<>(16);
		prop.put("selchexkbox", visible);
		this.getView().updateControlMetadata("orgentryentity", prop);
	}

	/**
	 * 保存后锁定编号和adminorgbo字段
	 */
	private void lockFieldsAfterSave() {
		// 判断当前数据是否已保存，已保存则锁定字段
		final Object pkValue = this.getModel().getDataEntity().getPkValue();
		// A null or "0" primary key marks a new, unsaved record, which stays editable.
		final boolean isSaved = pkValue != null && !"0".equals(pkValue.toString());
		if (isSaved) {
			this.getView().setEnable(false, "adminorgbo", "number");
		}
	}

	@Override
	public void afterF7Select(final AfterF7SelectEvent evt) {
		super.afterF7Select(evt);
		// Only picks on the "parent" field are handled; other F7 fields pass through after super.
		final String fieldKey = ((Control) evt.getSource()).getKey();
		if (HRStringUtils.equals("parent", fieldKey)) {
			// 子分类选择父分类后，如果选择的父分类层级为5，提示不能继续添加子分类，同时清空上级分类
			final DynamicObject parentDyn = (DynamicObject) this.getModel().getValue("parent");
			if (parentDyn != null) {
				if(parentDyn.getLong("level") == 5) {
					this.getView().showTipNotification(ResManager.loadKDString("指标分类层级最多5级，请重新选择。",
                        "SetInterviewerEditPlugin_0", "opmc-pbs-formplugin"));
					this.getModel().setValue("parent", null);
				}else {
					// 先查出上级指标的业务适用范围，明细设置为上级指标分类的业务适用范围
					this.copyParentOrgEntry(parentDyn);	
				}
			}
		}
	}
	/**
	 * 单据体明细：上级分类也是单据体的来源，需要将上级分类的单据体内容复制过来；默认是上级的层级的明细中的数据；
	 */
	private void copyParentOrgEntry(final DynamicObject parentDyn) {
		// If the reload returns null, the current entry rows are left untouched.
		final DynamicObject parentFull = getObjectById(parentDyn.getLong("id"));
		if (parentFull == null) {
			return;
		}
		final DynamicObjectCollection parentOrgEntries =
				parentFull.getDynamicObjectCollection("orgentryentity");
		// 清空当前单据体后复制
		this.getModel().deleteEntryData("orgentryentity");
		if (parentOrgEntries != null) {
			for (final DynamicObject parentOrgRow : parentOrgEntries) {
				final int newRowIndex = this.getModel().createNewEntryRow("orgentryentity");
				// Each parent row gives one new row with the same org and the same
				// "iscontainlower" flag, written at the index createNewEntryRow returned.
				this.getModel().setValue("orgbasedata", parentOrgRow.getDynamicObject("orgbasedata"), newRowIndex);
				this.getModel().setValue("iscontainlower", parentOrgRow.getBoolean("iscontainlower"), newRowIndex);
			}
		}
		this.getView().updateView("orgentryentity");
	}
	
}
