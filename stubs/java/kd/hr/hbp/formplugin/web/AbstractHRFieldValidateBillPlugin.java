// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): HR plug-in that checks HR fields of a bill.
package kd.hr.hbp.formplugin.web;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;

/**
 * Checks, before save or submit, the HR fields the subclass names (getHRFields) that the bill
 * holds: a referenced record that is disabled (its "enable" is false) cancels the operation
 * with an error naming the field.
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
            Object value = bill.get(field);
            if (value instanceof DynamicObject ref && ref.getDataEntityType().getProperty("enable") != null
                    && !ref.getBoolean("enable")) {
                getView().showErrorNotification(String.format("“%s”引用的数据已禁用，请重新选择。",
                        bill.getDataEntityType().getProperty(field).getDisplayName().getLocaleValue()));
                e.setCancel(true);
                return;
            }
        }
    }
}
