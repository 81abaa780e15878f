/*
 * Guards the role-type list's delete button. Before the click goes ahead, it loads the selected
 * records and checks their "issyspreset" flag. If any selected record is system-preset, the whole
 * delete is cancelled and a tip is shown.
 */
package kd.opmc.pbs.formplugin.web.roletype;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 角色类型的列表插件
 *
 *
 */
public final class RoleTypeList extends HRDataBaseList {

    // 删除
    private static final String TBL_DEL = "tbldel";
    /**
     * Boolean field that marks a role type as preset by the system; it is loaded in getSelectedDys
     * and tested before delete.
     */
    private static final String IS_SYS_PRESET = "issyspreset";

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case TBL_DEL: {
                // 删除：若存在系统预置数据，则取消操作，并弹出提示；若所选数据都是系统预置数据，则弹出固定提示
                ListSelectedRowCollection selectedRows = getSelectedRows();
                // With nothing selected, the delete is not cancelled here.
                if (selectedRows.size() < 1) {
                    return;
                }
                // Primary keys are cast to Long, so the list relies on long ids.
                List<Long> selectedIds = selectedRows.stream().map(obj -> (Long)obj.getPrimaryKeyValue()).collect(
                    Collectors.toList());
                DynamicObject[] selectedDys = getSelectedDys(selectedIds);
                // If none of the selected ids match stored records, nothing is cancelled.
                if (ObjectUtils.isEmpty(selectedDys)) {
                    return;
                }
                List<DynamicObject> isSysPresetList =
                    Arrays.stream(selectedDys).filter(obj -> obj.getBoolean(IS_SYS_PRESET)).collect(Collectors.toList());
                if (!ObjectUtils.isEmpty(isSysPresetList)) {
                    evt.setCancel(true);
                    String tip = ResManager.loadKDString("仅支持选择“非系统预置”的数据进行操作。", "RoleTypeList_0", "opmc-pbs-formplugin");
                    // The message depends on how many selected rows are preset. With 3 rows
                    // selected and all 3 preset, the "preset data cannot be deleted" tip is shown.
                    // With 1 of 3 preset, the "only non-preset data" tip is shown. Either way
                    // nothing is deleted.
                    if (isSysPresetList.size() == selectedRows.size()) {
                        tip = ResManager.loadKDString("系统预置数据，不支持“删除”操作。", "RoleTypeList_1", "opmc-pbs-formplugin");
                    }
                    this.getView().showTipNotification(tip);
                }
            }
            // The delete case falls through to here, and every other item key is left to the
            // superclass.
            default:
        }
    }

    /**
     * 获取所选的角色类型数据
     * @param selectedIds 所选数据的主键
     * @return 所选的角色类型数据
     */
    private DynamicObject[] getSelectedDys(List<Long> selectedIds) {
        // Only id, name and the preset flag are fetched from "pbs_perfresultroletype", for the ids
        // that were selected.
        QFilter filter = new QFilter("id", "in", selectedIds);
        return new HRBaseServiceHelper("pbs_perfresultroletype")
            .queryOriginalArray("id,name,issyspreset", new QFilter[] {filter});
    }
}
