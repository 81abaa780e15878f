// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): show parameter of a bill form.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** Show parameter of a bill; a pk opens the stored bill instead of new data. */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
