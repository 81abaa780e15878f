// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): HR plug-in that checks HR fields of a bill.
package kd.hr.hbp.formplugin.web;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.standin.DataStore;

/**
 * Checks, before save or submit, the HR fields the subclass names (getHRFields) that the bill
 * holds: a referenced record that is disabled (its stored "enable" is false, e.g. "0") or no
 * longer stored cancels the operation with an error naming the field.
 */
public abstract class AbstractHRFieldValidateBillPlugin extends HRDataBaseEdit {
    /** Keys of the HR fields to check. */
    public abstract Set<String> getHRFields();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        String key = ((AbstractOperate) e.getSource()).getOperateKey();
        if (!"save".equals(key) && !"submit".equals(key)) {
            return;
        }
        DynamicObject bill = getModel().getDataEntity();
        for (String field : getHRFields()) {
            if (bill.getDataEntityType().getProperty(field) == null) {
                continue;
            }
            if (!(bill.get(field) instanceof DynamicObject ref)) {
                continue;
            }
            // The record as stored now: it may have been disabled or deleted since it was picked.
            DynamicObject stored = DataStore.load(ref.getDataEntityType().getName(), ref.getPkValue());
            String problem = stored == null ? "已不存在"
                    : stored.getDataEntityType().getProperty("enable") != null && !stored.getBoolean("enable")
                    ? "已禁用" : null;
            if (problem != null) {
                getView().showErrorNotification(String.format("“%s”引用的数据%s，请重新选择。",
                        bill.getDataEntityType().getProperty(field).getDisplayName().getLocaleValue(), problem));
                e.setCancel(true);
                return;
            }
        }
    }
}
