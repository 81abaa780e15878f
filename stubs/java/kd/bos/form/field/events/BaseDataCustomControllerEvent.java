// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): event where a basedata controller limits a picker.
package kd.bos.form.field.events;

import java.util.List;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/** Given to AbstractBasedataController.buildBaseDataCoreFilter; filters added limit the candidates. */
public class BaseDataCustomControllerEvent {
    private final ListShowParameter listShowParameter;
    private final List<QFilter> qfilters;

    public BaseDataCustomControllerEvent(ListShowParameter listShowParameter, List<QFilter> qfilters) {
        this.listShowParameter = listShowParameter;
        this.qfilters = qfilters;
    }

    public ListShowParameter getListShowParameter() {
        return listShowParameter;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }
}
